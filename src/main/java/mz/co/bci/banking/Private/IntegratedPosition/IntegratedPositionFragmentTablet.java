/*
 * Shows the customer's integrated position as two doughnut charts, one for assets and one for
 * liabilities, filtered by a group chosen in a spinner on the host activity, and on each resume
 * checks loyalty and biometry enrollment with the server. onCreate starts the shared SpiceManager
 * and reattaches any pending position request, onCreateView inflates the layout, and onResume
 * calls onActivityCrtd. onActivityCrtd binds the views, builds the group list, wires the spinner
 * so that a selection sends the position request, and then sends the consult requests. Inner
 * listener classes take the results: position results fill the last-result fields and drive
 * DoughnutChartCall, while consult results may open dialogs or update stored biometry state. Flags
 * in the "biometricQuestionStorage" preferences decide whether the biometry question is asked
 * again.
 */
package mz.co.bci.banking.Private.IntegratedPosition;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.util.List;

import mz.co.bci.R;
import mz.co.bci.banking.Private.FingerprintDisable.FingerPrintDisableFragment;
import mz.co.bci.banking.Private.Loyalty.LoyaltyFragment;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Adapters.GroupSpinnerAdapter;
import mz.co.bci.components.Graphics.DoughnutChartCall;
import mz.co.bci.components.Object.User;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.db.PersistentData;
import mz.co.bci.jsonparser.Objects.IntegratedPosition;
import mz.co.bci.jsonparser.RequestObjects.RequestConsultBiometry;
import mz.co.bci.jsonparser.RequestObjects.RequestIntegratedPosition;
import mz.co.bci.jsonparser.Responseobjs.ResponseConsultBiometry;
import mz.co.bci.jsonparser.Responseobjs.ResponseIntegratedPosition;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.AppSignatureHelper;
import mz.co.bci.utils.BiometryValidator;
import mz.co.bci.utils.EntitiesFactor;
import mz.co.bci.utils.main.DialogPopup;

public class IntegratedPositionFragmentTablet extends Fragment {

    /**
     * Each section has a chart container, a subtitle layout and a layout for the case where that
     * section has nothing to show.
     */
    private LinearLayout chartContainerAssets,linearLayoutNoAssets,linearLayoutNoLiabilities;
    private LinearLayout chartContainerLiabilities;
    private LinearLayout linearLayoutSubtitleAssets,linearLayoutSubtitleLiabilities;

    /**
     * Kept across onCreateView calls so an earlier view can be detached, and read later by
     * onActivityCrtd and the chart drawing, which need it to be non-null.
     */
    private View fragmentView;
    private DoughnutChartCall doughnutChartCall;
    protected String tag = "IntegratedPositionFragment";
    /**
     * One manager carries every request of this fragment; it is started in onCreate and stopped in
     * onDestroy, so requests can only run between those two calls.
     */
    private SpiceManager spiceManager = new SpiceManager(
            InMemorySpringAndroidSpiceService.class);
    private Spinner spinnerGroupChooser;
    /**
     * Spinner entries: index 0 is the "all groups" label, index 1 the user's default group, and
     * the user's group list follows from index 2.
     */
    private String[] group;
    private User user;
    private FragmentActivity fragmentActivity;
    /**
     * Last position result. All four fields are overwritten together on each successful response.
     */
    private List<IntegratedPosition> assetsLst;
    private IntegratedPosition assetsTotal;
    private List<IntegratedPosition> liabilitiesLst;
    private IntegratedPosition liabilitiesTotal;
    /**
     * Preferences file that holds the "already asked" flags; the No handler of the biometry dialog
     * writes to the same file by its literal name.
     */
    private static final String BIOMETRIC_STORAGE_KEY = "biometricQuestionStorage";
    /**
     * Sent as tipoOperacao on the shared consult endpoint: FID for the loyalty consult and BIO for
     * both biometry consults.
     */
    private static final String FID_OPERATION = "FID";
    private static final String BIO_OPERATION = "BIO";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(tag, "IntegratedPositionFragment onCreateView");

        // Detach any earlier view first so that it no longer has a parent.
        if (fragmentView != null) {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null)
                parent.removeView(fragmentView);
        }
        try {
            fragmentView = inflater.inflate(R.layout.integrated_position_fragment_layout, container, false);
        } catch (InflateException e) {
            Log.e(tag, "Could not inflate the integrated position layout", e);
            throw e;
        }

        if (fragmentView == null){ return null; }
        else { return fragmentView; }
    }

    /**
     * Runs from onResume, so every resume rebinds the views, resets the spinner to the default
     * group and sends the consult requests again.
     */
    private void onActivityCrtd() {
        user = PersistentData.getSingleton().getUser();
        doughnutChartCall = new DoughnutChartCall();

        SharedPreferences sharedPreferences = requireContext().getSharedPreferences(BIOMETRIC_STORAGE_KEY, Context.MODE_PRIVATE);
        // A missing flag reads as "N"; "S" marks a question as already asked.
        String loyaltyAsked = sharedPreferences.getString("alreadyAskedForLoyalty", "N");
        String biometryAsked = sharedPreferences.getString("alreadyAskedForBiometry", "N");

        chartContainerAssets = fragmentView.findViewById(R.id.chart_container_assets);
        linearLayoutSubtitleAssets = fragmentView.findViewById(R.id.linear_layout_subtitle_assets);
        linearLayoutNoAssets = fragmentView.findViewById(R.id.linear_layout_no_assets);

        // The layout may lack this view, so the text is set only when it is found.
        if(linearLayoutNoAssets!= null) {
            TextView noAssetsTextView = linearLayoutNoAssets.findViewById(R.id.noTransactionsTextView);
            // Both no-data layouts hold a child with the same id, so each section gets its own
            // text through its own parent.
            noAssetsTextView.setText(getResources().getString(R.string.int_position_no_assets));
        }

        chartContainerLiabilities = fragmentView.findViewById(R.id.chart_container_liabilities);
        linearLayoutSubtitleLiabilities = fragmentView.findViewById(R.id.linear_layout_subtitle_liabilities);
        linearLayoutNoLiabilities = fragmentView.findViewById(R.id.linear_layout_no_liabilities);
       
        if(linearLayoutNoLiabilities != null) {
            TextView noLiabilitiesTextView = linearLayoutNoLiabilities.findViewById(R.id.noTransactionsTextView);
            noLiabilitiesTextView.setText(getResources().getString(R.string.int_position_no_liabilities));
        }

        String defaultGroupString;
        // If the lookup throws a NullPointerException, the default group falls back to "0".
        try {
            defaultGroupString = user.getDefaultGroup();
        } catch (NullPointerException e) {
            Log.e(tag, "NullPointerException getting default group: " + e.getMessage());
            defaultGroupString = "0";
        }
        // Example: a user with groups [A, B] gives an array of length 4: the "all" label, the
        // default group, A and B. With no group list it has only the first two entries.
        int groupLst = user.getGroupLst() != null ? user.getGroupLst().size() : 0;
        group = new String[groupLst + 2];
        group[0] = getResources().getString(R.string.int_position_group_all);
        group[1] = defaultGroupString;
        for (int i = 2; i < group.length; i++) {
            group[i] = user.getGroupLst().get(i - 2);
        }

        // Looked up in the activity's layout, not in fragmentView. When it is absent, nothing here
        // ever requests the position.
        spinnerGroupChooser = getActivity().findViewById(R.id.spinnerGroupChooser);

        if (spinnerGroupChooser != null) {
            spinnerGroupChooser.setAdapter(new GroupSpinnerAdapter(getActivity(), R.layout.row_spinner_group_chooser, group));
            // Index 1 selects the default group.
            spinnerGroupChooser.setSelection(1);
            spinnerGroupChooser
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parentView, View selectedView, int position, long id) {
                            // The "all groups" label is matched case-insensitively by its text and
                            // turned into an empty string, which the request treats as no group
                            // filter.
                            String pos = spinnerGroupChooser.getSelectedItem().toString();
                            if (pos.equalsIgnoreCase(getResources().getString(R.string.int_position_group_all))) {
                                pos = "";
                            }
                            getTabletIntegratedPosition(pos);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parentView) {
                        }
                    });
        }

        // The loyalty consult is sent on every pass, whatever the stored flags say.
        consultUserLoyalty();

        // Uses the activity cached in onCreate. When biometry is available, the stored enable
        // state is refreshed from the server without any dialog.
        if (new BiometryValidator().verifyBiometry(getResources(), fragmentActivity, false).isStatus()) {
            initBiometryState();
        }
        // Goes on only when the loyalty flag is "S" and the biometry flag is "N". Example: loyalty
        // "S" and biometry "N" goes on; biometry "S" or loyalty "N" returns here.
        if (!(loyaltyAsked.equalsIgnoreCase("S")) || !(biometryAsked.equalsIgnoreCase("N")))
            return;
        BiometryValidator biometryValidator = new BiometryValidator();
        if (biometryValidator.verifyBiometry(getResources(), getActivity(), false).isStatus())
            consultUserBiometry();
    }

    /**
     * Sends the BIO consult whose answer may lead to the biometry enrollment question. The request
     * is the same as in initBiometryState; only the listener differs.
     */
    private void consultUserBiometry() {
        try {
            SharedPreferences sharedPreferences =
                    requireContext().getSharedPreferences("Device", Context.MODE_PRIVATE);
            // The stored device name, or an empty string when none is stored, identifies the
            // device in the consult request.
            String deviceName = sharedPreferences.getString("device", "");

            RequestConsultBiometry requestConsultBiometry = new RequestConsultBiometry(deviceName);
            requestConsultBiometry.setTipoOperacao(BIO_OPERATION);
            BasePostSpiceRequest<ResponseConsultBiometry> titularCardRequest =
                    new BasePostSpiceRequest<>(
                            ResponseConsultBiometry.class,
                            requestConsultBiometry,
                            getParentFragmentManager(),
                            "json/priv/biometry/consult");
            // A null retry policy keeps RoboSpice from retrying a failed consult.
            titularCardRequest.setRetryPolicy(null);
            spiceManager.execute(titularCardRequest, new BiometryConsultRequestListener());
        } catch (SecurityException ex) {
            Log.e(AppSignatureHelper.TAG,
                    "SecurityException verified while trying to get mobile IMEI. " + ex.getMessage());
        }
    }

    /**
     * Sends the same BIO consult, but its listener only saves the returned biometry state for the
     * current user.
     */
    private void initBiometryState() {
        try {
            SharedPreferences sharedPreferences =
                    requireContext().getSharedPreferences("Device", Context.MODE_PRIVATE);
            String deviceName = sharedPreferences.getString("device", "");

            RequestConsultBiometry requestConsultBiometry = new RequestConsultBiometry(deviceName);
            requestConsultBiometry.setTipoOperacao(BIO_OPERATION);
            BasePostSpiceRequest<ResponseConsultBiometry> titularCardRequest =
                    new BasePostSpiceRequest<>(
                            ResponseConsultBiometry.class,
                            requestConsultBiometry,
                            getParentFragmentManager(),
                            "json/priv/biometry/consult");
            titularCardRequest.setRetryPolicy(null);
            spiceManager.execute(titularCardRequest, new BiometryStateConsultRequestListener());
        } catch (
                SecurityException ex) {
            Log.e(AppSignatureHelper.TAG,
                    "SecurityException verified while trying to get mobile IMEI. " + ex.getMessage());
        }
    }

    /**
     * Sends the FID consult; its listener may ask the user to join loyalty.
     */
    private void consultUserLoyalty() {
        try {
            SharedPreferences sharedPreferences =
                    requireContext().getSharedPreferences("Device", Context.MODE_PRIVATE);
            String deviceName =
                    sharedPreferences.getString("device", "");

            RequestConsultBiometry requestConsultBiometry = new RequestConsultBiometry(deviceName);
            requestConsultBiometry.setTipoOperacao(FID_OPERATION);
            BasePostSpiceRequest<ResponseConsultBiometry> titularCardRequest =
                    new BasePostSpiceRequest<>(
                            ResponseConsultBiometry.class,
                            requestConsultBiometry,
                            getParentFragmentManager(),
                            "json/priv/biometry/consult");
            titularCardRequest.setRetryPolicy(null);
            spiceManager.execute(titularCardRequest, new LoyaltyConsultRequestListener());
        } catch (
                SecurityException ex) {
            Log.e(AppSignatureHelper.TAG,
                    "SecurityException verified while trying to get mobile IMEI. " + ex.getMessage());
        }
    }
    /**
     * Colors the whole title orange; SPAN_EXCLUSIVE_EXCLUSIVE keeps text added later at either end
     * uncolored.
     */
    private static SpannableStringBuilder getTitle(String title, Context context) {
        ForegroundColorSpan fcsOrange = new ForegroundColorSpan(context.getColor(R.color.bci_orange));
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(title);
        stringBuilder.setSpan(fcsOrange, 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return stringBuilder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(tag, "IntegratedPositionFragment onCreate");
        // Started before any execute call can run.
        spiceManager.start(getActivity());
        // Reattaches a listener to a position request still running, for example after the
        // fragment is recreated, so its result is still drawn.
        spiceManager.addListenerIfPending(ResponseIntegratedPosition.class, null,
                new TabletIntegratedPositionRequestListener());

        setHasOptionsMenu(true);
        // Cached for the toolbar title in onResume and the biometry check in onActivityCrtd.
        fragmentActivity = getActivity();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        Log.v(tag, "IntegratedPositionFragment onResume");
        ActionBarTitle.setToolBarTitleAndHamburgerIcon((AppCompatActivity)fragmentActivity, getResources().getString(R.string.int_position_title), null);
        onActivityCrtd();
    }

    /**
     * Fetches the integrated position from the banking server
     * @param group Empty string to search all, selected group to filter the search
     */

    private void getTabletIntegratedPosition(String group) {
        Log.v(tag, "IntegratedPositionFragment getIntegratedPosition");

        Class<ResponseIntegratedPosition> responseIntegratedPositionClass = ResponseIntegratedPosition.class;
        RequestIntegratedPosition request = new RequestIntegratedPosition(group);
        String url = "json/priv/cust/intpos";
        BasePostSpiceRequest<ResponseIntegratedPosition> intPos = new BasePostSpiceRequest<>(
                responseIntegratedPositionClass, request, getParentFragmentManager(), url);
        // A new listener is made for each request, and it reports back to this fragment instance.
        spiceManager.execute(intPos,new TabletIntegratedPositionRequestListener());

    }
    
    /**
     * Handles position responses: success passes to onRequestTabletIntegratedPositionComplete,
     * failure to the private error handler, and progress to the loading overlay.
     */
    private final class TabletIntegratedPositionRequestListener implements RequestProgressListener, RequestListener<ResponseIntegratedPosition> {
        
        public TabletIntegratedPositionRequestListener() {
        }

        @Override
        public void onRequestSuccess(ResponseIntegratedPosition integratedPositionResult) {
            onRequestTabletIntegratedPositionComplete(integratedPositionResult);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // No response object exists on failure, so null is passed along with this fragment.
            ErrorHandler.handlePrivateError(null, IntegratedPositionFragmentTablet.this);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, IntegratedPositionFragmentTablet.this);
        }
    }

    /**
     * A response counts as valid only when it is non-null and its type is null. A null response or
     * one with a type goes to the error handler instead.
     */
    public void onRequestTabletIntegratedPositionComplete(ResponseIntegratedPosition integratedPositionResult) {

        if (integratedPositionResult != null && integratedPositionResult.getType() == null) {
            assetsLst = integratedPositionResult.getAssetsLst();
            assetsTotal = integratedPositionResult.getAssetsTotal();
            liabilitiesLst = integratedPositionResult.getLiabilitiesLst();
            liabilitiesTotal = integratedPositionResult.getLiabilitiesTotal();

            // Each call gets its own section's list, total, chart container, subtitle and no-data
            // layout, and the same chart helper serves both sections.
            doughnutChartCall.setIntPositionView((AppCompatActivity) getActivity(),
                    fragmentView, assetsLst, assetsTotal,
                    chartContainerAssets, linearLayoutSubtitleAssets, linearLayoutNoAssets);

            doughnutChartCall.setIntPositionView((AppCompatActivity) getActivity(),
                    fragmentView, liabilitiesLst, liabilitiesTotal,
                    chartContainerLiabilities, linearLayoutSubtitleLiabilities, linearLayoutNoLiabilities);
        } else {
            ErrorHandler.handlePrivateError(integratedPositionResult, getActivity());
        }
    }

    @Override
    public void onDestroy() {
        // shouldStop is called only if the manager was started.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    /**
     * Handles the FID consult: failures go to the error handler and progress to the loading
     * overlay, while success may ask the user to join loyalty.
     */
    private final class LoyaltyConsultRequestListener implements RequestListener<ResponseConsultBiometry>, RequestProgressListener {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null, getActivity(), spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, getActivity());
        }

        @Override
        public void onRequestSuccess(ResponseConsultBiometry response) {
            // The dialog is shown when the response is null, has an empty IMEI, or names a
            // different entity than the logged-in user. The null check comes first, so the getters
            // never run on a null response.
            if (response == null || response.getImei().isEmpty() || !response.getEntidade().equalsIgnoreCase(user.getUser())) {
                MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder((AppCompatActivity) getActivity()).setTitle(getTitle(getResources().getString(R.string.loyalty_operations_title), getContext())).setMessage(R.string.loyaltyQuestion).setPositiveButton(getResources().getText(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes opens the loyalty screen with the FID operation and finishes the
                        // host activity.
                        Intent i = new Intent(getContext(), LoyaltyFragment.class);
                        i.putExtra(ActivitiesWorkFlow.OPERATION_TYPE_TAG, FID_OPERATION);
                        startActivity(i);
                        getActivity().finish();
                    }
                }).setNegativeButton(getResources().getText(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // No shows the loyalty error popup, the same one shown when the dialog is
                        // cancelled.
                        new DialogPopup(getActivity(), getParentFragmentManager()).dialogError(getResources().getString(R.string.error_loyalty_dialog), getContext());
                    }
                });

                // The cancel listener runs only when the dialog is closed without either
                // button.
                materialAlertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        new DialogPopup(getActivity(), getParentFragmentManager()).dialogError(getResources().getString(R.string.error_loyalty_dialog), getContext());
                    }
                });

                // Shown at once. Nothing in this listener records that the question was asked.
                materialAlertDialogBuilder.show();
            }
        }
    }

    /**
     * Saves the server's biometry state locally. Failures and progress are ignored, so this
     * consult never shows a dialog or loader.
     */
    private final class BiometryStateConsultRequestListener
            implements RequestListener<ResponseConsultBiometry>,
            RequestProgressListener {

        @Override
        public void onRequestSuccess(ResponseConsultBiometry response) {
            // The state is updated only when the status string is non-empty; a leading 'S' means
            // enabled. Example: "S" saves true and "N" saves false.
            if (response != null && !response.getBiometriaStatus().isEmpty()) {
                EntitiesFactor ef = new EntitiesFactor(getContext());
                ef.updateState(user.getUser(),
                        response.getBiometriaStatus().charAt(0) == 'S');
            }
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
        }
    }

    /**
     * Handles the BIO consult that may ask the user to turn on biometry; failures go to the error
     * handler and progress to the loading overlay.
     */
    private final class BiometryConsultRequestListener implements RequestListener<ResponseConsultBiometry>, RequestProgressListener {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null, getActivity(), spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, getActivity());
        }

        @Override
        public void onRequestSuccess(ResponseConsultBiometry response) {
            // The question is asked when the response is null, has an empty IMEI, or has biometry
            // status "N" in any case.
            if (response == null || response.getImei().isEmpty() || response.getBiometriaStatus().equalsIgnoreCase("N")) {
                new MaterialAlertDialogBuilder((AppCompatActivity) getActivity()).setTitle(getTitle(getResources().getString(R.string.fingerPrint), getContext())).setMessage(R.string.biometryQuestion).setPositiveButton(getResources().getText(R.string.yes), (dialog, which) -> {
                    // Yes opens the fingerprint screen with the BIO operation; unlike the loyalty
                    // dialog, the host activity stays open.
                    Intent activation = new Intent(getContext(), FingerPrintDisableFragment.class);
                    activation.putExtra(ActivitiesWorkFlow.OPERATION_TYPE_TAG,
                            BIO_OPERATION);
                    startActivity(activation);
                })
                        .setNegativeButton(getResources().getText(R.string.no), (dialog, which) -> {
                            // No stores "S" as the biometry flag, so the gate in onActivityCrtd
                            // stops later questions; apply() writes it in the background.
                            SharedPreferences.Editor editor =
                                    requireContext().getSharedPreferences(
                                            "biometricQuestionStorage",
                                            Context.MODE_PRIVATE).edit();
                            editor.putString("alreadyAskedForBiometry", "S");
                            editor.apply();
                        })
                        .show();
            }
        }
    }
}
