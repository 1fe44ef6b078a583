package mz.co.bci.banking.permissionsIntro;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import mz.co.bci.R;
import mz.co.bci.banking.Public.PublicActivity2;

/**
 * Permission intro opened by SplashScreenActivity when storage access is not granted. It shows the
 * splash layout behind the system dialog, asks for WRITE_EXTERNAL_STORAGE once, and then goes on to
 * PublicActivity2 whatever the answer, since the app works without it (downloads are kept in the
 * app's own files directory).
 */
public class WelcomeActivity extends Activity {

	private final static String TAG = "WelcomeActivity";

	private static final int STORAGE_PERMISSION_REQUEST = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_screen_layout);

		// Only the first creation asks. After a rotation the pending request is still shown.
		if (savedInstanceState != null) {
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, STORAGE_PERMISSION_REQUEST);
		} else {
			goOn();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == STORAGE_PERMISSION_REQUEST) {
			boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
			Log.v(TAG, "Storage permission granted: " + granted);
			goOn();
		}
	}

	/**
	 * finish() drops this screen from the back stack, so Back does not return to it.
	 */
	private void goOn() {
		startActivity(new Intent(this, PublicActivity2.class));
		finish();
	}
}
