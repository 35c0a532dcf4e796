/*
 * Animates the logo, waits about three seconds on a background thread, then finishes and opens
 * Home. It also schedules ShoppingListService through AlarmManager to run every minute. The
 * volatile active flag is shared between the UI thread and the wait thread. onDestroy clears it so
 * that a destroyed splash does not start Home.
 */
package net.miredex;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import net.miredex.FestivalFoods.R;
import net.miredex.service.ShoppingListService;
import net.miredex.utilities.Constants;

public class Splash extends Activity {

	protected volatile boolean active = true;
	/**
	 * Total wait in milliseconds, counted up by the thread in 100 ms steps.
	 */
	protected int splashTime = 3000;
	private Intent shoppingListService;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		Constants.putDebug("View", "Splash");
		
		Animation splashAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grow_from_top);
		ImageView iv_logo = (ImageView)findViewById(R.id.splash_img_logo);
		iv_logo.startAnimation(splashAnimation);
		Thread splashThread = new Thread() {
			@Override
			public void run() {
				try {
					int waited = 0;
					// Polling every 100 ms means the loop notices active turning false within
					// about one step. Thirty counted steps reach the 3000 ms limit.
					while(active && (waited < splashTime)) {
						sleep(100);
						if (active)
						{
							waited += 100;
						}
					}
				} catch(InterruptedException e) {
					//do nothing
				} finally {
					// In finally so Home starts even if the wait is interrupted, but not once this
					// splash is destroyed (left with back, or recreated on rotation).
					if (active) {
						finish();
						Intent home = new Intent(getApplicationContext(), Home.class);
						startActivity(home);
					}
				}
			}
		};
		splashThread.start();
		startShoppingListService();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		active = false;
	}
	
	private void startShoppingListService()  { 
		shoppingListService = new Intent(getApplicationContext(), ShoppingListService.class);
		
		// Retrieve an instance of the Alarm Manager
		Context context = getApplicationContext();
		AlarmManager amgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	     
		// With request code 0 and no flags, each launch gets a PendingIntent matching the earlier
		// one. cancel therefore clears any alarm a previous splash set before a fresh repeating
		// alarm is scheduled.
		PendingIntent pending = PendingIntent.getService(context, 0, shoppingListService, 0);
		amgr.cancel(pending);
		// ELAPSED_REALTIME does not wake a sleeping device. The first trigger time is now, so the
		// service fires right away and then repeats.
		amgr.setRepeating(AlarmManager.ELAPSED_REALTIME,
						  SystemClock.elapsedRealtime(),
						  60000, // Every minute
						  pending);
	}
	
}
