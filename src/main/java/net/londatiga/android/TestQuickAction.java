/*
 * An Activity whose creation does nothing beyond the base Activity setup.
 */
package net.londatiga.android;

import android.app.Activity;
import android.os.Bundle;

public class TestQuickAction extends Activity {
   
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}
}
