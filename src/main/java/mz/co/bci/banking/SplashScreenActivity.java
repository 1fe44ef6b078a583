package mz.co.bci.banking;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.util.Locale;

import mz.co.bci.R;
import mz.co.bci.banking.Public.PublicActivity2;
import mz.co.bci.banking.permissionsIntro.WelcomeActivity;
import mz.co.bci.db.ServiceInfoData;

public class SplashScreenActivity extends Activity {

	private final static String TAG = "SplashScreenActivity";

    /**
     * Delay in milliseconds before leaving the splash screen.
     */
    private static final int SPLASH_DISPLAY_TIME = 1000;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	// Runs before the layout is inflated below, so resources resolve in the stored language.
    	changeLang();
    	
        super.onCreate(savedInstanceState);

		boolean tabletSize = getResources().getBoolean(R.bool.isTablet);

		// The isTablet resource value selects the orientation: landscape on tablets, portrait on
		// phones.
		if (tabletSize) {
			Log.v(TAG, "TABLET");

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			Log.v(TAG, "PHONE");
		}

        /* Removes title bar */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        /* Here we set our main layout as the screen content */
        setContentView(R.layout.splash_screen_layout);

        /* this code make fullmode on layout */
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        /* New Handler to start the Menu-Activity
         * and close this Splash-Screen after some seconds.*/

        new Handler().postDelayed(new Runnable(){
            // Runs on the main thread after SPLASH_DISPLAY_TIME.
            @Override
            public void run() {
                /* Create an intent that will start the Menu-Activity. */
                Intent intent = new Intent();

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED) {
                        intent.setClass(SplashScreenActivity.this, WelcomeActivity.class);
                    }
                }
                    if (intent.getComponent() != null) {
                        Log.v(TAG, "Entering permissions intro");
                    } else if (tabletSize) {
                        Log.v(TAG, "Entering tablet public activity");

                        intent.setClass(SplashScreenActivity.this, PublicActivity2.class);
                    } else {
                    	intent.setClass(SplashScreenActivity.this, PublicActivity2.class);

                        Log.v(TAG, "Entering phone public activity");
                    }
                // finish() drops the splash screen from the back stack, so Back does not return to
                // it.
                SplashScreenActivity.this.startActivity(intent);
                /* Close the Splash-Screen */
                SplashScreenActivity.this.finish();

                // Must follow startActivity and finish to apply the fade animations to this
                // transition.
                overridePendingTransition(R.animator.activityfadein, R.animator.splashfadeout);
            }
        }, SPLASH_DISPLAY_TIME); /* select how many seconds to show the Splash-Screen */
    }

    /**
     * Applies the stored language to this activity's resources. Without a stored language it falls
     * back to Portuguese.
     */
    protected void changeLang(){

    	String lang = ServiceInfoData.getLanguage();
    	
    	if (null == lang) {
    		lang = "pt";  // Default language
    	}
    	Log.d("Lang", lang);
    	Locale locale = new Locale(lang.toLowerCase());;
		Configuration config = new Configuration();
		config.setLocale(locale);

		Configuration configuration = getResources().getConfiguration();
		// Lowercased so that "PT" and "pt" produce the same locale.
		configuration.setLocale(new Locale(lang.toLowerCase()));

		if (Build.VERSION.SDK_INT >= 31) {
			getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
		} else {
			updateConfiguration(configuration);
		}
        
    }

    /**
     * Below API 31 the locale is pushed into the resources with updateConfiguration: from API 26
     * into the base context's resources, before that through a ContextWrapper.
     */
    private void updateConfiguration(Configuration config) {
		if (Build.VERSION.SDK_INT >= 26) {
			//noinspection deprecation
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		} else {
			Context context = new ContextWrapper(this);
			Resources resources = context.getResources();
			resources.updateConfiguration(config, resources.getDisplayMetrics());
		}
    }
}
