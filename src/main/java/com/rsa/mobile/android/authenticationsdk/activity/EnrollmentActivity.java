/*
 * Hosts the biometric enrollment screen. It loads the enrollment-capable methods from
 * BioAuthenticateManager, marks any fingerprint method as enrolled by passing SUCCESS to its
 * enrollment fragment, and keeps the remaining methods in the methods array. When setup fails, no
 * method is left to enroll, or fingerprint is the only method, exitActivity sets an activity
 * result and finishes. Otherwise onCreate wires a cancel/finish button whose behaviour depends on
 * a state stored in the button's view tag. That button and the back key both open an exit dialog,
 * and local broadcasts tell fragments about the cancel click and the dialog dismissal.
 */
package com.rsa.mobile.android.authenticationsdk.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rsa.mobile.android.authenticationsdk.BioAuthenticateManager;
import com.rsa.mobile.android.authenticationsdk.Dialogs.BioAuthExitFragmentDialog;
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
import com.rsa.mobile.android.authenticationsdk.methods.fingerprint.FingerprintEnrollmentFragment;
import com.rsa.mobile.android.authenticationsdk.trxsgn.StatusReasonCode;

import java.util.List;

public class  EnrollmentActivity  extends AppCompatActivity  implements  BioAuthenticationCallback ,BioAuthExitFragmentDialog.NoticeDialogListener{

    /**
     * Bundle key under which onSaveInstanceState stores fragmentIndex.
     */
    private static final String KEY_FRAGMENT_VALUE = "fragmentIndexValue";

    private EnrollmentWelcomeFragment welcomeFragment;


    private SuccessEnrollmentFragment successFragment;

    private Analytics analytics;

    /**
     * Enrollment-capable methods with fingerprint removed, as returned by
     * getRelevantAuthenticationMethods; methods[0] names the method in the exit dialog message.
     */
    private BioAuthenticationInterface[] methods;

    private LocalBroadcastManager localBroadcastManager;

    private static final String TAG = "EnrollmentActivity";

    private BioAuthenticateManager bioAuthenticateManager;

    /**
     * Set to true only at the end of onCreate's view setup; enrollmentResult ignores callbacks
     * until then unless onlyFingerprint is set.
     */
    private boolean readyToUse = false;

    private TextView methodHeaderTextView;

    private Button cancelButton;

    private View rootView;

    private String welcomeText;
    private String successMessage;
    private String successButton;

    /**
     * Set by filterFingerPrintAuthMethod when the single enroll-available method is fingerprint;
     * onCreate then exits with SUCCESS and skips all view setup.
     */
    private boolean onlyFingerprint = false;

    /**
     * Stored as the cancel button's tag: the click listener exits on FINISH and treats every other
     * state, FINISH_ALL included, as a cancel; exitAct acts only on FINISH_ALL.
     */
    private enum CancelButtonState{
        CANCEL, FINISH, FINISH_ALL;
    }

    private ProgressDialog progress;

    int totalProgressTime=0;
    private boolean backPressed = false;
    /**
     * Broadcast built once in onCreate and reused by exitAct; FLAG_INCLUDE_STOPPED_PACKAGES lets
     * it reach receivers in apps that are in the stopped state.
     */
    private Intent broadcastIntent = null;


    /*******************************************************************************************************************************
     *******************************************************************************************************************************
     *******************************************************************************************************************************
     *******************************************************************************************************************************
     *******************************************************************************************************************************/

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // AppBar, set our ActionBar
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        // The layout must be set before the findViewById calls further down, or they return null.
        setContentView( R.layout.activity_enrollment );

        analytics = Analytics.getInstance(this);
        welcomeFragment = new EnrollmentWelcomeFragment();
        successFragment = new SuccessEnrollmentFragment();

        welcomeFragment.setEnrollmentActivity(this);

        welcomeText = getString(R.string.rsa_bio_auth_enrollment_welcomeText);
        successMessage = getString(R.string.rsa_bio_auth_enrollment_successMessage);
        successButton = getString(R.string.rsa_bio_auth_enrollment_successButton);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        // Broadcast intent initialization
        broadcastIntent = new Intent();
        // Add additional flags to the intent
        broadcastIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // Set the action to be performed on recieving app side
        broadcastIntent.setAction("com.rsa.trsdk.Broadcast");

        // Must run before the onlyFingerprint check, because it sets that flag and
        // bioAuthenticateManager; on a setup failure it returns an empty array, so the reset loop
        // below does nothing.
        methods = getRelevantAuthenticationMethods();

        // if the only authentication enabled is fingerprint, exit from the activity
        if (onlyFingerprint){
            RsaLog.d(TAG, "Exiting the Enrollment Activity , as only AuthMethod-fingerprint is already enrolled");
            // exitActivity only calls finish(), so onCreate keeps running; the !onlyFingerprint
            // test below is what skips the view setup.
            exitActivity(EnrollmentReturnType.SUCCESS, BioAuthenticationType.FINGERPRINT);
        }
        // If new start .
        if ( savedInstanceState == null )
        {
            // Methods are reset only on a fresh start, so an activity recreated from saved state,
            // for example after a configuration change, does not reset them.
            RsaLog.d( TAG , "First time need to reset" );
            for (BioAuthenticationInterface method : methods) {
                method.reset();
            }
        }

        // View setup runs only when at least one non-fingerprint method remains, which also keeps
        // methods[0] valid for the dialog messages.
        if ((!onlyFingerprint) && (methods.length > 0)) {

            successFragment.setEnrollmentActivity(this);

            cancelButton = (Button) findViewById(R.id.enroll_fragment_btn_cancel);
            rootView = findViewById(R.id.ll_enrollment_activity);

            // The button starts in CANCEL, so a first click opens the exit dialog rather than
            // finishing.
            cancelButton.setTag(R.integer.cancel_button_state_key, EnrollmentActivity.CancelButtonState.CANCEL);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is read at click time, so changing the tag later changes what the
                    // same listener does.
                    EnrollmentActivity.CancelButtonState state = (CancelButtonState) v.getTag(R.integer.cancel_button_state_key);
                    if (state == CancelButtonState.FINISH) {
                        analytics.add(new EventRequest(getBaseContext(), EventRequest.Category.BUTTON_CLICK,
                                      EventRequest.Action.FINISH));
                        exitIntent();
                    } else {
                        analytics.add(new EventRequest(getBaseContext(), EventRequest.Category.BUTTON_CLICK,
                                EventRequest.Action.CANCEL));

                        // Send an evet to fragments to notify the EnrollmentActivity Exit click.
                        Intent intent = new Intent("cancel_button_click_event");
                        String values = "Sending CANCEL_BUTTON_CLICK_EVENT";
                        RsaLog.d(TAG, values);
                        // A local broadcast reaches only receivers in this process that are
                        // registered for "cancel_button_click_event".
                        localBroadcastManager.sendBroadcast(intent);

                        // Show the exit dialog , user can either click or corner click or back button click
                        BioAuthExitFragmentDialog dialog = new BioAuthExitFragmentDialog();
                        String message = getResources().getString(R.string.rsa_bio_auth_dialog_exit_enrollment_message);
                        String messageExtension = getString(R.string.rsa_bio_auth_dialog_exit_enrollment_message_extension);
                        // The first placeholder gets an empty string while the welcome screen is
                        // visible, and otherwise the sentence name of methods[0]; the second
                        // placeholder gets the message extension.
                        dialog.setMessage(String.format(message, welcomeFragment.isVisible() ? "" : methods[0].getNameInSentence(), messageExtension));
                        dialog.show(getSupportFragmentManager(), "BioAuthExitDialog");
                    }

                }
            });
        readyToUse=true;

        // set user provided screen background, if present.
            try {
                // -1 is the default meaning no background is configured; any exception while
                // loading the drawable is logged and the layout's own background stays.
                int backgroundImageResourceId = Configuration.getInteger(Keys.BACKGROUND_IMAGE, -1);
                if (backgroundImageResourceId != -1) {
                    Drawable background = this.getResources().getDrawable(backgroundImageResourceId);
                    rootView.setBackground(background);
                }

            } catch (Exception exception) {
                RsaLog.e(TAG, exception.getMessage(), exception);
            }
        }
    }


    @Override
    protected void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );

        // fragmentIndex is written under KEY_FRAGMENT_VALUE so it is kept in the saved state if
        // the activity is recreated.
        outState.putInt( KEY_FRAGMENT_VALUE , fragmentIndex );
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        //noinspection deprecation
        if( getSupportActionBar() != null )
        {
            //noinspection deprecation

            ColorDrawable rsaColor = new ColorDrawable(getResources().getColor(R.color.rsa_actionbar_background));
            // The SDK colour is applied on every start, but only when an action bar exists, which
            // depends on FEATURE_ACTION_BAR being requested in onCreate.
            getSupportActionBar().setBackgroundDrawable(rsaColor);

        }
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        // Returning true without adding any items leaves the options menu empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void enrollmentResult( EnrollmentReturnType status , BioAuthenticationType type )
    {

        RsaLog.d(TAG,"Got enrollment result back readyToUse" + readyToUse);
        // Callbacks that arrive before the view setup has finished are logged and dropped; the
        // fingerprint-only path is exempt because it never sets readyToUse.
        if (!readyToUse && !onlyFingerprint) {
            RsaLog.e(TAG, "Received result before enrollment is initialized");
            return;
        }
        // Only NOT_SUPPORTED is acted on; every other status falls through to the default and is
        // ignored here.
        switch ( status )
        {

            case NOT_SUPPORTED:
                handleNotSupported();
                break;
            default:
                break;
        }
    }

    private void handleNotSupported()
    {
        RsaLog.d(TAG, "handleNotSupported");
    }

    @Override
    public void onDialogPositiveClick(DialogInterface dialog) {

    }

    @Override
    public void onDialogNegativeClick(DialogInterface dialog) {

        // Send an evet to fragments to notify the ExitDialog is dismissed.
        Intent intent = new Intent("exit_dialog_dismiss_event");
        // The "type" extra set to "enrollment" lets receivers tell this dialog's dismissal apart
        // from other flows that send the same action.
        Bundle bundle = new Bundle();
        bundle.putString("type", "enrollment");
        intent.putExtras(bundle);
        RsaLog.d(TAG, "Sending broadcast EXIT_DIALOG_DISMISS_EVENT");
        localBroadcastManager.sendBroadcast(intent);


    }
    /**
     * Finishes the enrollment, returning ENROLLD if any method is enrolled,
     * otherwise NOT_ENROLLD.
     */
    public void exitIntent() {

        Intent intent = new Intent();

        // The outcome depends on the manager's getAllAvailableAuthenticationsMethodsList, not on
        // the methods array: an empty list gives NOT_ENROLLD, and a size of 1 or more gives
        // ENROLLD.
        if (bioAuthenticateManager.getAllAvailableAuthenticationsMethodsList().size() > 0) {
            intent.putExtra(BioAuthenticationObjects.RETURN_RESULT.name(), EnrollmentReturnType.ENROLLD);
        } else {
            intent.putExtra(BioAuthenticationObjects.RETURN_RESULT.name(), EnrollmentReturnType.NOT_ENROLLD);
        }
        // NOT_RELEVANT is sent because the result describes the whole session rather than one
        // method.
        intent.putExtra(BioAuthenticationObjects.RETURN_TYPE.name(), BioAuthenticationType.NOT_RELEVANT);

        // Activity finished ok, return the data
        setResult(RESULT_OK, intent);
        finish();
    }
        /**
        * When the cancel button is in the FINISH_ALL state, broadcasts the finish
        * click and exits the enrollment.
        */
        public void exitAct() {

            // exitAct does nothing unless the cancel button's tag is FINISH_ALL.
            EnrollmentActivity.CancelButtonState state = (CancelButtonState) cancelButton.getTag(R.integer.cancel_button_state_key);
        if (state == CancelButtonState.FINISH_ALL){
            broadcastIntent.putExtra("RSAAuthSDKBroadcast", StatusReasonCode.FINISH_BUTTON_CLICKED);
            // This is Context.sendBroadcast, not the local manager, so the intent is delivered
            // system-wide to receivers of "com.rsa.trsdk.Broadcast"; putExtra overwrites the same
            // key on the shared intent each time.
            this.sendBroadcast(broadcastIntent);

            analytics.add(new EventRequest(getBaseContext(), EventRequest.Category.BUTTON_CLICK, EventRequest.Action.FINISH));
            exitIntent();
        }

    }

    private BioAuthenticationInterface[] getRelevantAuthenticationMethods() {
        // The launching intent must carry the OuterConfiguration parcelable under
        // "OUTER_CONFIGURATION"; it is passed to getInstance as it arrives.
        OuterConfiguration outerConfiguration = getIntent().getParcelableExtra("OUTER_CONFIGURATION");
         bioAuthenticateManager = BioAuthenticateManager.getInstance(outerConfiguration,this);
        if (bioAuthenticateManager == null) {
            // The empty array keeps the loops and the methods.length test in onCreate from
            // touching any method after the activity starts finishing.
            exitActivity(EnrollmentReturnType.NOT_INITIALIZED, BioAuthenticationType.ERROR);
            return new BioAuthenticationInterface[0];
        }

        // finish() does not stop execution, so return right away and skip the setup below.
        if (!(bioAuthenticateManager.isInitlized())) {
            exitActivity(EnrollmentReturnType.NOT_INITIALIZED, BioAuthenticationType.ERROR);
            return new BioAuthenticationInterface[0];
        }

        // Registering this activity as the callback is what routes the manager's enrollmentResult
        // calls here.
        bioAuthenticateManager.setCallback(this);
        List<BioAuthenticationInterface> enrollAvailbleAuthMethodList = bioAuthenticateManager.getEnrollAvailable();
        BioAuthenticationInterface[] enrollAvailbleAuthMethodArray = enrollAvailbleAuthMethodList.toArray(new BioAuthenticationInterface[ enrollAvailbleAuthMethodList.size()]);
          // methods temporarily holds the full list, fingerprint included; onCreate overwrites it
          // with the filtered array that this method returns.
          methods = enrollAvailbleAuthMethodArray;
        // checkAuthMethods can finish the activity, but filtering still runs afterwards; on an
        // empty array it returns an empty array.
        checkAuthMethods(methods);
        BioAuthenticationInterface[] enrollAuthMethodsWithoutFP = filterFingerPrintAuthMethod(methods);

        return enrollAuthMethodsWithoutFP;
    }

    private void checkAuthMethods(BioAuthenticationInterface[] methodsToCheck) {
        // With nothing to enroll, the result is ALREADY_ENROLLED if
        // getAvailableAuthenticationMethods is non-empty, and NO_AVAILABLE_METHODS otherwise. The
        // type becomes FINGERPRINT only when getAllAvailableAuthenticationsMethodsList has exactly
        // one entry; in every other case it stays ERROR. For example, sizes 2 and 1 give
        // ALREADY_ENROLLED with FINGERPRINT, while sizes 2 and 3 give ALREADY_ENROLLED with ERROR.
        if(methodsToCheck.length == 0){
            EnrollmentReturnType result;
            BioAuthenticationType methodType = BioAuthenticationType.ERROR;
            if (bioAuthenticateManager.getAvailableAuthenticationMethods().size() > 0){
                result = EnrollmentReturnType.ALREADY_ENROLLED;
                if (bioAuthenticateManager.getAllAvailableAuthenticationsMethodsList().size()==1){
                    methodType = BioAuthenticationType.FINGERPRINT;
                }
            }else{
                result = EnrollmentReturnType.NO_AVAILABLE_METHODS;
                RsaLog.d(TAG, "No enrollment method availiable!!!");
            }
            exitActivity(result, methodType);
        }
    }

    /**
     * enroll by default Fingerprint Authentication method
     * @param enrollAvailableAuthMethods
     * @return array of Authentication method without Fingerprint
     */
    private BioAuthenticationInterface[] filterFingerPrintAuthMethod(BioAuthenticationInterface[] enrollAvailableAuthMethods){

        // There are two passes: the first counts and notifies fingerprint methods, and the second
        // copies the rest in order. For example, [FINGERPRINT, A, B] gives a length of 3-1=2 and
        // returns [A, B]; [FINGERPRINT] alone gives length 0 and sets onlyFingerprint.
        int enrollAuthMethodsWithoutFPLength = enrollAvailableAuthMethods.length;
        for (BioAuthenticationInterface authMethod: enrollAvailableAuthMethods){
            if (authMethod.whatIsMyType() == BioAuthenticationType.FINGERPRINT) {
                RsaLog.d(TAG, "Enrolling FingerPring By default !!");
                if (enrollAvailableAuthMethods.length == 1)
                    onlyFingerprint = true;
                ((FingerprintEnrollmentFragment) authMethod.getEnrollmentFragment()).authenticateResult(AuthenticateReturnType.SUCCESS);
                enrollAuthMethodsWithoutFPLength--;
            }

        }

        // The array size equals the non-fingerprint count from the first pass, and i advances only
        // on those methods, so every slot gets filled.
        BioAuthenticationInterface[] enrollAuthMethodsWithoutFP = new BioAuthenticationInterface[enrollAuthMethodsWithoutFPLength];
        int i =0;
        for (BioAuthenticationInterface method : enrollAvailableAuthMethods){
            if (method.whatIsMyType() != BioAuthenticationType.FINGERPRINT) {
                enrollAuthMethodsWithoutFP[i] = method;
                i++;
            }
        }

        return enrollAuthMethodsWithoutFP;
    }

    /**
     * Single command to exit and return to the launching activity
     */
    public void exitActivity( EnrollmentReturnType result , BioAuthenticationType type )
    {
        // The outcome travels in the RETURN_RESULT and RETURN_TYPE extras, keyed by the enum
        // names; the result code here is RESULT_OK for every outcome.
        Intent intent = new Intent();

        intent.putExtra( BioAuthenticationObjects.RETURN_RESULT.name() , result );
        intent.putExtra( BioAuthenticationObjects.RETURN_TYPE.name() , type );

        // Activity finished ok, return the data
        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed is not called, so the back key never closes the activity directly;
        // it only logs the event and shows the exit dialog.
        analytics.add(new EventRequest(getBaseContext(), EventRequest.Category.BUTTON_CLICK,
                EventRequest.Action.BACK, PageRequest.ScreenNames.ENROLLMENT.name()));
        BioAuthExitFragmentDialog dialog = new BioAuthExitFragmentDialog();
        String message = getResources().getString(R.string.rsa_bio_auth_dialog_exit_enrollment_message);
        String messageExtension = getResources().getString(R.string.rsa_bio_auth_dialog_exit_enrollment_message_extension);
        // This builds the same message as the cancel button, using the same choice between an
        // empty string and methods[0].
        dialog.setMessage(String.format(message, welcomeFragment.isVisible()? "" : methods[0].getNameInSentence(), messageExtension));
        dialog.show(getSupportFragmentManager(), "BioAuthExitDialog");
    }


    /**
     * The current fragment position, starting at 0; onSaveInstanceState stores it.
     */
    private int fragmentIndex = 0;



    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * The manager's authentication callback is received but not acted on in this activity.
     */
    @Override
    public void authenticateResult(AuthenticateReturnType result,BioAuthenticationType type )
    {

    }

    /**
     * Unenrollment results are likewise ignored here; enrollmentResult is the only callback with
     * handling.
     */
    @Override
    public void unEnrollmentResult(EnrollmentReturnType  result,BioAuthenticationType type )
    {

    }
}
