/*
 * Shows the signed-in customer's integrated position, meaning assets and liabilities drawn as
 * doughnut charts, in one of two modes chosen by whether the host activity has a radio group. With
 * a radio group, one chart container switches between assets and liabilities. Without one,
 * separate asset and liability containers are filled from the same response. Every onResume
 * rebinds views and rebuilds the group spinner, and a spinner selection posts a group to
 * json/priv/cust/intpos through the SpiceManager started in onCreate and stopped in onDestroy. The
 * same resume also consults loyalty and biometry status, which may open dialogs, write
 * SharedPreferences flags and update stored entity state.
 */
package mz.co.bci.banking.Private.IntegratedPosition;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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
import mz.co.bci.utils.BiometryValidator;
import mz.co.bci.utils.EntitiesFactor;
import mz.co.bci.utils.main.DialogPopup;

public class IntegratedPositionFragment extends Fragment {
    private static final String TAG = "IntegratedPositionFragment";
    public static FragmentActivity activity;
    /**
     * One request manager per fragment instance, using the in-memory service. The position request
     * and the loyalty/biometry consult both run through it, so it must be started before any
     * execute call.
     */
    private final SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
    /**
     * Captured in onCreate and used for lookups in the activity's own views (radio group, spinner,
     * radio buttons) and as the toolbar host.
     */
    private FragmentActivity fragmentActivity;
    /**
     * Sent as the operation type extra when opening the fingerprint screen from the biometry
     * dialog.
     */
    private static final String BIO_OPERATION = "BIO";
    /**
     * Used both as the operation type of the consult request and as the extra passed to the
     * loyalty screen.
     */
    private static final String FID_OPERATION = "FID";

    // Int position lists, objects
    private List<IntegratedPosition> assetsLst;
    /**
     * Both response listeners overwrite these four fields on success. The radio toggle redraws
     * from them without a new request, so they stay null until the first successful response.
     */
    private IntegratedPosition assetsTotal;
    private List<IntegratedPosition> liabilitiesLst;
    private IntegratedPosition liabilitiesTotal;

    // main view
    private View fragmentView;
    /**
     * Single-container views used in radio-group mode; the toggle and the phone listener draw into
     * these.
     */
    private LinearLayout chartContainer;
    private LinearLayout linearLayoutSubtitle;
    private LinearLayout linearLayoutNoData;
    private TextView linearLayoutNoDataTextView;

    // chart container
    private LinearLayout chartContainerAssets;
    /**
     * Separate asset and liability views, looked up only when the activity has no radio group. The
     * layout may lack them, and only the no-data panels are null-checked.
     */
    private LinearLayout linearLayoutSubtitleAssets;
    private LinearLayout linearLayoutNoAssets;
    private LinearLayout chartContainerLiabilities;
    private LinearLayout linearLayoutSubtitleLiabilities;
    private LinearLayout linearLayoutNoLiabilities;

    // toggle & group switch
    private RadioGroup radioGroup;
    private RadioButton radioButton1;
    private Spinner spinnerGroupChooser;

    /**
     * Created once per fragment in onCreate and reused for every redraw. It draws into whichever
     * containers are passed, and the privacy button asks it to rebuild.
     */
    private DoughnutChartCall doughnutChartCall;
    private Context context;
    /**
     * Reloaded from the persisted session on every resume; its default group and group list feed
     * the spinner.
     */
    private User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "IntegratedPosition");

        doughnutChartCall = new DoughnutChartCall();

        // The manager is started before pending listeners are attached, so a position request
        // still in flight can be delivered to this new instance.
        spiceManager.start(getActivity());
        // Both listener types are re-registered, with no cache key, because either mode may have
        // left a position request pending.
        spiceManager.addListenerIfPending(ResponseIntegratedPosition.class, null, new IntegratedPositionFragment.IntegratedPositionRequestListener());
        spiceManager.addListenerIfPending(ResponseIntegratedPosition.class, null, new TabletIntegratedPositionRequestListener());

        fragmentActivity = getActivity();
        // Without this call onPrepareOptionsMenu would not run and the new-message item would stay
        // visible.
        setHasOptionsMenu(true);
    }

    /**
     * A missing preference reads as false, which the button shows as the "see" icon.
     */
    private boolean getPrivacySwitchState(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(ActivitiesWorkFlow.PRIVACY_SETTINGS, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(ActivitiesWorkFlow.SWITCH_STATE, false);
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk later, so an immediate
     * read returns the new value.
     */
    private void savePrivacySwitchState(boolean switchState) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(ActivitiesWorkFlow.PRIVACY_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(ActivitiesWorkFlow.SWITCH_STATE, switchState);

        editor.apply();
    }

    /**
     * The icon and the click toggle both read the stored flag instead of a cached field, so the
     * button follows the preference even if it changed elsewhere.
     */
    private void configurePrivacyButton() {
        ImageButton privacyImageButton = fragmentView.findViewById(R.id.privacyButton);

        if (getPrivacySwitchState(getContext())) {
            privacyImageButton.setImageResource(R.drawable.priv_hide_100x100);
        } else {
            privacyImageButton.setImageResource(R.drawable.priv_see_100x100);
        }

        privacyImageButton.setOnClickListener(v -> {
            // The new state is the inverse of what is stored. For example, stored false becomes
            // true and shows the hide icon.
            boolean state = !getPrivacySwitchState(getContext());

            if (state) {
                privacyImageButton.setImageResource(R.drawable.priv_hide_100x100);
            } else {
                privacyImageButton.setImageResource(R.drawable.priv_see_100x100);
            }

            // The flag is saved before the chart rebuild is requested, so the rebuild is asked for
            // only after the preference holds the new value.
            savePrivacySwitchState(state);
            doughnutChartCall.recreateComponent();
        });
    }

    private boolean isSmallDisplayScreen() {
        Configuration currentConfig = getResources().getConfiguration();

        // Both limits must hold. For example, 360x600 dp picks the adaptive layout, while 360x640
        // dp fails the height test and uses the standard one.
        return currentConfig.screenHeightDp <= 616 && currentConfig.screenWidthDp <= 360;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view left from an earlier onCreateView is detached from its old parent before the
        // field is replaced by a fresh inflation.
        if (this.fragmentView != null) {
            ViewGroup parent = (ViewGroup) this.fragmentView.getParent();
            if (parent != null)
                parent.removeView(this.fragmentView);
        }

        try {
            if (isSmallDisplayScreen()) {
                // attachToRoot is false because the fragment manager adds the returned view to the
                // container itself.
                this.fragmentView = inflater.inflate(R.layout.integrated_position_fragment_layout_adaptive, container, false);
            } else {
                this.fragmentView = inflater.inflate(R.layout.integrated_position_fragment_layout, container, false);
            }
        } catch (InflateException e) {
            // The exception is logged and rethrown, so inflation failures still crash and are not
            // hidden.
            Log.e(TAG, "Could not inflate the integrated position layout", e);
            throw e;
        }

        if (this.fragmentView == null)
            return null;

        context = getContext();
        // Only the privacy button is wired here. Every other view is bound in onResume, after this
        // view exists.
        configurePrivacyButton();

        return this.fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The cast requires the host to be an AppCompatActivity. The title is reset on each resume
        // because other screens share the toolbar.
        ActionBarTitle.setToolBarTitleAndHamburgerIcon((AppCompatActivity) fragmentActivity, getResources().getString(R.string.int_position_title), null);
        // All binding, the spinner setup and the loyalty consult run again on every resume, not
        // once per view.
        onActivityCrtd();
    }

    /**
     * Chooses the display mode: radio-group mode when the activity has a radio group, otherwise
     * the two-container layout with its own spinner in the fragment view.
     */
    private void onActivityCrtd() {
        context = requireContext();
        user = PersistentData.getSingleton().getUser();

        // Finding main view elements
        initMainElements();
        // Setting toggler main buttons
        initRadioButtonGroup();

        // radioGroup was just looked up in the activity, so its presence alone decides the mode.
        if (radioGroup != null) {
            initSpinnerGroupChooser(getUserGroups());
        } else {
            // Getting ChartContainer Assets
            chartContainerAssets = fragmentView.findViewById(R.id.chart_container_assets);
            linearLayoutSubtitleAssets = fragmentView.findViewById(R.id.linear_layout_subtitle_assets);
            linearLayoutNoAssets = fragmentView.findViewById(R.id.linear_layout_no_assets);

            if (linearLayoutNoAssets != null) {
                // Each no-data panel reuses the same inner text view id, so the lookup is scoped
                // to its panel to set the matching message.
                TextView linearLayoutNoAssetsTextView = linearLayoutNoAssets.findViewById(R.id.noTransactionsTextView);
                linearLayoutNoAssetsTextView.setText(getResources().getString(R.string.int_position_no_assets));
            }

            // Getting ChartContainer Liabilities
            chartContainerLiabilities = fragmentView.findViewById(R.id.chart_container_liabilities);
            linearLayoutSubtitleLiabilities = fragmentView.findViewById(R.id.linear_layout_subtitle_liabilities);
            linearLayoutNoLiabilities = fragmentView.findViewById(R.id.linear_layout_no_liabilities);

            if (linearLayoutNoLiabilities != null) {
                TextView linearLayoutNoLiabilitiesTextView = linearLayoutNoLiabilities.findViewById(R.id.noTransactionsTextView);
                linearLayoutNoLiabilitiesTextView.setText(getResources().getString(R.string.int_position_no_liabilities));
            }

            // SPINNER
            String user_group = "0";
            int len_user_group = 0;
            try {
                user_group = user.getDefaultGroup();
            } catch (NullPointerException e) {
            }

            if (user.getGroupLst() != null) {
                len_user_group = user.getGroupLst().size();
            }

            // Two fixed slots plus one per group; with no group list the spinner has just "all"
            // and the default group.
            final String[] spinner_group_lst = new String[2 + len_user_group];

            spinner_group_lst[0] = getResources().getString(R.string.int_position_group_all);
            spinner_group_lst[1] = user_group;

            for (int i = 2; i < 2 + len_user_group; i++) {
                spinner_group_lst[i] = user.getGroupLst().get(i - 2);
            }

            // Getting Group Spinner
            spinnerGroupChooser = fragmentView.findViewById(R.id.spinnerGroupChooser);

            if (spinnerGroupChooser != null) {
                spinnerGroupChooser.setAdapter(new GroupSpinnerAdapter(getActivity(), R.layout.row_spinner_group_chooser, spinner_group_lst));
                // Index 1 preselects the default group, so the first request is for that group
                // rather than for all groups.
                spinnerGroupChooser.setSelection(1);
                spinnerGroupChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Getting Selected Item
                        String groupChoosed = spinnerGroupChooser.getSelectedItem().toString();

                        // The "all groups" item sends an empty group to the request
                        if (groupChoosed.equalsIgnoreCase(getResources().getString(R.string.int_position_group_all)))
                            groupChoosed = "";

                        // In this mode a selection loads both charts at once through the
                        // two-container request and listener.
                        getTabletIntegratedPosition(groupChoosed);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        }

        // Runs in both modes on every resume, after the views are bound, because its dialogs and
        // preference writes need the context and the current user.
        consultUserLoyalty();
    }

    /**
     * Builds the radio-group-mode spinner entries in the same order as the two-container path:
     * "all" at index 0, the default group at 1 (or "0" when the lookup throws), then each listed
     * group.
     */
    private String[] getUserGroups() {
        String user_group = "0";
        int len_user_group = 0;
        try {
            user_group = user.getDefaultGroup();
        } catch (NullPointerException e) {
        }

        if (user.getGroupLst() != null) {
            len_user_group = user.getGroupLst().size();
        }

        final String[] spinner_group_lst = new String[2 + len_user_group];

        spinner_group_lst[0] = getResources().getString(R.string.int_position_group_all);
        spinner_group_lst[1] = user_group;

        for (int i = 2; i < 2 + len_user_group; i++) {
            spinner_group_lst[i] = user.getGroupLst().get(i - 2);
        }

        return spinner_group_lst;
    }

    // When fragment is destroyed
    @Override
    public void onDestroy() {

        // shouldStop is called only when start has happened, then the fragment finishes
        // destroying.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    // Method to get views from the fragment layout XML
    private void initMainElements() {
        // Getting views from the fragment layout XML
        chartContainer = fragmentView.findViewById(R.id.chart_container);
        linearLayoutSubtitle = fragmentView.findViewById(R.id.linear_layout_subtitle);

        linearLayoutNoData = fragmentView.findViewById(R.id.linear_layout_no_data);
        linearLayoutNoDataTextView = linearLayoutNoData.findViewById(R.id.noTransactionsTextView);
        // Starts with the assets message to match the assets button, which is the first child of
        // the group.
        linearLayoutNoDataTextView.setText(getResources().getString(R.string.int_position_no_assets));
        Toolbar linearLayoutNoDataToolbar = linearLayoutNoData.findViewById(R.id.toolbar);
        // The toolbar inside the reused no-data panel is hidden because this screen has its own
        // toolbar.
        linearLayoutNoDataToolbar.setVisibility(View.GONE);
    }

    // Method to enable RadioButton's changer listener: "Assets/Liabilities"
    private void initRadioButtonGroup() {
        // Looked up in the activity, not the fragment view; a null result sends onActivityCrtd
        // down the two-container path.
        radioGroup = fragmentActivity.findViewById(R.id.radioGroup);

        if (radioGroup != null) {
            radioButton1 = radioGroup.findViewById(R.id.radioButton1);
            radioButton1.setText(R.string.assets_title_label);
            radioButton1 = fragmentActivity.findViewById(R.id.radioButton1);

            // The tint applies only from API level O upward. ColorStateList uses the first
            // matching spec, so a disabled button (negated state_enabled) is black and an enabled
            // one is blue.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int[][] checkBoxColorsStates = new int[][]{
                        new int[]{-android.R.attr.state_enabled}, // Disabled
                        new int[]{android.R.attr.state_enabled}  // Enabled
                };

                int[] checkBoxColorsCorrespondingStates = new int[]{
                        Color.BLACK, // Disabled
                        Color.BLUE   // Enabled
                };

                ColorStateList checkBoxColors = new ColorStateList(checkBoxColorsStates, checkBoxColorsCorrespondingStates);
                radioButton1.setButtonTintList(checkBoxColors);
                radioButton1.invalidate();
            }

            // The second button is optional, and its label is set only if it exists.
            RadioButton rb2 = radioGroup.findViewById(R.id.radioButton2);
            if (rb2 != null) {
                rb2.setText(R.string.liabilities_title_label);
            }
            addRadioGroupListener();
        }
    }

    // Method to enable a listener for RadioGroup
    private void addRadioGroupListener() {
        // Switching redraws from the stored fields without a new request. The no-data text is
        // changed first, so an empty result shows the message for the side just chosen.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton radioButton = fragmentActivity.findViewById(checkedId);
            if (radioButton != null) {
                if (checkedId == R.id.radioButton1) {
                    linearLayoutNoDataTextView.setText(getResources().getString(R.string.int_position_no_assets));
                    doughnutChartCall.setIntPositionView(getActivity(), fragmentView, assetsLst, assetsTotal, chartContainer, linearLayoutSubtitle, linearLayoutNoData);
                } else if (checkedId == R.id.radioButton2) {
                    radioButton1 = fragmentActivity.findViewById(R.id.radioButton1);
                    linearLayoutNoDataTextView.setText(getResources().getString(R.string.int_position_no_liabilities));
                    doughnutChartCall.setIntPositionView(getActivity(), fragmentView, liabilitiesLst, liabilitiesTotal, chartContainer, linearLayoutSubtitle, linearLayoutNoData);
                }
            }
        });
    }

    // Method to configure spinner group chooser
    private void initSpinnerGroupChooser(final String[] spinner_group_lst) {
        // Taken from the activity, with no null check, so radio-group mode requires the activity
        // to host this spinner.
        spinnerGroupChooser = fragmentActivity.findViewById(R.id.spinnerGroupChooser);
        spinnerGroupChooser.setAdapter(new GroupSpinnerAdapter(getActivity(), R.layout.row_spinner_group_chooser, spinner_group_lst));
        spinnerGroupChooser.setSelection(1);
        spinnerGroupChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Getting Selected Item
                String groupChoosed = spinnerGroupChooser.getSelectedItem().toString();

                // The "all groups" item sends an empty group to the request
                if (groupChoosed.equalsIgnoreCase(getResources().getString(R.string.int_position_group_all)))
                    groupChoosed = "";

                // The chosen group, or "" for all, is sent with the radio-group-mode listener,
                // which draws only the currently toggled side.
                getIntegratedPosition(groupChoosed);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void consultUserLoyalty() {
        try {
            // The device id comes from the "Device" preferences; when none is stored the consult
            // is sent with "".
            SharedPreferences prefs = requireContext().getSharedPreferences("Device", Context.MODE_PRIVATE);
            // An empty device id is sent when none was stored.
            String deviceId = prefs.getString("device", "");

            final String getBiometryStatusURL = "json/priv/biometry/consult";

            RequestConsultBiometry requestConsultBiometryRequest = new RequestConsultBiometry(deviceId);
            requestConsultBiometryRequest.setTipoOperacao(FID_OPERATION);

            BasePostSpiceRequest<ResponseConsultBiometry> spiceRequest = new BasePostSpiceRequest<>(ResponseConsultBiometry.class,
                    requestConsultBiometryRequest, getParentFragmentManager(), getBiometryStatusURL);
            // A null retry policy means a failed consult is reported to the listener once instead
            // of being retried.
            spiceRequest.setRetryPolicy(null);

            // A SecurityException raised while preparing or sending this request is swallowed, so
            // no consult happens and no dialog appears.
            spiceManager.execute(spiceRequest, new IntegratedPositionFragment.LoyaltyConsultRequestListener());
        } catch (SecurityException ignored) {
        }
    }

    /**
     * Asks once whether to enable fingerprint login, then records the biometry and loyalty status
     * and updates the entity state. Only the No button stores "alreadyAskedForBiometry" = "S", so
     * accepting leaves the question able to reappear later.
     */
    private void initBiometryQuestionDialog(final ResponseConsultBiometry responseConsultBiometry) {
        Context context = requireContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences("bbox", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Asks when there is no response, an empty device identifier or biometry status "N", and
        // only while the stored "already asked" flag is still its default "N". A null response
        // short-circuits before its getters are called.
        if ((responseConsultBiometry == null || responseConsultBiometry.getImei().isEmpty() || responseConsultBiometry.getBiometriaStatus().equalsIgnoreCase("N")) &&
                sharedPreferences.getString("alreadyAskedForBiometry", "N").equals("N")) {
            MaterialAlertDialogBuilder biometryBuilder = new MaterialAlertDialogBuilder((AppCompatActivity) fragmentActivity)
                    .setTitle(getString(R.string.fingerPrint))
                    .setMessage(R.string.biometryQuestion)
                    .setPositiveButton(getResources().getText(R.string.yes), (dialog, which) -> {
                        // The yes action opens the fingerprint screen as an activity, with BIO as
                        // the operation type.
                        Intent intent = new Intent(this.context, FingerPrintDisableFragment.class);
                        intent.putExtra(ActivitiesWorkFlow.OPERATION_TYPE_TAG, BIO_OPERATION);
                        startActivity(intent);
                    })
                    .setNegativeButton(getResources().getText(R.string.no), (dialog, which) -> {
                        editor.putString("alreadyAskedForBiometry", "S");
                        editor.apply();
                    });
            biometryBuilder.show();
        }
        char biometrySubscribed;

        // Both flags default to "N" and are overwritten only by non-null response values, so a
        // null response stores "N" for both.
        editor.putString("BioStatus", "N");
        editor.putString("FidStatus", "N");

        if (responseConsultBiometry != null) {
            if (responseConsultBiometry.getIsFidelizado() != null) {
                editor.putString("FidStatus", responseConsultBiometry.getIsFidelizado());
            }
            if (responseConsultBiometry.getBiometriaStatus() != null) {
                // Only the first character decides subscription. For example, "S" gives 'S' and
                // updateState(..., true), while "N" or no status gives false.
                biometrySubscribed = responseConsultBiometry.getBiometriaStatus().charAt(0);
                editor.putString("BioStatus", responseConsultBiometry.getBiometriaStatus());
            } else {
                biometrySubscribed = 'N';
            }
        } else {
            biometrySubscribed = 'N';
        }
        editor.apply();

        EntitiesFactor entitiesFactor = new EntitiesFactor(getContext());
        entitiesFactor.updateState(user.getUser(), biometrySubscribed == 'S');
    }

    /**
     * Wraps the whole title in the orange color span, from 0 to its length, for use as the loyalty
     * dialog title.
     */
    private static SpannableStringBuilder getTitle(String title, Context context) {
        ForegroundColorSpan fcs = new ForegroundColorSpan(context.getColor(R.color.bci_orange));
        SpannableStringBuilder str = new SpannableStringBuilder(title);
        str.setSpan(fcs, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return str;
    }

    // Method to send request to spiceManager
    private void getIntegratedPosition(String tipoGrupo) {
        // Request build to send
        Class<ResponseIntegratedPosition> class_ResponseRequest = ResponseIntegratedPosition.class;
        // URL to process the request
        final String url = "json/priv/cust/intpos";

        RequestIntegratedPosition request = new RequestIntegratedPosition(tipoGrupo);
        BasePostSpiceRequest<ResponseIntegratedPosition> requestOperations = new BasePostSpiceRequest<>(
                class_ResponseRequest, request, getParentFragmentManager(), url
        );
        // As with the consult, a null retry policy reports failures without retrying.
        requestOperations.setRetryPolicy(null);
        spiceManager.execute(requestOperations, new IntegratedPositionRequestListener());
    }

    /**
     * The two-container variant of the position request: same URL and body, but a different
     * listener, and it leaves the request's retry policy untouched.
     */
    private void getTabletIntegratedPosition(String tipoGrupo) {
        Log.v("tag", "IntegratedPositionFragment getIntegratedPosition");
        // Request build to send
        Class<ResponseIntegratedPosition> class_ResponseRequest = ResponseIntegratedPosition.class;
        // URL to process the request
        final String url = "json/priv/cust/intpos";

        RequestIntegratedPosition request = new RequestIntegratedPosition(tipoGrupo);
        BasePostSpiceRequest<ResponseIntegratedPosition> requestOperations = new BasePostSpiceRequest<>(
                class_ResponseRequest, request, getParentFragmentManager(), url
        );
        spiceManager.execute(requestOperations, new IntegratedPositionFragment.TabletIntegratedPositionRequestListener());
    }

    // Method to handle the request listener
    public void onRequestTabletIntegratedPositionComplete(ResponseIntegratedPosition response) {
        if (response != null && response.getType() == null) {
            // Assets
            assetsLst = response.getAssetsLst();
            assetsTotal = response.getAssetsTotal();

            // Liabilities
            liabilitiesLst = response.getLiabilitiesLst();
            liabilitiesTotal = response.getLiabilitiesTotal();

            doughnutChartCall.setIntPositionView((AppCompatActivity) getActivity(), fragmentView, assetsLst, assetsTotal, chartContainerAssets, linearLayoutSubtitleAssets, linearLayoutNoAssets);
            doughnutChartCall.setIntPositionView((AppCompatActivity) getActivity(), fragmentView, liabilitiesLst, liabilitiesTotal, chartContainerLiabilities, linearLayoutSubtitleLiabilities, linearLayoutNoLiabilities);

        } else {
            ErrorHandler.handlePrivateError(response, getActivity());
        }
    }

    /**
     * The item must exist in the host's menu, because findItem's result is used without a null
     * check.
     */
    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        menu.findItem(R.id.menu_action_new_message).setVisible(false);
    }

    // A Spice request listener class to handle the request state
    private final class TabletIntegratedPositionRequestListener implements RequestListener<ResponseIntegratedPosition>, RequestProgressListener {

        @Override
        public void onRequestSuccess(final ResponseIntegratedPosition response) {
            onRequestTabletIntegratedPositionComplete(response);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null, IntegratedPositionFragment.this);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress, IntegratedPositionFragment.this);
        }
    }

    // A Spice request listener class to handle the request state
    private final class IntegratedPositionRequestListener implements RequestListener<ResponseIntegratedPosition>, RequestProgressListener {
        @Override
        public void onRequestSuccess(final ResponseIntegratedPosition response) {
            onRequestIntegratedPositionComplete(response);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // The network exception is passed on together with the activity for error display.
            ErrorHandler.handlePrivateError(null, getActivity(), spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress, getActivity());
        }

        // Method to handle the request listener
        private void onRequestIntegratedPositionComplete(ResponseIntegratedPosition response) {
            if (response != null && response.getType() == null) {
                // Assets
                assetsLst = response.getAssetsLst();
                assetsTotal = response.getAssetsTotal();

                // Liabilities
                liabilitiesLst = response.getLiabilitiesLst();
                liabilitiesTotal = response.getLiabilitiesTotal();

                // The side is chosen by the checked button's position in the group. If nothing is
                // checked, the id is -1, the lookup gives null and indexOfChild returns -1, so
                // liabilities are drawn.
                int radioButtonID = radioGroup.getCheckedRadioButtonId();
                View radioButton = radioGroup.findViewById(radioButtonID);
                int idx = radioGroup.indexOfChild(radioButton);

                if (idx == 0) {
                    doughnutChartCall.setIntPositionView(getActivity(), fragmentView, assetsLst, assetsTotal, chartContainer, linearLayoutSubtitle, linearLayoutNoData);
                } else {
                    doughnutChartCall.setIntPositionView(getActivity(), fragmentView, liabilitiesLst, liabilitiesTotal, chartContainer, linearLayoutSubtitle, linearLayoutNoData);
                }
            } else {
                ErrorHandler.handlePrivateError(response, getActivity());
            }
        }
    }

    /**
     * Handles the loyalty/biometry consult result. It may reorder stored entities, prompt for
     * loyalty enrolment, offer biometry and mark biometry as active.
     */
    private final class LoyaltyConsultRequestListener implements RequestListener<ResponseConsultBiometry>, RequestProgressListener {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null, getActivity(), spiceException);
        }

        @Override
        public void onRequestSuccess(final ResponseConsultBiometry loyaltyStatus) {
            // Reorders the stored entities only when the response lists users to remove and that
            // list is non-empty.
            if (loyaltyStatus != null && loyaltyStatus.getUsersParaRemover() != null && !loyaltyStatus.getUsersParaRemover().isEmpty()) {
                EntitiesFactor entitiesFactor = new EntitiesFactor(getContext());
                entitiesFactor.reOderEntities(loyaltyStatus.getUsersParaRemover());
            }
            // Prompts for loyalty when the response is null, has an empty device identifier,
            // belongs to another entity than the current user, or reports not loyal ("N"). A null
            // response short-circuits before the other checks.
            if ((loyaltyStatus == null || loyaltyStatus.getImei().isEmpty()) || !loyaltyStatus.getEntidade().equalsIgnoreCase(user.getUser()) ||
                    loyaltyStatus.getIsFidelizado().equalsIgnoreCase("N")) {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder((AppCompatActivity) getActivity())
                        .setTitle(getTitle(getResources().getString(R.string.loyalty_operations_title), getContext()))
                        .setMessage(R.string.loyaltyQuestion)
                        .setPositiveButton(getResources().getText(R.string.yes), (dialog, which) -> {
                            // Yes opens the loyalty screen with the FID operation and finishes the
                            // host activity, so the user cannot return to this screen.
                            Intent intent = new Intent(context, LoyaltyFragment.class);
                            intent.putExtra(ActivitiesWorkFlow.OPERATION_TYPE_TAG, FID_OPERATION);
                            IntegratedPositionFragment.this.startActivity(intent);
                            getActivity().finish();
                        })
                        .setNegativeButton(getResources().getText(R.string.no), (dialog, which) -> new DialogPopup(getActivity(), getParentFragmentManager())
                                .dialogError(getContext(), getResources().getString(R.string.error_loyalty_dialog), true)
                        );
                // This runs when the dialog is cancelled without either button being chosen.
                builder.setOnCancelListener(dialog -> new DialogPopup(getActivity(), getParentFragmentManager())
                        .dialogError(getContext(), getResources().getString(R.string.error_loyalty_dialog), true));
                builder.show();
            }
            if (loyaltyStatus != null) {
                // Biometry is offered only to loyal users ("S") without biometry ("N"), and only
                // if the device passes the biometry check; initBiometryQuestionDialog still
                // applies its own "already asked" rule.
                if (loyaltyStatus.getIsFidelizado().equalsIgnoreCase("S") && loyaltyStatus.getBiometriaStatus().equalsIgnoreCase("N")) {
                    BiometryValidator biometryValidator = new BiometryValidator();
                    boolean biometryValid = biometryValidator.verifyBiometry(getResources(), getActivity(), false).isStatus();
                    if (biometryValid) {
                        initBiometryQuestionDialog(loyaltyStatus);
                    }
                }
                // A server-side biometry status of "S" marks the current user's entity as
                // biometry-enabled without any dialog.
                if (loyaltyStatus.getBiometriaStatus().equalsIgnoreCase("S")) {
                    EntitiesFactor entitiesFactor = new EntitiesFactor(getContext());
                    entitiesFactor.updateState(user.getUser(), true);
                }
            }
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            // Progress updates go to the shared loading handler with the activity, matching the
            // phone position listener.
            LoadingFragmentHandler.handleProgress(requestProgress, getActivity());
        }
    }
}
