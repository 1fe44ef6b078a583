/*
 * Shows a loyalty terms screen, then asks the server to simulate enabling the loyalty operation
 * and passes the result to a confirmation screen. onCreate starts the SpiceManager and inflates
 * the layout, and onResume wires the terms link and the confirm button. Confirming with the
 * agreement box ticked sets isReliable and calls activeUserLoyalty. That method builds a
 * RequestActiveBiometry from shared preferences, the default authentication method and device
 * build data, then posts it. BiometrySimulationRequestListener receives the result: a response
 * with no type opens LoyaltyConfirmationFragment carrying both the response and the stored
 * request, and anything else goes to ErrorHandler.
 */
package mz.co.bci.banking.Private.Loyalty;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.util.ArrayList;

import mz.co.bci.R;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.DynamicErrorDialogFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.db.PersistentData;
import mz.co.bci.db.ServiceInfoData;
import mz.co.bci.jsonparser.Objects.AuthenticationMethod;
import mz.co.bci.jsonparser.Objects.FilledCredential;
import mz.co.bci.jsonparser.RequestObjects.RequestActiveBiometry;
import mz.co.bci.jsonparser.Responseobjs.ResponseBiometrySimulation;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;

public class LoyaltyFragment extends SessionActivity {

    /**
     * Operation code passed as the last constructor argument of every RequestActiveBiometry built
     * here.
     */
    private final static String OPERATION_TYPE = "FID";

    private String TAG = "LoyaltyFragment";
    /**
     * Started in onCreate and stopped in onDestroy, so results reach the listener only while this
     * activity is alive.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
    private CheckBox checkBox;
    private Button termsOfUse;
    /**
     * Assigned in onResume; the listener uses it to build its error dialog and the confirmation
     * intent.
     */
    private Context context;
    private Button buttonConfirm;
    /**
     * Kept after posting so the success path can forward the same request object to the
     * confirmation screen.
     */
    private RequestActiveBiometry requestLoyalty;
    private Character biometryStatus;
    private Character isReliable;
    private int permissionReadState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spiceManager.start(this);

        // On tablets the requested orientation is reset to unspecified, which lets the system
        // choose it.
        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        setContentView(R.layout.fragment_loyalty);
        buttonConfirm = findViewById(R.id.buttonConfirm);
    }

    @Override
    protected void onDestroy() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActionBarTitle.setToolBarTitle(this, getResources().getString(R.string.loyalty_operations_title), null);
        // Views and click listeners are bound on every resume, so each resume replaces the
        // previous listeners.
        context = this;
        checkBox = findViewById(R.id.checkboxAgreement);
        termsOfUse = findViewById(R.id.termsOfUse);
        termsOfUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The terms URL opens in an external viewer only when service info holds one;
                // otherwise the tap does nothing.
                if (ServiceInfoData.getLoyaltyTermsAndConditions() != null) {
                    Intent browserIntent;
                    browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ServiceInfoData.getLoyaltyTermsAndConditions()));
                    startActivity(browserIntent);
                }
            }
        });
        initButtonConfirm();
    }

    private void initButtonConfirm() {
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> errors = new ArrayList<>();
                // The agreement checkbox is the only check. An unchecked box produces one error in
                // a dialog, and no request is sent.
                if (!checkBox.isChecked()) {
                    errors.add(getResources().getString(R.string.error_agreement));
                }
                if (!errors.isEmpty()) {
                    DynamicErrorDialogFragment errorDialog = new DynamicErrorDialogFragment(getResources().
                            getString(R.string.error), errors, LoyaltyFragment.this);
                    errorDialog.show();
                } else {
                    // isReliable must be set before activeUserLoyalty runs, because that method
                    // calls toString on it while building the request.
                    isReliable = 'S';
                    activeUserLoyalty();
                }
            }
        });
    }

    private void activeUserLoyalty() {
        try {
            // A missing stored device identifier is sent as an empty string.
            String device = this.getSharedPreferences("Device", Context.MODE_PRIVATE).getString("device", "");

            SharedPreferences preferences = this.getSharedPreferences("bbox", Context.MODE_PRIVATE);
            // Biometry status defaults to 'N'. When a stored BioStatus exists, only its first
            // character is sent; for example, a stored "ABC" becomes 'A'.
            biometryStatus = 'N';
            if (preferences != null) {
                String status = preferences.getString("BioStatus", "N");
                biometryStatus = status.charAt(0);
            }

            AuthenticationMethod authMethod = PersistentData.getSingleton().getDefaultAuthenticationMethod();
            FilledCredential credential = null;
            // With no default authentication method, the credential stays null and is passed to
            // the request as null.
            if (authMethod != null) {
                credential = new FilledCredential(String.valueOf(authMethod.getType()));
            }

            requestLoyalty = new RequestActiveBiometry(credential, null, device, biometryStatus.toString(), "", "",
                    Build.MODEL, Build.DEVICE, isReliable.toString(), OPERATION_TYPE);

            BasePostSpiceRequest requestJsonSpiceRequest = new BasePostSpiceRequest<ResponseBiometrySimulation>(ResponseBiometrySimulation.class, requestLoyalty, getSupportFragmentManager(), "json/priv/biometry/enable/disable/simul");
            // A null retry policy means RoboSpice makes one attempt, so a failed post reaches
            // onRequestFailure without being sent again.
            requestJsonSpiceRequest.setRetryPolicy(null);
            // The outcome arrives on BiometrySimulationRequestListener, and its progress updates
            // drive the shared loading indicator.
            spiceManager.execute(requestJsonSpiceRequest, new BiometrySimulationRequestListener());

        } catch (SecurityException se) {
            Log.e(TAG, "SecurityException verified while trying to get mobile IMEI. " + se.getMessage());
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem newMessageIcon = menu.findItem(R.id.menu_action_new_message);
        // Hides the new-message icon; under the Android menu contract, returning false keeps the
        // options menu from being shown.
        newMessageIcon.setVisible(false);
        return false;
    }

    /**
     * Inner, non-static class, so its callbacks can reach context, requestLoyalty and this
     * activity's methods.
     */
    public class BiometrySimulationRequestListener implements RequestProgressListener, RequestListener<ResponseBiometrySimulation> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Every transport failure shows the same generic service error with a close button,
            // whatever the exception.
            String errorMsg = getString(R.string.service_error_8);
            new MaterialAlertDialogBuilder(context).
                    setTitle(getString(R.string.error)).
                    setMessage(errorMsg).
                    setPositiveButton(context.getResources().getText(R.string.close), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).create().show();
        }

        @Override
        public void onRequestSuccess(final ResponseBiometrySimulation response) {
            onRequestBiometrySimulationComplete(response);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, LoyaltyFragment.this);
        }

        private void onRequestBiometrySimulationComplete(ResponseBiometrySimulation responseBiometrySimulation) {
            // Success means a non-null response whose type is null. A null response, or one with
            // any type set, is handed to ErrorHandler instead.
            if (responseBiometrySimulation != null && responseBiometrySimulation.getType() == null) {
                Intent loyaltyConfirmedIntent = new Intent(context, LoyaltyConfirmationFragment.class);
                loyaltyConfirmedIntent.putExtra(ActivitiesWorkFlow.LOYALTY_CONFIRMATION_TAG, responseBiometrySimulation);
                loyaltyConfirmedIntent.putExtra(ActivitiesWorkFlow.LOYALTY_REQUEST_TAG, requestLoyalty);
                startActivity(loyaltyConfirmedIntent);
            } else {
                ErrorHandler.handlePrivateError(responseBiometrySimulation, LoyaltyFragment.this);
            }
        }
    }
}
