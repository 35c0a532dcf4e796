/*
 * Shows an about screen with the chain name and the installed version name, plus two buttons: one
 * opens the privacy policy page under the service host in a viewer, the other opens a market
 * search for this package so the user can leave feedback. All setup runs in onCreate. Any
 * exception there is logged and the remaining setup steps are skipped.
 */
package net.miredex;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import net.miredex.FestivalFoods.R;
import net.miredex.ui.base.GSN_Activity;
import net.miredex.utilities.Constants;
import net.miredex.utilities.Utilities;

public class About extends GSN_Activity {

	private TextView tv_appName;
	private TextView tv_appVersion;
	private PackageManager appManager;
	private PackageInfo appInfo;
	private Button btn_viewPrivacyPolicy;
	private Button btn_sendFeedback;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_app);
		
		tv_appName = (TextView)findViewById(R.id.about_tv_appName);
		tv_appVersion = (TextView)findViewById(R.id.about_tv_version);
		btn_viewPrivacyPolicy = (Button)findViewById(R.id.about_btn_viewPrivacyPolicy);
		btn_sendFeedback = (Button)findViewById(R.id.about_btn_sendFeedback);
		
		try {
			appManager = getPackageManager();
			// Flag 0 requests no extra package details, since only versionName is read. If the
			// package name is not found, getPackageInfo throws, and the outer catch handles it.
			appInfo = appManager.getPackageInfo(this.getPackageName(), 0);
			tv_appName.setText(Constants.ChainName);
			tv_appVersion.setText("Version: " + appInfo.versionName);
			
			btn_viewPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The page path is appended straight onto Constants.ServiceHost with no
					// separator added between them.
					Intent myWebLink = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(Constants.ServiceHost + "Profile/PrivacyPolicy.aspx"));
					startActivity(myWebLink);
				}
			});
			
			btn_sendFeedback.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Builds a market: search URI for this package name. If no installed app
						// handles that scheme, startActivity throws and the toast below is shown
						// instead.
						String uri = String.format("market://search?q=pname:%s", getPackageName()); 
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
						startActivity(i); 
					} catch (Exception ex) {
						Toast.makeText(getApplicationContext(), "Unable to leave feedback.  Please install the Android Market on your phone", Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			setSubHeaderText("About Us");
		} catch (Exception ex) {
			Utilities.LogMessage(ex);
		}
	}
	
}
