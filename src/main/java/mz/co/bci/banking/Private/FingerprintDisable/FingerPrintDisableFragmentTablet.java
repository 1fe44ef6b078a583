/*
 * Fragment form of the same biometry on/off screen, shown inside a host activity's frameContent
 * container. onCreate starts the SpiceManager with the host activity. After the view is built,
 * onViewCreated wires the terms link, posts the consult and wires the confirm button. The consult
 * reply fills biometryStatus, isReliable and the switch. A confirm click that passes the change
 * and checkbox checks posts a simulation request. A successful reply replaces this fragment with
 * the confirmation fragment on the back stack.
 */
package mz.co.bci.banking.Private.FingerprintDisable;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Switch;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.util.Objects;

import mz.co.bci.R;
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.db.ServiceInfoData;
import mz.co.bci.jsonparser.RequestObjects.RequestActiveBiometry;
import mz.co.bci.jsonparser.RequestObjects.RequestConsultBiometry;
import mz.co.bci.jsonparser.Responseobjs.ResponseBiometrySimulation;
import mz.co.bci.jsonparser.Responseobjs.ResponseConsultBiometry;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.main.DialogPopup;

public class FingerPrintDisableFragmentTablet extends Fragment {

    /**
     * Log tag for the SecurityException messages.
     */
    protected final String TAG = "FingerPrintDisableFragmentTablet";

    private View viewContainer;

    private Button buttonConfirm;

    private Switch biometryPill;

    /**
     * True only when the consulted status equals "S" in either case. It decides whether 'S' or 'N'
     * is requested.
     */
    private boolean isUserBiometryEnable;
    private SharedPreferences sharedPref;

    private Context context;

    /**
     * Null until the consult reply arrives. After that it holds the first character of the status,
     * or 'N'.
     */
    private Character biometryStatus;
    private Character requestedBiometryStatus;
    /**
     * Holds the last activation request. The confirmation fragment receives it together with the
     * simulation reply.
     */
    private RequestActiveBiometry requestBiometry;

    /**
     * Set only when the host is a Private2Activity. It is used to report simulation errors.
     */
    private Private2Activity parentActivity;
    private Button termsOfUse;
    private FragmentActivity activity;
    private CheckBox checkBox;
    private SpiceManager spiceManager = new SpiceManager(
            InMemorySpringAndroidSpiceService.class);
    private int permissionReadState;
    /**
     * First character of the loyalty value from the consult reply, or 'N'. It is sent as a string.
     */
    private Character isReliable;
    private static final String OPERATION_TYPE = "BIO";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        viewContainer = inflater.inflate(R.layout.fragment_fingerprint_disable, container, false);
        biometryPill = viewContainer.findViewById(R.id.swichPill);
        buttonConfirm = viewContainer.findViewById(R.id.buttonConfirm);
        ActivitiesWorkFlow.fragmentTitle = getString(R.string.biometry_operations_title);
        // The context and the activity are captured here because the request listeners use them
        // later, after the reply arrives.
        this.context = getContext();
        this.activity = getActivity();
        if (activity instanceof Private2Activity) {
            parentActivity = (Private2Activity) activity;
        }
        checkBox = viewContainer.findViewById(R.id.checkboxAgreement);
        termsOfUse = viewContainer.findViewById(R.id.termsOfUse);
        // The consult listener writes its enabled flag to this same "bbox" file.
        sharedPref = (context).getSharedPreferences("bbox", Context.MODE_PRIVATE);
        return viewContainer;
    }

    @Override
    public void onViewCreated(View view,@Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        // The consult is sent once per view creation, not on each resume. Returning from the back
        // stack rebuilds the view, so a new consult is sent then.
        initTermsOfUse();
        initBiometryPill();
        initButtonConfirm();
    }

    private void initButtonConfirm(){
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Equal when the switch still matches the current status, so there is nothing to
                // send. Does nothing until the consult reply has set biometryStatus.
                if (biometryStatus == null) {
                    return;
                }
                // The status is compared case-sensitively. For example, a consulted 's' never
                // counts as equal, so every click goes on past this test.
                boolean isStatusEquals = (biometryStatus == 'N' && !biometryPill.isChecked()) ||  (biometryStatus == 'S' && biometryPill.isChecked());
                 if(isStatusEquals) {
                    // An error popup is shown when the switch still matches the consulted state.
                    new DialogPopup(activity, getParentFragmentManager()).showError(getResources().getString(R.string.error_alter_bio_state), context);
                } else if (checkBox.isChecked()){
                    requestNewBiometryState();
                } else {
                    // The agreement checkbox must be ticked before a request is sent.
                    new DialogPopup(activity, getParentFragmentManager()).showError(getResources().getString(R.string.error_terms_and_conditions), context);
                }
            }
        });
    }

    private void requestNewBiometryState(){
        // 'S' only when biometry is off and the switch is on; 'N' in every other case.
        // The requested state is kept apart from biometryStatus, which keeps the consulted state.
        if(!isUserBiometryEnable && biometryPill.isChecked()){
            requestedBiometryStatus = 'S';
        } else {
            requestedBiometryStatus = 'N';
        }
        activeUserBiometry();
    }

    private void activeUserBiometry() {
        try {
            // Device id from the "Device" preferences, or "" when none is stored.
            String device = context.getSharedPreferences("Device", Context.MODE_PRIVATE).getString("device","");
            // Unlike the activity, no credential is attached. isReliable must already have been
            // set by the consult reply.
            requestBiometry = new RequestActiveBiometry(null,null,device, requestedBiometryStatus.toString(), "", "", Build.MODEL, Build.DEVICE, isReliable.toString(), OPERATION_TYPE);
            initRequest();
        } catch (SecurityException e) {
            Log.e(TAG, "SecurityException verified while trying to get mobile IMEI. ");
        }
    }

    private void initRequest() {
        BasePostSpiceRequest<ResponseBiometrySimulation> request = new BasePostSpiceRequest<>(
                ResponseBiometrySimulation.class, requestBiometry,
                getParentFragmentManager(),
                "json/priv/biometry/enable/disable/simul");
        // No retry policy, so a failed simulation goes straight to onRequestFailure.
        request.setRetryPolicy(null);
        spiceManager.execute(request, new BiometrySimulationRequestListener());
    }

    public class BiometrySimulationRequestListener implements
            RequestProgressListener, RequestListener<ResponseBiometrySimulation> {

        @Override
        public void onRequestFailure(SpiceException arg0) {
            ErrorHandler.handlePrivateError(null, context, arg0);
        }

        @Override
        public void onRequestSuccess(ResponseBiometrySimulation response) {
            onRequestBiometrySimulationComplete(response);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress arg0) {
            LoadingFragmentHandler.handleProgress(arg0, activity);
        }

        private void onRequestBiometrySimulationComplete(ResponseBiometrySimulation response) {
            // Forwards the reply to the fragment-level handler below.
            onRequestWhatsappSimulationComplete(response);
        }
    }

    /**
     * A reply with a null type counts as success. It replaces frameContent with the confirmation
     * fragment, built from the request and the reply. Adding the transaction to the back stack
     * under "Biometry" lets the user go back to this screen.
     */
    public void onRequestWhatsappSimulationComplete(ResponseBiometrySimulation response) {
        if (response != null && response.getType() == null) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frameContent, new FingerPrintDisableConfirmationFragmentTablet(requestBiometry,response));
            fragmentTransaction.addToBackStack( "Biometry" );
            fragmentTransaction.commit();
        } else {
            // A null reply, or one with a type, is reported through the host activity captured in
            // onCreateView.
            ErrorHandler.handlePrivateError(response, parentActivity);
        }

    }

    public void initTermsOfUse(){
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
    }

    private void initBiometryPill() {
        try {
            String device = context.getSharedPreferences("Device", Context.MODE_PRIVATE).getString("device","");
            RequestConsultBiometry requestBiometry = new RequestConsultBiometry(device);
            requestBiometry.setTipoOperacao(OPERATION_TYPE);
            BasePostSpiceRequest<ResponseConsultBiometry> request = new BasePostSpiceRequest<>(
                    ResponseConsultBiometry.class, requestBiometry,
                    getParentFragmentManager(),
                    "json/priv/biometry/consult");
            // No retry policy, so a failed consult goes straight to onRequestFailure.
            request.setRetryPolicy(null);
            spiceManager.execute(request, new BiometryConsultRequestListener());
        } catch (SecurityException e) {
            // Only logs, so the status stays null and confirm clicks do nothing.
            Log.e(TAG, "SecurityException verified while trying to get mobile IMEI. ");
        }
    }

    @Override
    public void onDestroy() {
        if (spiceManager.isStarted()) {
            // The manager is stopped only if it was started in onCreate.
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment's onCreate runs before onCreateView and onViewCreated. The manager is
        // therefore running before initBiometryPill executes its request.
        spiceManager.start(getActivity());
    }

    private final class BiometryConsultRequestListener implements
            RequestListener<ResponseConsultBiometry>, RequestProgressListener {
        @Override
        public void onRequestFailure(SpiceException arg0) {
            ErrorHandler.handlePrivateError(null, context, arg0);
        }

        @Override
        public void onRequestSuccess(ResponseConsultBiometry response) {
            char defaultValue = 'N';
            // An empty status turns the switch off and sets the status to 'N'.
            if (response != null && !response.getBiometriaStatus().isEmpty()) {
                isUserBiometryEnable = response.getBiometriaStatus().equalsIgnoreCase("S");
                biometryPill.setChecked(isUserBiometryEnable);
                biometryStatus = response.getBiometriaStatus().charAt(0);
                if(isUserBiometryEnable){
                    // When biometry is enabled, the vai_daki_biometry key is set true in "bbox".
                    // This fragment never clears it.
                    SharedPreferences.Editor editor = Objects.requireNonNull(context).getSharedPreferences("bbox", Context.MODE_PRIVATE).edit();
                    editor.putBoolean(getResources().getString(R.string.vai_daki_biometry), true);
                    editor.apply();
                }
            } else {
                biometryPill.setChecked(false);
                biometryStatus = defaultValue;
            }

            // With no loyalty value in the reply, 'N' is used. This keeps isReliable set once a
            // reply has arrived.
            if(response != null && !response.getIsFidelizado().isEmpty()){
                isReliable = response.getIsFidelizado().charAt(0);
            } else {
                isReliable = defaultValue;
            }

        }

        @Override
        public void onRequestProgressUpdate(RequestProgress arg0) {
            // Progress goes to the loading handler with the host activity.
            LoadingFragmentHandler.handleProgress(arg0, getActivity());
        }
    }
}
