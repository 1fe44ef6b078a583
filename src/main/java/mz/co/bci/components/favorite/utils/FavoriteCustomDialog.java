/*
 * Shows a dialog that creates or edits a saved favorite (a FavoriteMeter) and posts it to the
 * server. In the short form only a description and an include-amount checkbox are shown, and the
 * meter passed in is saved with those edits. In the full form the dialog fetches the favorite
 * types from the server and fills a spinner with them. Picking a type reveals one of five
 * type-specific subcomponents, and on save that subcomponent builds and validates the meter that
 * gets posted. One SpiceManager, started in onCreate and stopped in onDestroy, runs every request
 * and is shared with the subcomponents.
 */
package mz.co.bci.components.favorite.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;
import com.octo.android.robospice.request.listener.RequestStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import mz.co.bci.R;
import mz.co.bci.components.Adapters.ManageMeterTypeAdapter;
import mz.co.bci.components.CustomDialogFragment;
import mz.co.bci.components.DynamicErrorDialogFragment;
import mz.co.bci.components.favorite.utils.subcomponents.MobileTransferComponent;
import mz.co.bci.components.favorite.utils.subcomponents.PrepaidCardComponent;
import mz.co.bci.components.favorite.utils.subcomponents.ServicePaymentComponent;
import mz.co.bci.components.favorite.utils.subcomponents.TVServicePaymentComponent;
import mz.co.bci.components.favorite.utils.subcomponents.VoucherPurchaseComponent;
import mz.co.bci.components.interfaces.ListInterfaceAdapter;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.RequestObjects.FavoriteMeterRequest;
import mz.co.bci.jsonparser.RequestObjects.RequestFavoriteTypes;
import mz.co.bci.jsonparser.Responseobjs.FavoriteMeter;
import mz.co.bci.jsonparser.Responseobjs.FavoriteMeterData;
import mz.co.bci.jsonparser.Responseobjs.FavoriteMeterResponse;
import mz.co.bci.jsonparser.Responseobjs.MeterType;
import mz.co.bci.jsonparser.Responseobjs.ResponseFavoriteTypes;
import mz.co.bci.jsonparser.communication.TransactionCode;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.EditTextFormatterListener;

public class FavoriteCustomDialog extends DialogFragment {
    /**
     * Optional callback set through setListInterface; after a save succeeds it is asked to reset
     * its list at positionType, and it is skipped when null.
     */
    private ListInterfaceAdapter listInterface;
    /**
     * Set by the constructors and overwritten with the host activity in onCreate; the listeners
     * use it for string lookups, and dialogAlert casts it to AppCompatActivity.
     */
    private Context context;
    /**
     * True adds a favorite, false edits one; it chooses the button label, prefilling, spinner
     * locking, the service path and the success message.
     */
    private boolean create;

    private View viewContainer;
    private LinearLayout imageViewCloseLayout;
    private LinearLayout descriptionLayout;
    private LinearLayout amountLayout;
    private LinearLayout buttonContainer;
    private LinearLayout includeAmountLayout;
    private LinearLayout spinnerTypesChooserLayout;

    private Spinner spinnerTypesChooser;
    private EditText editTextDescription;
    private EditText editTextAmount;
    private CheckBox includeAmountCheckbox;
    private TextView spinnerTypesChooserLabel;
    private Button buttonAdd;
    private Button buttonCancel;

    /**
     * Set only when the user or initEditFields selects a real spinner entry; the full-form save
     * reads it to pick the validator and the type id to store.
     */
    private MeterType selectedMeterType;
    /**
     * Zero-based index into the fetched type list, which is the spinner position minus one; it
     * keeps its int default of 0 until a type is chosen.
     */
    private int positionType;

    /**
     * Created only in the full form; each one builds and validates its own FavoriteMeter for the
     * types it handles.
     */
    private ServicePaymentComponent servicePaymentComponent;
    private TVServicePaymentComponent tvServicePaymentComponent;
    private PrepaidCardComponent prepaidCardComponent;
    private VoucherPurchaseComponent voucherPurchaseComponent;
    private MobileTransferComponent mobileTransferComponent;

    /**
     * Drives every network call here and is handed to each subcomponent, so they all share its
     * start and stop lifecycle.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
    /**
     * The favorite being saved; in the full form a successful validation replaces it with the
     * meter the subcomponent built, so that meter is what gets posted.
     */
    private FavoriteMeter meter;
    private boolean isTheShortForm = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        meter = (FavoriteMeter) getArguments().getSerializable("meter");
        create = getArguments().getBoolean("create");
        isTheShortForm = getArguments().getBoolean("isTheShortForm");
        // Must start before findMeterTypes or any subcomponent issues a request from onCreateView.
        spiceManager.start(getActivity());
    }
    @Override
    public void onDestroy() {
        // shouldStop is called only on a manager that was started, so it is never stopped twice.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }
    /**
     * Public no-arg constructor the fragment framework uses to recreate the dialog; all its state
     * then comes from the arguments read in onCreate.
     */
    public FavoriteCustomDialog() {
    }

    /**
     * Builds the full form: the type spinner and subcomponents are used, and isCreate picks add or
     * edit.
     */
    public FavoriteCustomDialog(Context context,
                                FavoriteMeter favoriteMeter,
                                boolean isCreate){

        this.context = context;
        this.meter = favoriteMeter;
        this.create = isCreate;
        // Kept in the arguments too, so that a fragment the system recreates gets them back in onCreate.
        Bundle arguments = new Bundle();
        arguments.putSerializable("meter", favoriteMeter);
        arguments.putBoolean("create", isCreate);
        setArguments(arguments);
    }

    /**
     * Builds the short form, which always adds a new favorite.
     */
    public FavoriteCustomDialog(Context context,
                                FavoriteMeter favoriteMeter){

        this.context = context;
        this.meter = favoriteMeter;
        this.create = true;
        isTheShortForm = true;
        // Kept in the arguments too, so that a fragment the system recreates gets them back in onCreate.
        Bundle arguments = new Bundle();
        arguments.putSerializable("meter", favoriteMeter);
        arguments.putBoolean("create", true);
        arguments.putBoolean("isTheShortForm", true);
        setArguments(arguments);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null)
            return;

        // Sets the width to 400 density-independent pixels converted to device pixels, for example
        // 800 px at a density of 2.0; the height wraps the content.
        int dialogWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400, getResources().getDisplayMetrics());
        getDialog().getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view field is bound before this method returns, so the click and touch listeners
        // set during binding are in place when the view first appears.
        viewContainer = inflater.inflate(R.layout.favorite_custom_dialog_layout, container);
        initXmlComponents();
        return viewContainer;
    }

    /**
     * findMeterTypes starts inside bindGenericXmlComponents, before the subcomponents exist; its
     * success listener later calls hideAllLayoutComponents on them, so it relies on the response
     * arriving after bindSpecificXmlComponents has run.
     */
    private void initXmlComponents(){
        bindGenericXmlComponents();
        if(!this.isTheShortForm){
            bindSpecificXmlComponents();
        }
    }
    private void bindGenericXmlComponents(){
        this.spinnerTypesChooser = this.viewContainer.findViewById(R.id.spinnerTypesChooser);
        this.editTextDescription = this.viewContainer.findViewById(R.id.editTextDescription);
        this.buttonAdd = this.viewContainer.findViewById(R.id.buttonAdd);
        this.buttonCancel = this.viewContainer.findViewById(R.id.buttonCancel);
        this.imageViewCloseLayout = this.viewContainer.findViewById(R.id.imageViewCloseLayout);
        this.descriptionLayout = this.viewContainer.findViewById(R.id.descriptionLayout);
        this.amountLayout = this.viewContainer.findViewById(R.id.amountLayout);
        this.buttonContainer = this.viewContainer.findViewById(R.id.buttonContainer);
        this.includeAmountLayout = this.viewContainer.findViewById(R.id.includeAmountLayout);
        this.includeAmountCheckbox = this.viewContainer.findViewById(R.id.includeAmountCheckbox);
        this.spinnerTypesChooserLabel = this.viewContainer.findViewById(R.id.spinnerTypesChooserLabel);
        this.spinnerTypesChooserLayout = this.viewContainer.findViewById(R.id.spinnerTypesChooserLayout);
        // The amount field is looked up inside amountLayout, not the root view.
        this.editTextAmount = this.amountLayout.findViewById(R.id.editTextAmount);
        // Formats the amount as it is typed; the full-form validators read its formatted text, not
        // the raw field, into the meter's amount.
        etTransferAmountListener = new EditTextFormatterListener(editTextAmount,EditTextFormatterListener.TYPE_AMOUNT);
        etTransferAmountListener.startListener();

        initComponentsValues();
    }
    /**
     * Each subcomponent gets the parent fragment manager, the shared SpiceManager, the activity
     * and the current meter, which lets edit mode prefill them.
     */
    private void bindSpecificXmlComponents(){
        FragmentManager fragmentManager = getParentFragmentManager();
        this.servicePaymentComponent = new ServicePaymentComponent(fragmentManager, this.spiceManager, getActivity(), this.meter);
        this.tvServicePaymentComponent = new TVServicePaymentComponent(fragmentManager, this.spiceManager, getActivity(), this.meter);
        this.prepaidCardComponent = new PrepaidCardComponent(fragmentManager, this.spiceManager, getActivity(), this.meter);
        this.voucherPurchaseComponent = new VoucherPurchaseComponent(fragmentManager, this.spiceManager, getActivity(), this.meter);
        this.mobileTransferComponent = new MobileTransferComponent(fragmentManager, this.spiceManager, getActivity(), this.meter);

        LinearLayout componentsLayout = this.viewContainer.findViewById(R.id.componentsLayout);
        // Only when the layout has a componentsLayout are the subcomponents attached; each one
        // starts hidden until a type is selected.
        if(componentsLayout != null){
            this.servicePaymentComponent.setVisibility(View.GONE);
            componentsLayout.addView(this.servicePaymentComponent);

            this.tvServicePaymentComponent.setVisibility(View.GONE);
            componentsLayout.addView(this.tvServicePaymentComponent);

            this.prepaidCardComponent.setVisibility(View.GONE);
            componentsLayout.addView(this.prepaidCardComponent);

            this.voucherPurchaseComponent.setVisibility(View.GONE);
            componentsLayout.addView(this.voucherPurchaseComponent);

            this.mobileTransferComponent.setVisibility(View.GONE);
            componentsLayout.addView(this.mobileTransferComponent);
        }
    }
    private void initComponentsValues(){
        // The short form hides the amount field and the type chooser, showing only the
        // description, the include-amount checkbox and the buttons.
        if(this.isTheShortForm){
            this.amountLayout.setVisibility(View.GONE);
            this.spinnerTypesChooserLabel.setVisibility(View.GONE);
            this.spinnerTypesChooserLayout.setVisibility(View.GONE);
            this.descriptionLayout.setVisibility(View.VISIBLE);
            this.buttonContainer.setVisibility(View.VISIBLE);
            this.includeAmountLayout.setVisibility(View.VISIBLE);
        }else{
            // Asynchronous: the spinner stays empty until FindMeterTypesListener fills it.
            findMeterTypes();
        }
        // Edit mode relabels the add button and prefills from the meter; the amount is copied only
        // when the amount field's own visibility flag is VISIBLE and the stored amount is
        // non-null.
        if(!create){
            this.buttonAdd.setText(getString(R.string.edition));
            this.editTextDescription.setText(meter.getDescription());
            FavoriteMeterData data = meter.getData();
            if(this.editTextAmount.getVisibility() == View.VISIBLE && data != null && data.getAmount() != null){
                this.editTextAmount.setText(data.getAmount());
            }
            // The type cannot change during an edit; initEditFields selects it in code once the
            // types arrive.
            this.spinnerTypesChooser.setEnabled(false);
        }
        this.buttonCancel.setOnClickListener(view -> dismiss());
        this.imageViewCloseLayout.setOnClickListener(view -> dismiss());
        this.buttonAdd.setOnClickListener(view -> buttonAddEditAction());

        Activity activity = getActivity();
        LinearLayout dialogContainer = this.viewContainer.findViewById(R.id.dialogContainer);
        // Tapping the dialog background hides the keyboard; returning false lets the touch carry
        // on to the views underneath.
        dialogContainer.setOnTouchListener((v, event) -> {
            if(activity != null){
                hideKeyBoard(activity);
            }
            return false;
        });
    }

    private EditTextFormatterListener etTransferAmountListener;
    /**
     * Validates the input and, when it passes, saves the meter. A description shorter than 3
     * characters, such as "ab" (length 2), is rejected in both forms. In the short form the meter
     * must already carry data, because an unchecked include-amount box clears its amount before
     * posting.
     */
    private void buttonAddEditAction(){
        boolean workflowResult = true;
        ArrayList<String> errorList = new ArrayList<>();

        String description = this.editTextDescription.getText().toString();
        if(this.isTheShortForm){

            if(description.isEmpty() || description.length() < 3) {
                errorList.add(getString(R.string.error_invalid_size_description));
            }
            if(errorList.isEmpty()){
                meter.setDescription(description);
                if(!includeAmountCheckbox.isChecked()){
                    FavoriteMeterData data = meter.getData();
                    data.setAmount(null);
                    meter.setData(data);
                }
                invokeSaveFavorite(parseFavoriteMeter(meter));
            }else{
                dialogAlert(errorList);
            }

        }else{
            // In the full form, the validator for the selected type sets workflowResult, and it
            // stays true when no type matches; the description is checked afterwards in either
            // case.
            if(this.selectedMeterType.getId().equals(TransactionCode.SERVICE_PAYMENT)){
                workflowResult = validateServicePayment();
            }
            if(this.selectedMeterType.getId().equals(TransactionCode.SERVICE_PAYMENT_TV)){
                workflowResult = validateTvServicePayment();
            }
            if(this.selectedMeterType.getId().equals(TransactionCode.PREPAID_CARD_CHARGING) ||
                    this.selectedMeterType.getId().equals(TransactionCode.PREPAID_CARD_CHARGING_NIB)){
                workflowResult = validaPrepaidCardCharging();
            }
            if(this.selectedMeterType.getId().equals(TransactionCode.MOBILE_VOUCHER_PURCHASE)){
                workflowResult = validateVoucherPurchase();
            }
            if(this.selectedMeterType.getId().equals(TransactionCode.MOBILE_TRANSFER_MPESA) ||
                    this.selectedMeterType.getId().equals(TransactionCode.MOBILE_TRANSFER_TCML)||
                    this.selectedMeterType.getId().equals(TransactionCode.MOBILE_TRANSFER_EMOLA)){
                workflowResult = validateMobileTransfer();
            }
            if(description.isEmpty() || description.length() < 3) {
                workflowResult = false;
                errorList.add(getString(R.string.error_invalid_size_description));
            }

            // The error dialog lists only the description error collected here; a failed type
            // validation alone leaves errorList empty, and this method then shows nothing.
            if(workflowResult){
                meter.setDescription(description);
                // The stored type comes from the spinner selection, whereas the short form keeps
                // whatever type the meter came with.
                meter.setType(this.selectedMeterType.getId());
                invokeSaveFavorite(parseFavoriteMeter(meter));
            }
            else if(!errorList.isEmpty()){
                dialogAlert(errorList);
            }
        }
    }

    private void dialogAlert(ArrayList<String> errorList){
        // Requires context to be an AppCompatActivity, because of the cast.
        DynamicErrorDialogFragment dialog = new DynamicErrorDialogFragment(getResources().getString(R.string.error), errorList, (AppCompatActivity) context);
        dialog.show();
    }

    /**
     * Each validator asks its subcomponent to build a meter, checks it with that subcomponent, and
     * only on success replaces this.meter. Mobile transfer, prepaid card and service payment also
     * copy in the formatted amount, matching the types for which enableGenericComponents shows the
     * amount field.
     */
    private boolean validateMobileTransfer(){
        FavoriteMeter validateMeter = this.mobileTransferComponent.getRequestData();
        FavoriteMeterData data = validateMeter.getData();
        data.setAmount(this.etTransferAmountListener.getFormattedText());
        validateMeter.setData(data);
        if(this.mobileTransferComponent.validateFields(validateMeter)){
            this.meter = validateMeter;
            return  true;
        }
        return  false;
    }
    /**
     * Voucher purchase takes no amount from the generic field; its spinner branch never shows
     * amountLayout.
     */
    private boolean validateVoucherPurchase(){
        FavoriteMeter validateMeter = this.voucherPurchaseComponent.getRequestData();
        if(this.voucherPurchaseComponent.validateFields(validateMeter)){
            this.meter = validateMeter;
            return  true;
        }
        return  false;
    }
    private boolean validaPrepaidCardCharging(){
        FavoriteMeter validateMeter = this.prepaidCardComponent.getRequestData();
        validateMeter.getData().setAmount(this.etTransferAmountListener.getFormattedText());
        if(this.prepaidCardComponent.validateFields(validateMeter)){
            this.meter = validateMeter;
            return  true;
        }
        return  false;
    }
    private boolean validateServicePayment(){
        FavoriteMeter validateMeter = this.servicePaymentComponent.getRequestData();
        validateMeter.getData().setAmount(this.etTransferAmountListener.getFormattedText());
        if(this.servicePaymentComponent.validateFields(validateMeter)){
            this.meter = validateMeter;
            return  true;
        }
        return  false;
    }

    /**
     * TV payment likewise takes no amount from the generic field, matching its spinner branch,
     * which leaves amountLayout hidden.
     */
    private boolean validateTvServicePayment(){
        FavoriteMeter validateMeter = this.tvServicePaymentComponent.getRequestData();
        if(this.tvServicePaymentComponent.validateFields(validateMeter)){
            this.meter = validateMeter;
            return  true;
        }
        return  false;
    }

    /**
     * Copies the id, type, description and data into the request body; edit mode relies on the id
     * to identify the favorite.
     */
    private FavoriteMeterRequest parseFavoriteMeter(FavoriteMeter data){
        FavoriteMeterRequest request = new FavoriteMeterRequest();
        request.setId(data.getId());
        request.setType(data.getType());
        request.setDescription(data.getDescription());
        request.setData(data.getData());
        return request;
    }
    /**
     * Posts an empty RequestFavoriteTypes to the type-list endpoint; with no retry policy a
     * failure goes straight to the listener.
     */
    private void findMeterTypes(){
        RequestFavoriteTypes request = new RequestFavoriteTypes();
        BasePostSpiceRequest<ResponseFavoriteTypes> spiceRequest = new BasePostSpiceRequest<>(ResponseFavoriteTypes.class,
                request, getParentFragmentManager(), "json/priv/favorite/type/lst");
        spiceRequest.setRetryPolicy(null);
        spiceManager.execute(spiceRequest, new FindMeterTypesListener());
    }
    /**
     * Starts with every section hidden, so fields appear only once a real type is picked.
     */
    private void initSpinnerTypesChooser(List<MeterType> meterTypeList){
        hideAllLayoutComponents();
        spinnerTypesChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // Spinner position 0 is not a type, so positions are shifted down by one: position
                // 3 maps to list index 2, and position 0 gives -1 and changes nothing.
                int typePos = pos - 1;
                if(typePos > -1){
                    // Clears the previous type's views before showing the new one, so switching
                    // types never leaves two subcomponents visible.
                    hideAllLayoutComponents();
                    positionType = typePos;
                    selectedMeterType = meterTypeList.get(typePos);
                    String typeId = selectedMeterType.getId();
                    if(typeId.equals(TransactionCode.SERVICE_PAYMENT)){
                        servicePaymentComponent.enableVisualComponent(TransactionCode.SERVICE_PAYMENT);
                        enableGenericComponents();
                    }
                    if(typeId.equals(TransactionCode.PREPAID_CARD_CHARGING)){
                        prepaidCardComponent.enableVisualComponent(TransactionCode.PREPAID_CARD_CHARGING);
                        enableGenericComponents();
                    }
                    if(typeId.equals(TransactionCode.PREPAID_CARD_CHARGING_NIB)){
                        prepaidCardComponent.enableVisualComponent(TransactionCode.PREPAID_CARD_CHARGING_NIB);
                        enableGenericComponents();
                    }
                    // TV payment and voucher purchase show the description and buttons but not the
                    // amount field, because their validators take no generic amount.
                    if(typeId.equals(TransactionCode.SERVICE_PAYMENT_TV)){
                        tvServicePaymentComponent.enableVisualComponent(TransactionCode.SERVICE_PAYMENT_TV);
                        descriptionLayout.setVisibility(View.VISIBLE);
                        buttonContainer.setVisibility(View.VISIBLE);
                    }
                    if(typeId.equals(TransactionCode.MOBILE_VOUCHER_PURCHASE)){
                        voucherPurchaseComponent.enableVisualComponent(TransactionCode.MOBILE_VOUCHER_PURCHASE);
                        descriptionLayout.setVisibility(View.VISIBLE);
                        buttonContainer.setVisibility(View.VISIBLE);
                    }
                    // All three mobile transfer codes share one component, which is told the exact
                    // code so it can set itself up for that operator.
                    if(typeId.equals(TransactionCode.MOBILE_TRANSFER_TCML) ||
                            typeId.equals(TransactionCode.MOBILE_TRANSFER_EMOLA) ||
                            typeId.equals(TransactionCode.MOBILE_TRANSFER_MPESA)){
                        mobileTransferComponent.enableVisualComponent(typeId);
                        enableGenericComponents();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        //Caso se trata de uma edição o recurso componentsLayout deve carregar os valores correspondentes ao meter
        if(!create && meter != null){
            initEditFields();
        }
    }
    /**
     * Matches adapter item i against the meter's type and selects spinner position i + 1, the same
     * offset the selection listener removes: a match at i = 2 selects position 3, which maps back
     * to list index 2 and shows that type's component. If nothing matches, no type is selected.
     */
    private void initEditFields(){
        SpinnerAdapter adapter = spinnerTypesChooser.getAdapter();
        int size = adapter.getCount() - 1;
        for(int i = 0; i < size; i++){
            MeterType mt = (MeterType) adapter.getItem(i);
            if(mt != null && mt.getId() != null && mt.getId().equals(this.meter.getType())){
                this.spinnerTypesChooser.setSelection(i + 1);
                return;
            }
        }
    }
    /**
     * Shows the amount, description and buttons for the types whose validators read the amount
     * field.
     */
    private void enableGenericComponents(){
        amountLayout.setVisibility(View.VISIBLE);
        descriptionLayout.setVisibility(View.VISIBLE);
        buttonContainer.setVisibility(View.VISIBLE);
    }
    /**
     * The create flag picks the add or edit endpoint; with no retry policy a failed save is
     * reported once through the listener.
     */
    private void invokeSaveFavorite(FavoriteMeterRequest meter){
        String servicePath = "json/priv/favorite/add";
        if(!create){
            servicePath = "json/priv/favorite/edit";
        }
        BasePostSpiceRequest<FavoriteMeterResponse> spiceRequest = new BasePostSpiceRequest<>(FavoriteMeterResponse.class,
                meter, null, servicePath);
        spiceRequest.setRetryPolicy(null);
        spiceManager.execute(spiceRequest, new SaveFavoriteRequestListener());
    }

    /**
     * Stores the latest progress update so that, on success, it can hand that progress to
     * LoadingFragmentHandler along with this dialog.
     */
    private class SaveFavoriteRequestListener implements RequestProgressListener, RequestListener<FavoriteMeterResponse> {
        private RequestProgress requestProgress;

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // On failure the server error is passed to ErrorHandler with a generic no-server
            // message, and the dialog stays open so the user can try again.
            ErrorHandler.handlePrivateError(context.getString(R.string.no_server),getActivity(), spiceException);
        }

        @Override
        public void onRequestSuccess(FavoriteMeterResponse favoriteMeterResponse) {
            String message = context.getString(R.string.added_favorite_success_message);
            if(!create){
                message = context.getString(R.string.edited_favorite_success_message);
            }
            // The success message is shown first, then the loading state is handled, the list is
            // refreshed and the dialog is dismissed.
            ErrorHandler.dialogMessage(getString(R.string.success), message,  getActivity());
            LoadingFragmentHandler.handleProgress(this.requestProgress, FavoriteCustomDialog.this);
            if(positionType >= 0 && listInterface  != null){
                listInterface.resetList(positionType);
            }
            dismiss();
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            // Only PENDING updates are forwarded at once, but every update is stored for use on
            // success.
            if(requestProgress.getStatus() == RequestStatus.PENDING){
                LoadingFragmentHandler.handleProgress(requestProgress, FavoriteCustomDialog.this);
            }
            this.requestProgress = requestProgress;
        }
    }
    /**
     * Fills the spinner from the fetched types; a null response or a null type list leaves it
     * empty without an error, while a request failure shows a generic error dialog.
     */
    private class FindMeterTypesListener implements RequestListener<ResponseFavoriteTypes> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            showError(getString(R.string.error), getString(R.string.update_data_default_error));
        }

        @Override
        public void onRequestSuccess(ResponseFavoriteTypes responseFavoriteTypes) {
            if(responseFavoriteTypes != null && responseFavoriteTypes.getTypes() != null){
                ManageMeterTypeAdapter adapter = new ManageMeterTypeAdapter(context,
                        R.layout.row_spinner_meter_type,
                        responseFavoriteTypes.getTypes(), true);
                spinnerTypesChooser.setAdapter(adapter);
                // The adapter is set before the listener is wired, so initEditFields can read the
                // adapter's items when it runs.
                initSpinnerTypesChooser(responseFavoriteTypes.getTypes());
            }
        }
    }
    private void showError(String title, String message) {
        CustomDialogFragment customDialogFragment = new CustomDialogFragment(title, message);
        // The title doubles as the fragment tag.
        customDialogFragment.show(Objects.requireNonNull(getParentFragmentManager()), title);
    }

    /**
     * Hides the five subcomponents and the generic amount, description, button and checkbox
     * sections; it needs the subcomponents to exist, so it runs only in the full form.
     */
    private void hideAllLayoutComponents(){
        this.servicePaymentComponent.setVisibility(View.GONE);
        this.tvServicePaymentComponent.setVisibility(View.GONE);
        this.prepaidCardComponent.setVisibility(View.GONE);
        this.voucherPurchaseComponent.setVisibility(View.GONE);
        this.mobileTransferComponent.setVisibility(View.GONE);
        this.amountLayout.setVisibility(View.GONE);
        this.descriptionLayout.setVisibility(View.GONE);
        this.buttonContainer.setVisibility(View.GONE);
        this.includeAmountLayout.setVisibility(View.GONE);
    }

    /**
     * Must be set before a save completes for the list refresh to happen.
     */
    public void setListInterface(ListInterfaceAdapter listInterface) {
        this.listInterface = listInterface;
    }

    /**
     * Uses the dialog root's window token; before the view exists it falls back to a new,
     * unattached View.
     */
    public void hideKeyBoard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = viewContainer;
        if (v == null) {
            v = new View(activity);
        }

        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
