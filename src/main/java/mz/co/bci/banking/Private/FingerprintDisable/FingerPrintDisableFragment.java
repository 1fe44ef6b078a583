/*
 * Screen that lets the user switch biometric login on or off for this device. Each onResume wires
 * the terms link and the confirm button and posts a consult request. The consult listener then
 * fills biometryStatus, isReliable and the switch from the server reply. A confirm click compares
 * the switch with that status and requires the agreement checkbox. It then builds a
 * RequestActiveBiometry and posts it to the simulation endpoint. A simulation reply with no type
 * opens the confirmation activity; any other reply goes to ErrorHandler. The SpiceManager runs
 * from onCreate to onDestroy, and every request goes through it.
 */
package mz.co.bci.banking.Private.FingerprintDisable;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Switch;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.util.Objects;

import mz.co.bci.R;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.db.PersistentData;
import mz.co.bci.db.ServiceInfoData;
import mz.co.bci.jsonparser.Objects.AuthenticationMethod;
import mz.co.bci.jsonparser.Objects.FilledCredential;
import mz.co.bci.jsonparser.RequestObjects.RequestActiveBiometry;
import mz.co.bci.jsonparser.RequestObjects.RequestConsultBiometry;
import mz.co.bci.jsonparser.Responseobjs.ResponseBiometrySimulation;
import mz.co.bci.jsonparser.Responseobjs.ResponseConsultBiometry;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.main.DialogPopup;

public class FingerPrintDisableFragment  extends SessionActivity {

    private Button buttonConfirm;
    private Switch biometryPill;
    /**
     * True only when the consulted status equals "S" in either case. requestNewBiometryState uses
     * it to decide which state to ask for.
     */
    private boolean isUserBiometryEnable;
    private SharedPreferences sharedPref;
    private Context context;
    /**
     * First character of the consulted status, or 'N' when the reply has none. It stays null until
     * the consult reply arrives, and the confirm click does nothing while it is null.
     */
    private Character biometryStatus;
    /**
     * The state being asked for, always 'S' or 'N'. It is sent in the request and passed to the
     * confirmation screen.
     */
    private Character requestedBiometryStatus;
    /**
     * Built in activeUserBiometry, then read by initRequest and by the simulation listener. It
     * therefore always holds the last activation request sent.
     */
    private RequestActiveBiometry requestBiometry;
    private Button termsOfUse;
    private int permissionReadState;
    private String tag = "BiometryFragment";
    private CheckBox checkBox;
    /**
     * The manager must be started before execute is called and stopped when the screen goes away.
     * onCreate and onDestroy do both.
     */
    private SpiceManager spiceManager = new SpiceManager(
            InMemorySpringAndroidSpiceService.class);
    /**
     * First character of the reply's getIsFidelizado value, or 'N' when that is empty.
     * activeUserBiometry sends it as a string.
     */
    private Character isReliable;
    private static final String OPERATION_TYPE = "BIO";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started here, before onResume posts the first consult request.
        spiceManager.start(this);
        // Only tablets unlock the orientation. On other devices the orientation set elsewhere is
        // kept.
        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        setContentView(R.layout.fragment_fingerprint_disable);

        biometryPill = findViewById(R.id.swichPill);
        buttonConfirm = findViewById(R.id.buttonConfirm);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActionBarTitle.setToolBarTitle(this,getResources().getString(R.string.biometry_operations_title),null);
        showActionBarItens(R.drawable.bci_logo_selector, null, true);
        ActivitiesWorkFlow.fragmentTitle = getString(R.string.biometry_operations_title);
        // The application context is used both for the "bbox" preferences and as the source of the
        // confirmation intent.
        context = getApplicationContext();
        checkBox = findViewById(R.id.checkboxAgreement);
        termsOfUse = findViewById(R.id.termsOfUse);
        termsOfUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link opens the address from ServiceInfoData in a browser. When that address
                // is null, the click does nothing.
                if(ServiceInfoData.getLoyaltyTermsAndConditions() != null) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ServiceInfoData.getLoyaltyTermsAndConditions()));
                    startActivity(browserIntent);
                }
            }
        });
        // The consult listener writes its enabled flag to this same "bbox" file.
        sharedPref = Objects.requireNonNull(context).getSharedPreferences("bbox", Context.MODE_PRIVATE);
        // The consult runs on every resume, so the switch is refreshed from the server each time
        // the screen comes back, for example after the confirmation screen closes.
        initBiometryPill();
        initButtonConfirm();
    }

    /**
     * Fills the same fields as the consult reply, but from the "bbox" keys "BioStatus" and
     * "FidStatus" instead of the server. A missing key counts as "N".
     */
    private void initPill(){
        isUserBiometryEnable = sharedPref.getString("BioStatus", "N").equalsIgnoreCase("S");
        biometryPill.setChecked(isUserBiometryEnable);
        if (isUserBiometryEnable) {
            biometryStatus = 'S';
        } else {
            biometryStatus = 'N';
        }
        isReliable = sharedPref.getString("FidStatus", "N").charAt(0);

        if(isUserBiometryEnable){
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(getResources().getString(R.string.vai_daki_biometry), true);
            editor.apply();
        }
    }

    @Override
    protected void onDestroy() {
        // shouldStop is called only on a manager that was actually started.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow closes the screen rather than navigating elsewhere.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initButtonConfirm(){
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // True when the switch still matches the current status, meaning there is nothing
                // to change. Does nothing until the consult reply has set biometryStatus. A status
                // other than upper-case 'S' or 'N' never counts as equal.
                if (biometryStatus == null || isReliable == null) {
                    return;
                }
                boolean isStatusEquals = (biometryStatus == 'N' && !biometryPill.isChecked()) ||  (biometryStatus == 'S' && biometryPill.isChecked());
                if(isStatusEquals) {
                    // The switch was not changed, so an error popup is shown instead of sending a
                    // request.
                    new DialogPopup(FingerPrintDisableFragment.this, getSupportFragmentManager()).showError(getResources().getString(R.string.error_alter_bio_state), FingerPrintDisableFragment.this);
                } else if (checkBox.isChecked()){
                    requestNewBiometryState();
                } else {
                    // The agreement checkbox must be ticked before any change is sent.
                    new DialogPopup(FingerPrintDisableFragment.this, getSupportFragmentManager()).showError(getResources().getString(R.string.error_terms_and_conditions), FingerPrintDisableFragment.this);
                }
            }
        });
    }

    private void requestNewBiometryState(){
        // Computes the requested state: 'S' only when biometry is off and the switch is now on,
        // and 'N' in every other case. For example, enabled and switched off gives 'N'. The
        // requested state is kept apart from biometryStatus, which keeps the consulted state.
        if(!isUserBiometryEnable && biometryPill.isChecked()){
            requestedBiometryStatus = 'S';
        } else {
            requestedBiometryStatus = 'N';
        }
        activeUserBiometry();
    }

    private final class BiometryConsultRequestListener implements
            RequestListener<ResponseConsultBiometry>, RequestProgressListener {
        @Override
        public void onRequestFailure(SpiceException arg0) {
            ErrorHandler.handlePrivateError(null, FingerPrintDisableFragment.this, arg0);
        }

        @Override
        public void onRequestSuccess(ResponseConsultBiometry response) {
            char defaultValue = 'N';
            // An empty status clears the switch and sets the status to 'N'. For example, a reply
            // "s" sets isUserBiometryEnable true and biometryStatus 's'. Neither branch of the
            // confirm equality test matches 's', so every confirm click goes on to a request.
            if (response != null && !response.getBiometriaStatus().isEmpty()) {
                isUserBiometryEnable = response.getBiometriaStatus().equalsIgnoreCase("S");
                biometryPill.setChecked(isUserBiometryEnable);
                biometryStatus = response.getBiometriaStatus().charAt(0);
                if(isUserBiometryEnable){
                    // When biometry is enabled, the vai_daki_biometry key is set true in "bbox".
                    // This screen never sets it back to false.
                    SharedPreferences.Editor editor = Objects.requireNonNull(context).getSharedPreferences("bbox", Context.MODE_PRIVATE).edit();
                    editor.putBoolean(getResources().getString(R.string.vai_daki_biometry), true);
                    editor.apply();
                }
            } else {
                biometryPill.setChecked(false);
                biometryStatus = defaultValue;
            }

            // With no loyalty value in the reply, 'N' is used. This keeps isReliable non-null once
            // any reply has arrived.
            if(response != null && !response.getIsFidelizado().isEmpty()){
                isReliable = response.getIsFidelizado().charAt(0);
            } else {
                isReliable = defaultValue;
            }

        }

        @Override
        public void onRequestProgressUpdate(RequestProgress arg0) {
            LoadingFragmentHandler.handleProgress(arg0, FingerPrintDisableFragment.this);
        }
    }

    private void initBiometryPill() {
        try {
            // Device id from the "Device" preferences, or "" when none is stored.
            String device = Objects.requireNonNull(FingerPrintDisableFragment.this).getSharedPreferences("Device", Context.MODE_PRIVATE).getString("device","");
            RequestConsultBiometry requestBiometry = new RequestConsultBiometry(device);
            requestBiometry.setTipoOperacao(OPERATION_TYPE);
            BasePostSpiceRequest<ResponseConsultBiometry> request = new BasePostSpiceRequest<>(
                    ResponseConsultBiometry.class, requestBiometry,
                    getSupportFragmentManager(),
                    "json/priv/biometry/consult");
            // With no retry policy, a failed consult is not retried and goes straight to
            // onRequestFailure.
            request.setRetryPolicy(null);
            spiceManager.execute(request, new BiometryConsultRequestListener());
        } catch (SecurityException e) {
            // A SecurityException only logs, so no consult is sent and the confirm click stays
            // inert.
            Log.e(tag, "SecurityException verified while trying to get mobile IMEI. ".concat(e.getMessage()));
        }
    }

    public class BiometrySimulationRequestListener implements
            RequestProgressListener, RequestListener<ResponseBiometrySimulation> {

        @Override
        public void onRequestFailure(SpiceException arg0) {
            ErrorHandler.handlePrivateError(null, getBaseContext(), arg0);
        }

        @Override
        public void onRequestSuccess(ResponseBiometrySimulation response) {
            onRequestBiometrySimulationComplete(response);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress arg0) {
            LoadingFragmentHandler.handleProgress(arg0, FingerPrintDisableFragment.this);
        }

        private void onRequestBiometrySimulationComplete(ResponseBiometrySimulation response) {
            // A reply whose type is null counts as success. A null reply, or one with a type, is
            // handed to ErrorHandler.
            if (response != null && response.getType() == null) {
                // The confirmation screen gets the simulation reply, the exact request that was
                // simulated, and the requested state.
                Intent fingerPrintConfirmation = new Intent(context, FingerPrintDisableConfirmationFragment.class);
                fingerPrintConfirmation.putExtra(ActivitiesWorkFlow.BIOMETRY_CONFIRMATION_TAG, response);
                fingerPrintConfirmation.putExtra(ActivitiesWorkFlow.BIOMETRY_REQUEST_TAG, requestBiometry);
                fingerPrintConfirmation.putExtra(ActivitiesWorkFlow.BIOMETRY_STATE_TAG, requestedBiometryStatus);
                startActivity(fingerPrintConfirmation);
            } else {
                ErrorHandler.handlePrivateError(response, FingerPrintDisableFragment.this);
            }
        }
    }

    private void activeUserBiometry() {
        try {
            // This reassigns sharedPref to the "Device" file. sharedPref points to "bbox" again
            // only on the next onResume.
            sharedPref = Objects.requireNonNull(FingerPrintDisableFragment.this).getSharedPreferences("Device", Context.MODE_PRIVATE);
            String device = sharedPref.getString("device","");
            FilledCredential credential = null;
            // The credential carries only the default authentication method's type. With no
            // default method it stays null.
            AuthenticationMethod am = PersistentData.getSingleton().getDefaultAuthenticationMethod();
            if (am != null){
                String selectedSignatureMechanism = String.valueOf(am.getType());
                credential = new FilledCredential(selectedSignatureMechanism);
            }
            // isReliable must already have been set by the consult reply, because it is turned
            // into a string here.
            requestBiometry = new RequestActiveBiometry(credential,null,device, requestedBiometryStatus.toString(), "", "", Build.MODEL, Build.DEVICE, isReliable.toString(),OPERATION_TYPE);
            initRequest();
        } catch (SecurityException e) {
            Log.e(tag, "SecurityException verified while trying to get mobile IMEI. ".concat(e.getMessage()));
        }
    }

    private void initRequest() {
        // Posts to the simulation endpoint; BiometrySimulationRequestListener handles the reply.
        BasePostSpiceRequest<ResponseBiometrySimulation> request = new BasePostSpiceRequest<>(
                ResponseBiometrySimulation.class, requestBiometry,
                getSupportFragmentManager(),
                "json/priv/biometry/enable/disable/simul");
        // No retry policy, so a failed simulation goes straight to onRequestFailure.
        request.setRetryPolicy(null);
        spiceManager.execute(request, new BiometrySimulationRequestListener());
    }
}
