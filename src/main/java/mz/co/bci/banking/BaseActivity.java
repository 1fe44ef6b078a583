/*
 * Base activity for the app's screens. Before super.onCreate it applies the stored language, then
 * registers with ViewServer and collects device data through the MobileAPI SDK, storing it
 * base64-encoded in PersistentData. It also flips ApplicationClass.isBackground on resume and
 * pause, handles the refresh and language menu items, and wires the add-favorite button. SMS code
 * capture follows a loop: initSmsListeners registers the receiver, the receiver launches the
 * user-consent intent through the result launcher, and the result callback writes the parsed code
 * into the EditText given to readSMS and then calls initSmsListeners again.
 */
package mz.co.bci.banking;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.rsa.mobilesdk.sdk.MobileAPI;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mz.co.bci.R;
import mz.co.bci.banking.Public.ContactsFragment;
import mz.co.bci.banking.Public.LocationsFragment;
import mz.co.bci.banking.rsa.RSAProperties;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.favorite.utils.FavoriteCustomDialog;
import mz.co.bci.components.favorite.utils.ObjectBuilder;
import mz.co.bci.db.PersistentData;
import mz.co.bci.db.ServiceInfoData;
import mz.co.bci.utils.ViewServer;

public class BaseActivity extends AppCompatActivity implements ContactsFragment.OnGoToLocationsListener {

    private static String TAG = "BaseActivity";
    /**
     * Static and shared by all activities. When menu_refresh is tapped it is cast to
     * DataRefreshMenuItem, so whatever fragment is stored here must implement that interface or a
     * ClassCastException follows.
     */
    public static Fragment currentFragment;
    private MobileAPI mobileAPI;
    /**
     * The refresh menu item; it stays null until onCreateOptionsMenu has run.
     */
    MenuItem progress;
    /**
     * Static and overwritten in every onCreate with the localized service_error1 text, so it holds
     * the language of the most recently created activity.
     */
    public static String msg;
    /**
     * Target for the parsed SMS code; while it is null, codes are still parsed but not shown.
     */
    EditText smsTokenEt;
    /**
     * Created in the constructor and registered only by initSmsListeners.
     */
    private final BroadcastReceiver smsVerificationReceiver;
    /**
     * Not final because the receiver can replace it when launching throws IllegalStateException.
     */
    private ActivityResultLauncher<Intent> baseActivityResultLauncher;

    /**
     * AndroidX requires result launchers to be registered before the activity reaches STARTED,
     * which is why registration happens here rather than in onCreate.
     */
    public BaseActivity() {
        smsVerificationReceiver = new BroadcastReceiver(){

            @Override
            public void onReceive(Context context, Intent intent) {
                // Acts only on the SMS retrieved action with a SUCCESS status; every other status,
                // such as a timeout, is ignored.
                if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()))  {
                    Bundle extras = intent.getExtras();
                    Status smsRetrieverStatus = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

                    switch(smsRetrieverStatus.getStatusCode())  {
                        case CommonStatusCodes.SUCCESS:
                            // Launching this intent shows the system prompt that asks the user to
                            // share the message.
                            final Intent consentIntent = extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT);
                            try {
                                baseActivityResultLauncher.launch(consentIntent);
                            } catch(ActivityNotFoundException e)  {

                            } catch(IllegalStateException e) {
                                // On IllegalStateException, a new launcher with the same callback
                                // replaces the field and the intent is launched again through it.
                                baseActivityResultLauncher = registerForActivityResult(
                                        new ActivityResultContracts.StartActivityForResult(),
                                        result -> {
                                            if (result != null && result.getData() != null && result.getResultCode() == RESULT_OK) {
                                                Intent data = result.getData();
                                                String message = data.getStringExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
                                                if (smsTokenEt != null) {
                                                    smsTokenEt.setText(getSmsCode(message));
                                                }
                                                initSmsListeners();
                                            }
                                        }
                                );
                                baseActivityResultLauncher.launch(consentIntent);
                            }
                            break;
                    }
                }
            }
        };
        // A code is written only for RESULT_OK with data. After that, initSmsListeners runs again
        // so the next incoming SMS is also caught.
        baseActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result != null && result.getData() != null && result.getResultCode() == RESULT_OK) {
                        Intent data = result.getData();
                        String message = data.getStringExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
                        if (smsTokenEt != null) {
                            smsTokenEt.setText(getSmsCode(message));
                        }
                        initSmsListeners();
                    }
                }
        );
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so that resources are already localized when subclasses
        // inflate their layouts.
        changeLang();
        super.onCreate(savedInstanceState);
        Log.v(TAG, "BaseActivity onCreate");

        //Initiate View Server
        ViewServer.get(this).addWindow(this);

        msg = getString(R.string.service_error1);

        // The field starts null for each new activity instance, so this block runs on every
        // onCreate.
        if (mobileAPI == null) {
            this.mobileAPI = MobileAPI.getInstance(this);
            try {
                // The SDK is initialized only when BLUETOOTH permission is granted; collectInfo is
                // still attempted when it is not.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED)
                    this.mobileAPI.initSDK(RSAProperties.getSdkProperties());

                if (this.mobileAPI != null) {
                    String strCollectedData = this.mobileAPI.collectInfo();
                    if (strCollectedData != null) {
                        //Encode sdkInfo to base64 for later use
                        String rsaSDKInfo = Base64.encodeToString(strCollectedData.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT).replaceAll("\n", "");
                        Log.i("Base 64 ", rsaSDKInfo);

                        PersistentData.getSingleton().setRsaSdk(rsaSDKInfo);
                    }
                }
            } catch (Exception e) {
                // Any SDK failure is only logged, and the activity keeps starting.
                Log.e(TAG, "Error RSA sdk: " + e.toString());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //Remove window from View Server
        ViewServer.get(this).removeWindow(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //Notify View Server
        ViewServer.get(this).setFocusedWindow(this);

        ApplicationClass.isBackground = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        ApplicationClass.isBackground = true;
    }

    /**
     * Home and up navigation and the logo are set only when there is an action bar; the title is
     * set through ActionBarTitle in either case.
     */
    public void showActionBarItens(int actionDrawable, String title, boolean showBackButton) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(showBackButton);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(showBackButton);
            getSupportActionBar().setLogo(actionDrawable);
        }

        ActionBarTitle.setActionBarTitle(this, title, null);
    }

    @Override
    public void onGoToLocations(String flag1, String flag2, String extra_flag) {
        Log.d(TAG, "BaseActivity onGoToLocations");

        Fragment newFragment = new LocationsFragment();
        Bundle bundle = new Bundle();

        newFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, newFragment);

        transaction.commit();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        progress = menu.findItem(R.id.menu_refresh);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            ((DataRefreshMenuItem) currentFragment).dataRefresh();
        } else if (item.getItemId() == R.id.menu_action_language) {
            // A null language counts as "pt". The language flips between "pt" and "en", and any
            // other value is left as it is. The app is relaunched with CLEAR_TOP and this activity
            // is finished, so the new activity's changeLang applies the language.
            String language = ServiceInfoData.getLanguage();
            if (language == null) {
                language = "pt";
            }

            if (language.equalsIgnoreCase("pt")) {
                ServiceInfoData.setLanguage("en");
            } else if (language.equalsIgnoreCase("en")) {
                ServiceInfoData.setLanguage("pt");
            }

            Intent i = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }

        // The super result is returned even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    protected void readSMS(EditText smsTokenEt){
        this.smsTokenEt = smsTokenEt;
    }

    /**
     * Lowercases the stored code, so "EN" becomes locale "en". It updates the configuration that
     * getResources returns and then pushes it with the same version split as ApplicationClass.
     */
    public void changeLang() {
        String language = ServiceInfoData.getLanguage();
        if (language == null) {
            language = "pt";
        }
        Log.d("Lang", language);

        android.content.res.Configuration config = getResources().getConfiguration();
        Locale locale = new Locale(language.toLowerCase());
        config.setLocale(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        } else {
            updateConfiguration(config);
        }
    }

    private void updateConfiguration(android.content.res.Configuration config) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //noinspection deprecation
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        } else {
            Context context = new ContextWrapper(this);
            Resources resources = context.getResources();
            //noinspection deprecation
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }

    protected void requestHint(){
        // Builds a hint request for phone-number identifiers and gets the picker intent from the
        // Credentials client.
        HintRequest hintRequest = new HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build();

        Credentials.getClient(this).getHintPickerIntent(hintRequest);
    }

    protected String  getSmsCode(String msg){
        // Needs exactly six digits followed by a period and a space. For "Code 123456. Valid" the
        // match is "123456. ", removing the period gives "123456 ", and trimming returns "123456".
        // Without the period and space the result is "". A null msg throws from matcher.
        Pattern smsTokenPattern = Pattern.compile("[0-9]{6}[\\.][\\ ]");
        Matcher matcher = smsTokenPattern.matcher(msg);
        if(matcher.find()){
            String smsToken = Objects.requireNonNull(matcher.group(0)).replace(".", "");
            return smsToken.trim();
        }
        return "";
    }

    protected void initSmsListeners(){

        // Both consent requests and the receiver are started only for activities whose class name
        // passes isConfirmationFragment. The receiver is exported, but SEND_PERMISSION limits it
        // to broadcasters holding that permission.
        if(isConfirmationFragment()){
            requestHint();
            SmsRetriever.getClient(this).startSmsUserConsent("BCI");
            SmsRetriever.getClient(this).startSmsUserConsent("BCINET");
            IntentFilter intentFilter =
                    new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
            registerReceiver(smsVerificationReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null, Context.RECEIVER_EXPORTED);

        }
    }

    private boolean isConfirmationFragment() {
        // Checks this activity's own class name. A name like "XConfirmationActivity" qualifies,
        // while "XConfirmationDoneActivity" does not.
        String currentFragmentClassName = this.getClass().getSimpleName();
        return (currentFragmentClassName.contains("Confirmation") &&
                !currentFragmentClassName.contains("Done"));
    }

    protected void initFavoriteComponent(Object object, String fav_type){
        initFavoriteComponentButtonAction(object, null, fav_type);
    }

    /**
     * Same as the overload above, but passes a key-value map on to ObjectBuilder; the other
     * overload passes null.
     */
    protected void initFavoriteComponent(Object object, Map<String, String> map, String fav_type){
        initFavoriteComponentButtonAction(object, map, fav_type);
    }

    private void initFavoriteComponentButtonAction(Object object, Map<String, String> map, String fav_type) {
        // The current layout must contain addFavoriteButton; otherwise setOnClickListener throws a
        // NullPointerException.
        Button addFavoriteButton = findViewById(R.id.addFavoriteButton);
        addFavoriteButton.setOnClickListener(v -> {
            // The favorite is built only at click time, so it reflects the object's state when the
            // button is tapped.
            FavoriteCustomDialog favoriteCustomDialog = new FavoriteCustomDialog(this, ObjectBuilder.buildFavorite(object, map, fav_type));
            favoriteCustomDialog.show(getSupportFragmentManager(), "FavoriteCustomDialog");
        });
    }

}
