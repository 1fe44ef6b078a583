/*
 * Runs the tablet screen, where a radio group of six tabs swaps a fresh fragment into
 * content_frame and the login fragment is shown first. During creation it sets up SSL and starts a
 * RoboSpice manager tied to this activity. When launched with the timeout extra it posts a logout
 * request, and otherwise it clears the shared cookie store at once. The logout listener clears
 * that same store on both success and failure, so session cookies are dropped either way. The
 * contacts fragment calls back through onGoToLocations to open the locations tab, and
 * write-to-storage permission is requested on Android 6.0 and later.
 */
package mz.co.bci.banking.Public;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import mz.co.bci.R;
import mz.co.bci.banking.ApplicationClass;
import mz.co.bci.banking.BaseActivity;
import mz.co.bci.banking.Public.data.UpdateDataFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.RequestObjects.RequestLogout;
import mz.co.bci.jsonparser.Responseobjs.ResponseLogout;
import mz.co.bci.jsonparser.communication.CommunicationCenter;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.utils.TypeFaceProvider;

public class PublicActivityTablet extends BaseActivity implements
        ContactsFragment.OnGoToLocationsListener {


    /**
     * Used as the tag for every log call in this class.
     */
    private static String TAG = "PublicActivityTablet";

    /**
     * Kept as a field so onGoToLocations can select the locations tab from code.
     */
    private RadioGroup radioGroup;

    /**
     * Runs the logout request for this activity; it is started in onCreate and stopped in
     * onDestroy.
     */
    private SpiceManager spiceManager = new SpiceManager(
            InMemorySpringAndroidSpiceService.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "PublicActivity onCreate");
        setContentView(R.layout.public_activity_tablet_fragment_layout);

        // The SSL context is set up before any request can run, including the logout just below.
        ApplicationClass.initializeSSLContext(this);

        // The manager must be started before addListenerIfPending and execute can use it.
        spiceManager.start(this);
        // Reattaches a logout listener if a ResponseLogout request is still pending in the spice
        // service, so its outcome still clears the cookies.
        spiceManager.addListenerIfPending(ResponseLogout.class, null, new LogoutSpiceRequestListener());

        Intent intent = getIntent();
        // The extra defaults to false, so a launch without it takes the branch that clears cookies
        // directly.
        boolean isTimeout = intent.getBooleanExtra(ActivitiesWorkFlow.TIMEOUT_TAG, false);
        if (isTimeout) {
            // Cookies are left in place here and cleared by the listener after the call, so the
            // logout request is still sent with the current session cookies.
            getLogout();
        } else {
            // Without a timeout no server call is made and the stored cookies are dropped at once.
            CommunicationCenter.msCookieManager.getCookieStore().removeAll();
        }

        showActionBarItens(R.drawable.bci_logo_selector,
                getResources().getString(R.string.app_name), false);

        // Shows messages that were queued under the login fragment tag on this screen.
        ErrorHandler.showPendingMessages(ActivitiesWorkFlow.LOGIN_FRAGMENT_TAG,
                this);

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);

        // Labels are set in code; radioButton1 to radioButton6 map to login, info update,
        // security, exchange, locations and contacts, the same order the listener below uses.
        RadioButton rBtn = radioGroup.findViewById(R.id.radioButton1);
        rBtn.setText(R.string.title_tab_login);
        rBtn = radioGroup.findViewById(R.id.radioButton2);
        rBtn.setText(R.string.title_tab_info_update);
        rBtn = radioGroup.findViewById(R.id.radioButton3);
        rBtn.setText(R.string.title_tab_security);
        rBtn = radioGroup.findViewById(R.id.radioButton4);
        rBtn.setText(R.string.title_tab_exchange);
        rBtn = radioGroup.findViewById(R.id.radioButton5);
        rBtn.setText(R.string.title_tab_locations);
        rBtn = radioGroup.findViewById(R.id.radioButton6);
        rBtn.setText(R.string.title_tab_contacts);

        radioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group,
                                                 int checkedId) {
                        // Looked up on the activity; if the id is not found (for example -1 when
                        // the group is cleared), nothing is replaced and the keyboard is left
                        // alone.
                        RadioButton radioButton = (RadioButton) findViewById(checkedId);

                        if (radioButton != null) {

                            // Each branch builds a new fragment and replaces content_frame without
                            // adding to the back stack, so switching tabs discards the previous
                            // tab's fragment.
                            if (checkedId == R.id.radioButton1) {

                                Log.v(TAG, "START");
                                LoginFragment securityFr = new LoginFragment();
                                FragmentTransaction fTran = getSupportFragmentManager()
                                        .beginTransaction();
                                fTran.replace(R.id.content_frame, securityFr);
                                fTran.commit();

                            } else if (checkedId == R.id.radioButton2) {

                                Log.v(TAG, "SECURITY");
                                UpdateDataFragment fragment = new UpdateDataFragment();
                                FragmentTransaction fTran = getSupportFragmentManager()
                                        .beginTransaction();
                                fTran.replace(R.id.content_frame, fragment);
                                fTran.commit();

                            } else if (checkedId == R.id.radioButton3) {

                                Log.v(TAG, "SECURITY");
                                SecurityFragment securityFr = new SecurityFragment();
                                FragmentTransaction fTran = getSupportFragmentManager()
                                        .beginTransaction();
                                fTran.replace(R.id.content_frame, securityFr);
                                fTran.commit();

                            } else if (checkedId == R.id.radioButton4) {

                                Log.v(TAG, "EXCHANGES");
                                ExchangesFragment exchangesFr = new ExchangesFragment();
                                FragmentTransaction fTran = getSupportFragmentManager()
                                        .beginTransaction();
                                fTran.replace(R.id.content_frame, exchangesFr);
                                fTran.commit();

                            } else if (checkedId == R.id.radioButton5) {

                                Log.v(TAG, "LOCATIONS");
                                LocationsFragment locationsFr = new LocationsFragment();
                                FragmentTransaction fTran = getSupportFragmentManager()
                                        .beginTransaction();
                                fTran.replace(R.id.content_frame, locationsFr);
                                fTran.commit();

                            } else if (checkedId == R.id.radioButton6) {

                                Log.v(TAG, "CONTACTS");
                                ContactsFragment contactsFr = new ContactsFragment();
                                FragmentTransaction fTran = getSupportFragmentManager()
                                        .beginTransaction();
                                fTran.replace(R.id.content_frame, contactsFr);
                                fTran.commit();

                            }

                            //hide keyboard if needed
                            LinearLayout rl = findViewById(R.id.publicActivityTabletFragmentLayout); // id of the root layout
                            // Hides a keyboard that the previous tab's input fields may have left
                            // open, using the root layout's window token.
                            if (rl != null) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(rl.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        }
                    }
                });

        Window window = getWindow();
        // Keeps the soft keyboard hidden when the screen is first shown.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The first fragment is placed directly rather than by checking radioButton1, so the
        // change listener does not run for it; this runs on every onCreate, including recreation.
        LoginFragment securityFr = new LoginFragment();
        FragmentTransaction fTran = getSupportFragmentManager()
                .beginTransaction();
        fTran.replace(R.id.content_frame, securityFr);
        fTran.commit();

        // to allow file write to SD card on runtime
        requestPermissions();

    }

    @Override
    protected void onDestroy() {
        // Only a started manager is asked to stop.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }


    /**
     * Does nothing below API 23, where this permission is granted at install time; on newer
     * versions it opens the system prompt only if the permission is missing.
     */
    private void requestPermissions(){
        // Android 6.0 api 23
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // SDcard permissions
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted
                final int REQUEST_CODE_STORAGE_PERMISSIONS = 101;

                // The prompt is asynchronous; 101 is the request code the result will carry.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_STORAGE_PERMISSIONS);
            }
        }
    }



    /**
     * Sets bold Roboto, the table colour and a 120sp text size on the given button.
     */
    private void formatRadioButton(RadioButton radioButton) {

        radioButton.setTypeface(TypeFaceProvider.getTypeFace(this,
                "fonts/Roboto-Bold.ttf"));
        radioButton.setTextColor(getResources().getColor(
                R.color.integrated_position_table_main));
        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 120);

    }

    @Override
    public void onGoToLocations(String tabItem, String fundId, String fundCurrency) {
        // fundId and fundCurrency are only logged; tabItem is not read, and the fragment gets an
        // empty bundle.
        Log.d(TAG, "PublicActivity onGoToLocations: " + fundId + ", " + fundCurrency);

        LocationsFragment locationsFragment = new LocationsFragment();
        Bundle fundBundle = new Bundle();
        locationsFragment.setArguments(fundBundle);

        // Checking the tab fires onCheckedChanged, which already replaces the content with its own
        // LocationsFragment when the selection changes; the transaction below commits after that
        // one, so this instance with its bundle is the one shown.
        radioGroup.check(R.id.radioButton5);
        FragmentTransaction fTran = getSupportFragmentManager()
                .beginTransaction();
        fTran.replace(R.id.content_frame, locationsFragment);
        fTran.commit();
    }


    /**
     * Posts an empty RequestLogout to json/priv/cust/lout using this activity's manager.
     */
    private void getLogout() {

        RequestLogout request = new RequestLogout();
        BasePostSpiceRequest<ResponseLogout> spiceRequest = new BasePostSpiceRequest<>(
                ResponseLogout.class, request,
                getSupportFragmentManager(), "json/priv/cust/lout");
        // With no retry policy the request is tried once, so one failure goes straight to the
        // listener.
        spiceRequest.setRetryPolicy(null);
        spiceManager.execute(spiceRequest, new LogoutSpiceRequestListener());
    }



    /**
     * Both outcomes clear the cookie store, so a failed logout still leaves no session cookies on
     * the client; progress updates are ignored.
     */
    private final class LogoutSpiceRequestListener implements RequestProgressListener, RequestListener<ResponseLogout> {

        @Override
        public void onRequestSuccess(ResponseLogout arg0) {
            CommunicationCenter.msCookieManager.getCookieStore().removeAll();
        }

        @Override
        public void onRequestFailure(SpiceException exception) {
            CommunicationCenter.msCookieManager.getCookieStore().removeAll();
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
        }
    }

}
