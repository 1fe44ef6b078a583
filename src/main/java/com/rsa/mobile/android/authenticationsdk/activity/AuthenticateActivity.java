/*
 * Runs one biometric authentication session and returns its outcome to the caller as RESULT_OK,
 * with RETURN_RESULT and RETURN_TYPE extras. onCreate registers itself as the callback on
 * BioAuthenticateManager and exits early when the manager is missing or uninitialised, when no
 * method is available, or when every method is still locked out after a recent failure; otherwise
 * it starts a session timeout and shows the authentication fragment. Results arrive through
 * authenticateResult, which ends the activity on success, cancel or error, or once every remaining
 * method has failed. Cancel and Back open BioAuthExitFragmentDialog, whose answers come back
 * through the NoticeDialogListener methods.
 */
package com.rsa.mobile.android.authenticationsdk.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rsa.mobile.android.authenticationsdk.BioAuthenticateManager;
import com.rsa.mobile.android.authenticationsdk.Dialogs.BioAuthExitFragmentDialog;
import com.rsa.mobile.android.authenticationsdk.Dialogs.BioAuthFailFragmentDialog;
import com.rsa.mobile.android.authenticationsdk.analytics.Analytics;
import com.rsa.mobile.android.authenticationsdk.analytics.EventRequest;
import com.rsa.mobile.android.authenticationsdk.analytics.PageRequest;
import com.rsa.mobile.android.authenticationsdk.configuration.Configuration;
import com.rsa.mobile.android.authenticationsdk.configuration.Keys;
import com.rsa.mobile.android.authenticationsdk.configuration.OuterConfiguration;
import com.rsa.mobile.android.authenticationsdk.interfaces.AuthenticateReturnType;
import com.rsa.mobile.android.authenticationsdk.interfaces.BioAuthenticationCallback;
import com.rsa.mobile.android.authenticationsdk.interfaces.BioAuthenticationInterface;
import com.rsa.mobile.android.authenticationsdk.interfaces.BioAuthenticationObjects;
import com.rsa.mobile.android.authenticationsdk.interfaces.BioAuthenticationType;
import com.rsa.mobile.android.authenticationsdk.interfaces.EnrollmentReturnType;
import com.rsa.mobile.android.authenticationsdk.log.RsaLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * {@link AuthenticateActivity} This is the activity used for the authentication of the user.
 */

public class AuthenticateActivity extends AppCompatActivity implements BioAuthenticationCallback, BioAuthExitFragmentDialog.NoticeDialogListener,
        BioAuthFailFragmentDialog.NoticeDialogListener {

    /**
     * Starts as the manager's available methods and is then narrowed in onCreate to those not
     * under lockout; its size is the count that the FAIL branch compares against.
     */
    private List<BioAuthenticationInterface> methods;
    /**
     * Holds the distinct types that reported FAIL in this session; because it is a set, repeated
     * failures of one type count once. Example: with two methods, two FAIL results from
     * FINGERPRINT leave the size at 1, so the activity stays open.
     */
    private Set<BioAuthenticationType> sessionFailedMethods = new HashSet<>();

    private BioAuthenticateManager bioAuthenticateManager;
    private View rootView;
    private Button cancelButton;

    /**
     * Set once an outcome is chosen; Timer returns TIMEOUT only while this is false.
     */
    private boolean finished = false;
    /**
     * Becomes true in onCreate just before the fragment is launched; authenticateResult drops any
     * result that arrives while it is false, including after onCreate exited early.
     */
    private boolean readyToUse = false;

    private Handler handler = new Handler();
    private Timer sessionTimeOutTimer = new Timer();

    /**
     * Number of milliseconds a method stays blocked after a recorded failure; it is read with a
     * default of 0.
     */
    private Long failLockoutDuration;
    /**
     * Maps each method type to the System.currentTimeMillis value of its last recorded failure.
     */
    private HashMap<BioAuthenticationType, Long> authFailureHistory;

    private Boolean mShowAsDialog = false;

    private static final String TAG = AuthenticateActivity.class.getSimpleName();
    private LocalBroadcastManager localBroadcastManager;
    private Analytics analytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int screenOrientation = getRequestedOrientation();
        // Below API 26, the requested orientation is set again to the value just read.
        if (Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(screenOrientation);
        }

        //Get the configOuter configuration parcelable from intent and send it to the BioAuthenticateManager
        bioAuthenticateManager = BioAuthenticateManager.getInstance((OuterConfiguration) getIntent().getParcelableExtra("OUTER_CONFIGURATION"), this);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        analytics = Analytics.getInstance(this);

        // Both checks exit with NOT_INITIALIZED and ERROR; the return is needed because finish
        // does not stop the rest of onCreate from running.
        if (bioAuthenticateManager == null) {
            exitActivity(AuthenticateReturnType.NOT_INITIALIZED, BioAuthenticationType.ERROR);
            return;
        } else if (!bioAuthenticateManager.isInitlized()) {
            exitActivity(AuthenticateReturnType.NOT_INITIALIZED, BioAuthenticationType.ERROR);
            return;
        }

        failLockoutDuration = Configuration.getLong(Keys.FAIL_LOCKOUT_DURATION, 0l);
        bioAuthenticateManager.setCallback(this);
        mShowAsDialog = bioAuthenticateManager.getFingerPrintScreenDialogStatus();
        // The theme and window feature are chosen before setContentView, because requestFeature
        // must be called before any content is added.
        if (mShowAsDialog) {
            setTheme(R.style.rsa_bio_auth_dialog_theme);
        } else {
            setTheme(R.style.rsa_bio_auth_theme);
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        }
        setContentView(R.layout.activity_authenticate);

        //Return the left amount of only available at the moment authentication methods
        methods = bioAuthenticateManager.getAllAvailableAuthenticationsMethodsList();

        if (methods.isEmpty()) {
            exitActivity(AuthenticateReturnType.NOT_ENROLLED, BioAuthenticationType.ERROR);
            return;
        }

        authFailureHistory = bioAuthenticateManager.getAuthenticationFailureHistory();

        // Keeps a method when it has no recorded failure, or when strictly more than
        // failLockoutDuration ms have passed since that failure. Example: with a duration of
        // 30000, a failure 10000 ms ago gives 10000 > 30000, which is false, so the method is
        // blocked. With the default of 0, any earlier failure has already passed.
        List<BioAuthenticationInterface> finalMethods = new LinkedList<>();
        for (BioAuthenticationInterface method : methods) {
            if (authFailureHistory.get(method.whatIsMyType()) == null) {
                finalMethods.add(method);
            } else {
                Long methodFailTime = authFailureHistory.get(method.whatIsMyType());
                if (((System.currentTimeMillis() - methodFailTime) > failLockoutDuration)) {
                    finalMethods.add(method);
                } else {
                    RsaLog.d(TAG, "The method " + method.whatIsMyType() + " had been blocked");
                }
            }

        }

        // Every available method is still locked out, so the caller gets BLOCKED.
        if (finalMethods.size() == 0) {
            exitActivity(AuthenticateReturnType.BLOCKED, BioAuthenticationType.ERROR);
            return;
        }

        methods = finalMethods;

        rootView = findViewById(R.id.ll_enrollment_activity);
        cancelButton = (Button) findViewById(R.id.authenticate_btn_cancel);
        // Sends the cancel broadcast and shows the exit dialog, the same steps onBackPressed
        // takes; the dialog's answer arrives in onDialogPositiveClick or onDialogNegativeClick.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("cancel_button_click_event");
                RsaLog.d(TAG, "Sending CANCEL_BUTTON_CLICK_EVENT");
                localBroadcastManager.sendBroadcast(intent);
                //Show exit dialog
                BioAuthExitFragmentDialog fragment = new BioAuthExitFragmentDialog();
                String message = String.format(getString(R.string.rsa_bio_auth_dialog_exit_authentication_message),
                        getString(R.string.rsa_bio_auth_dialog_exit_authentication_message_extension));
                fragment.setMessage(message);
                fragment.show(getSupportFragmentManager(), BioAuthExitFragmentDialog.EXIT_DIALOG);

            }
        });

        RsaLog.d(TAG, "Retrieving timeout configuration");

        // Defaults to three minutes, in milliseconds, when the configuration has no value.
        long authenticationTimeout = Configuration.getLong(Keys.AUTHENTICATION_TIMEOUT, TimeUnit.MINUTES.toMillis(3));
        RsaLog.v(TAG, "Setting finish to false");
        finished = false;
        // The timeout task is removed on success, on the final failure, on CANCEL, on ERROR, on a
        // confirmed exit and on destroy.
        handler.postDelayed(sessionTimeOutTimer, authenticationTimeout);
        setUpUi();
        // Set before launchAuthFragment, so results produced once the fragment is running are not
        // ignored.
        readyToUse = true;
        launchAuthFragment(methods);
    }

    //General UI settings
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    //Settings for UI, for Activity only.
    private void setUpUi() {
        // Only the full-screen mode gets the default background, the optional configured image and
        // the action bar title; dialog mode keeps its theme's look.
        if (!mShowAsDialog) {
            //Setting the background image
            rootView.setBackground(getResources().getDrawable(R.drawable.rsa_bio_auth_drawable_background));
            try {
                // A value of -1 means no image is configured, so the default background stays; a
                // failing lookup is logged and also leaves the default in place.
                int drawableImageID = Configuration.getInteger(Keys.BACKGROUND_IMAGE, -1);
                if (drawableImageID != -1) {
                    Drawable backgroundImage = getResources().getDrawable(drawableImageID);
                    rootView.setBackground(backgroundImage);
                }
            } catch (Exception exc) {
                RsaLog.e(TAG, exc.getMessage(), exc);
            }

            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(R.string.rsa_bio_auth_actionbar_title);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it logs a BACK event and asks for confirmation, as the
        // cancel button does.
        analytics.add(new EventRequest(getBaseContext(), EventRequest.Category.BUTTON_CLICK, EventRequest.Action.BACK, PageRequest.ScreenNames.AUTHENTICATION.name()));
        Intent intent = new Intent("cancel_button_click_event");
        RsaLog.d(TAG, "Sending CANCEL_BUTTON_CLICK_EVENT");
        localBroadcastManager.sendBroadcast(intent);
        //Show exit dialog
        BioAuthExitFragmentDialog fragment = new BioAuthExitFragmentDialog();
        String message = String.format(getString(R.string.rsa_bio_auth_dialog_exit_authentication_message),
                getString(R.string.rsa_bio_auth_dialog_exit_authentication_message_extension));
        fragment.setMessage(message);
        fragment.show(getSupportFragmentManager(), BioAuthExitFragmentDialog.EXIT_DIALOG);
    }

    @Override
    protected void onDestroy() {
        // Removes the pending timeout, so Timer does not run after the activity is destroyed.
        handler.removeCallbacks(sessionTimeOutTimer);
        super.onDestroy();
    }

    @Override
    public void enrollmentResult(EnrollmentReturnType enrollmentResult, BioAuthenticationType notUsed) {

    }

    @Override
    public void authenticateResult(AuthenticateReturnType authenticateResult, BioAuthenticationType bioAuthenticationType) {
        RsaLog.d(TAG, "Finishing the task...." + authenticateResult.toString());
        // Drops results that arrive before onCreate finished its setup, or after onCreate exited
        // early.
        if ((!readyToUse)) {
            RsaLog.d(TAG, "Authentication result is ignored since activity is not ready");
            return;
        }
        if (authenticateResult == AuthenticateReturnType.SUCCESS) {
            RsaLog.d(TAG, "Authentication successful reset failure history");
            // Success clears both the stored failure history, which lifts every lockout, and this
            // session's failed set.
            bioAuthenticateManager.resetAuthenticationFailureHistory();
            sessionFailedMethods.clear();
            RsaLog.v(TAG, "Setting finish to true");
            finished = true;
            handler.removeCallbacks(sessionTimeOutTimer);
            exitActivity(authenticateResult, bioAuthenticationType);
            return;
        } else if (authenticateResult == AuthenticateReturnType.FAIL) {
            // FAIL ends the session only when every remaining method has failed; otherwise the
            // activity stays open and the user can keep trying. Example: with one method, its
            // first FAIL makes both sizes 1, so the session ends with FAIL.
            sessionFailedMethods.add(bioAuthenticationType);
            if (sessionFailedMethods.size() == methods.size()) {
                RsaLog.d(TAG, "All Failed.");
                sessionFailedMethods.clear();
                RsaLog.v(TAG, "Setting finish to true");
                finished = true;
                handler.removeCallbacks(sessionTimeOutTimer);
                exitActivity(authenticateResult, bioAuthenticationType);
                return;

            }
        }
        // CANCEL and ERROR each end the session with the reported result; a FAIL that did not end
        // it passes both checks unchanged.
        if (authenticateResult == AuthenticateReturnType.CANCEL) {
            finished = true;
            handler.removeCallbacks(sessionTimeOutTimer);
            exitActivity(authenticateResult, bioAuthenticationType);
        }

        if (authenticateResult == AuthenticateReturnType.ERROR) {
            RsaLog.v(TAG, "Setting finish to true");
            finished = true;
            handler.removeCallbacks(sessionTimeOutTimer);
            exitActivity(authenticateResult, bioAuthenticationType);
        }

    }

    @Override
    public void unEnrollmentResult(EnrollmentReturnType enrollmentResult, BioAuthenticationType notUsed) {

    }

    @Override
    public void onDialogPositiveClick(DialogInterface dialog) {
        // The caller receives RESULT_OK with CANCEL and FINGERPRINT extras, because the second
        // setResult replaces the first.
        setResult(Activity.RESULT_CANCELED);
        handler.removeCallbacks(sessionTimeOutTimer);
        Intent intent = new Intent();
        intent.putExtra(BioAuthenticationObjects.RETURN_RESULT.name(), AuthenticateReturnType.CANCEL);
        intent.putExtra(BioAuthenticationObjects.RETURN_TYPE.name(), BioAuthenticationType.FINGERPRINT);
        setResult(Activity.RESULT_OK, intent);
        //This will cancel the authentication method
        finished = true;
        finish();
    }

    @Override
    public void onDialogNegativeClick(DialogInterface dialog) {
        //Notify that the exit dialog was dismissed
        Intent intent = new Intent("exit_dialog_dismiss_event");
        Bundle extras = new Bundle();
        extras.putString("type", "authenticate");
        intent.putExtras(extras);
        RsaLog.d(TAG, "Sending broadcast EXIT_DIALOG_DISMISS_EVENT");
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onFailDialogPositiveClick(AuthenticateReturnType type, BioAuthenticationType returnType) {
        //Record the failure of this method
        handleResponse(type, returnType, 0);
    }


    /**
     * Records the current time as the failure time for the reported type in the manager's history;
     * the log line shows the session failure count against the method count.
     */
    private void handleResponse(AuthenticateReturnType type, BioAuthenticationType returnType, int i) {
        RsaLog.d(TAG, "Authentication failed " + sessionFailedMethods.size() + " " + methods.size());
        bioAuthenticateManager.addAuthenticationFailureHistory(returnType, System.currentTimeMillis());
    }

    /**
     * Every exit here reports RESULT_OK, so outcomes differ only in the RETURN_RESULT and
     * RETURN_TYPE extras.
     */
    public void exitActivity(AuthenticateReturnType resultCode, BioAuthenticationType type) {
        Intent intent = new Intent();
        intent.putExtra(BioAuthenticationObjects.RETURN_RESULT.name(), resultCode);
        intent.putExtra(BioAuthenticationObjects.RETURN_TYPE.name(), type);
        setResult(Activity.RESULT_OK, intent);
        RsaLog.d(TAG, "Exit activity, Returned result: " + resultCode + "with type: " + type);
        finish();
    }

    /**
     * Places a fragment in the container only when there is a single FINGERPRINT method. Any other
     * single method, or a list of any other size, leaves the container as it is, and only the size
     * case is logged.
     */
    private void launchAuthFragment(List<BioAuthenticationInterface> methods) {
        Fragment fragment = null;
        boolean skipFlag = false;
        if (methods.size() == 1) {
            if (methods.get(0).whatIsMyType() == BioAuthenticationType.FINGERPRINT) {
                fragment = methods.get(0).getAuthenticateFragment();
            } else {
                skipFlag = true;
            }
        } else {
            skipFlag = true;
            RsaLog.e(TAG, "Wrong Auth Method Configuration.Method size is not 1");
        }

        if (!skipFlag) {
            androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.rl_auth_fragment_continent, fragment, null);
            fragmentTransaction.commit();
        }
    }

    /**
     * Task for the device timeout
     */
    private class Timer implements Runnable {
        /**
         * Posted in onCreate with the configured timeout; if no outcome has been chosen by then,
         * it returns TIMEOUT with the ERROR type.
         */
        @Override
        public void run() {
            if (!finished) {
                Intent intent = new Intent();
                intent.putExtra(BioAuthenticationObjects.RETURN_RESULT.name(), AuthenticateReturnType.TIMEOUT);
                intent.putExtra(BioAuthenticationObjects.RETURN_TYPE.name(), BioAuthenticationType.ERROR);
                setResult(Activity.RESULT_OK, intent);
                finished = true;
                finish();
            }
        }
    }

}
