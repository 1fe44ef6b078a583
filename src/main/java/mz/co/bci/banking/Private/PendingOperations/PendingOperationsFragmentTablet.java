package mz.co.bci.banking.Private.PendingOperations;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import mz.co.bci.R;
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Adapters.GroupSpinnerAdapter;
import mz.co.bci.components.Adapters.OperationAuthorizationsAdapter;
import mz.co.bci.components.Adapters.PendingOperationsEndlessAdapter;
import mz.co.bci.components.CustomDialogFragment;
import mz.co.bci.components.CustomDialogMultiChoiceFragment;
import mz.co.bci.components.Object.Server;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.db.PersistentData;
import mz.co.bci.jsonparser.Objects.FilledCredential;
import mz.co.bci.jsonparser.Objects.OperationDetail;
import mz.co.bci.jsonparser.Objects.OperationDetailAuthorizers;
import mz.co.bci.jsonparser.Objects.PendingOperation;
import mz.co.bci.jsonparser.Objects.TransactionType;
import mz.co.bci.jsonparser.RequestObjects.RequestOperationDetail;
import mz.co.bci.jsonparser.RequestObjects.RequestPendingOperationTreatment;
import mz.co.bci.jsonparser.RequestObjects.RequestPendingOperationsList;
import mz.co.bci.jsonparser.RequestObjects.RequestTransactionTypesList;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationProof;
import mz.co.bci.jsonparser.Responseobjs.ResponsePendingOperationTreatment;
import mz.co.bci.jsonparser.Responseobjs.ResponsePendingOperationsList;
import mz.co.bci.jsonparser.Responseobjs.ResponseTransactionsTypesList;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.GetPdfSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.EmptyViewHelper;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PinMenu;
import mz.co.bci.widget.EndlessListView;

import net.simonvt.datepicker.DatePickerDialogFragment;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements the date picker click callback so that a confirmed date becomes a request string, and
 * the endless list callback so that reaching the end of the list fetches the next page. Subclasses
 * supply onSimulateComplete, the step that follows a successful approval simulation.
 */
public abstract class PendingOperationsFragmentTablet extends Fragment implements DatePickerDialogFragment.OnDatePickerClickInterface, EndlessListView.EndlessListener {
    protected final String TAG = "PngOpFrag";
    /**
     * Both tags are used as the fragment manager tag and are also handed to
     * DatePickerDialogFragment, which passes the tag back to onDatePickerClick so that method can
     * tell which of the two dates was confirmed.
     */
    protected final String FRAGMENT_START_DATE_TAG = "fragmentStartDate";
    protected final String FRAGMENT_END_DATE_TAG = "fragmentEndDate";
    /**
     * Treatment types sent to the server and kept in requestTreatmentOperType.
     * executePendingOperationTreatment compares the type with the literals "A" and "C" directly,
     * so these values and those literals must stay equal.
     */
    protected final static String CANCEL= "C";
    protected final static String APPROVE= "A";
    /**
     * Spinner positions: formatGroupChooser selects HISTORY when requestListOperType is "H" and
     * PENDING otherwise, and its listener maps positions 0 and 1 back to "P" and "H".
     */
    protected final static int PENDING= 0;
    protected final static int HISTORY = 1;
    /**
     * Transaction codes that formatExtraFields matches case-insensitively to pick a detail panel.
     * PAGS and PGS2 share one panel. The exec request also compares the detail's code with "PTFI"
     * and "PTFO", case-sensitively, to decide whether debitAccount is sent.
     */
    protected final static String PAGS = "PAGS";
    protected final static String PGS2 = "PGS2";
    protected final static String PTFI = "PTFI";
    protected final static String PTFO = "PTFO";
    protected final static String TFCD = "TFCD";

    /**
     * Host activity, cast in onCreateView, so a host of any other type makes that cast throw. It
     * is later passed to PinMenu.
     */
    protected Private2Activity fa;
    /**
     * Toggled by both the options menu item and the filters button, and hidden after each search.
     */
    protected LinearLayout filtersMainLayout;
    /**
     * Kept as a field so that the confirm listener of the cancel-result dialog can dismiss the
     * same instance.
     */
    protected CustomDialogFragment dialog;
    /**
     * Created only in formatPendingOperationButtons when the required credential type is "1". The
     * exec request reads the PIN from it, or sends null when it is absent.
     */
    protected PinMenu pinMenu;

    //Filter items
    protected LinearLayout ll;
    /**
     * Looked up again on every resume, so it always refers to the view currently in the activity.
     */
    protected ImageView buttonFilters;
    protected Spinner spinnerFilterGroup;

    /**
     * Picker state for the start date. The month is zero-based as in Calendar.MONTH, which is why
     * the listener logs monthOfYear + 1. formatDatePickers sets these to today.
     */
    protected int mYearStart, mMonthStart, mDayStart;
    protected Button buttonSelectedStartDate;
    protected int mYearEnd, mMonthEnd, mDayEnd;
    protected Button buttonSelectedEndDate;

    /**
     * Only stores the picked values. The request date string and the button label are produced
     * later in onDatePickerClick, so a picked date has no effect on requests until that callback
     * runs. For example, a month value of 2 is stored as 2 and logged as 3.
     */
    protected DatePickerDialogFragment.OnDateSetListener mDateSetListenerStartDate = new DatePickerDialogFragment.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYearStart = year;
            mMonthStart = monthOfYear;
            mDayStart = dayOfMonth;
            Log.d(TAG,"Selected start date: " + year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
        }
    };
    /**
     * Same as the start listener but for the end date. requestEndDate stays unchanged until
     * onDatePickerClick runs with the end tag.
     */
    protected DatePickerDialogFragment.OnDateSetListener mDateSetListenerEndDate = new DatePickerDialogFragment.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYearEnd = year;
            mMonthEnd = monthOfYear;
            mDayEnd = dayOfMonth;
            Log.d(TAG,"Selected end date: " + year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
        }
    };

    //Fragment Items
    protected View fragmentView;
    /**
     * Found in the activity on each resume. Whether its adapter is null decides whether
     * onActivityCrtd and the type list callback request a first page.
     */
    protected EndlessListView listview;
    /**
     * Shown through EmptyViewHelper only when a list response is empty and no rows exist yet.
     */
    protected View noTransactionsView;
    /**
     * Made visible whenever no detail can be shown: an empty list, a failed detail request or an
     * error response. formatFields hides it again once a detail is filled.
     */
    protected View hideDetails;
    /**
     * Three panes share the detail area. The back button returns from the authorizations pane to
     * the detail pane and is visible only while the authorizations pane is.
     */
    protected  View layoutOperationDetail;
    protected  View layoutOperationAuthorizations;
    protected ListView authorizationsListview;
    protected View buttonBack;
    protected View layoutOperationConfirm;
    /**
     * Type-specific detail panels. Each formatFields* method and the fallback branch of
     * formatExtraFields leave at most one of them visible.
     */
    protected View layoutPGS2;
    protected View layoutPTFI;
    protected View layoutPTFO;
    protected View layoutTFCD;

    //End Fragment Items

    //List items
    protected List<PendingOperation> operList;
    protected PendingOperationsEndlessAdapter listviewAdapter;
    /**
     * Refreshed from responseTransactionsTypesList on every list response. transReq2LevelPwd
     * iterates it, so it must be set by a list response before any treatment is started.
     */
    protected ArrayList<TransactionType> trxList;
    /**
     * Treatment response whose required credential decides whether the PIN layout is shown in
     * confirmation mode. It is passed to the exec request when confirm is pressed.
     */
    protected ResponsePendingOperationTreatment responseTreatment;
    /**
     * Either read from PersistentData in onActivityCrtd or set when the type list request
     * completes. formatFields iterates its list to find names and proof availability.
     */
    protected ResponseTransactionsTypesList responseTransactionsTypesList;
    /**
     * Last successful detail response, later handed to onSimulateComplete after an approval
     * simulation.
     */
    protected ResponseOperationDetail response;
    /**
     * Set in getOperationDetail before the detail arrives, so the record number, proof request and
     * treatment requests all use the operation whose detail was requested last.
     */
    protected String logId;
    /**
     * When true, formatPendingOperationButtons hides Authorize and Cancel and shows the confirm
     * button and, when needed, the PIN layout. The spinner, a search and a failed treatment set it
     * back to false.
     */
    protected boolean isConfirmation;
    /**
     * Snapshot taken when a treatment starts. An approval simulation reaches onSimulateComplete
     * only when it is false.
     */
    protected boolean transReq2LevelPwd;
    /**
     * Type of the treatment in flight, compared with APPROVE and CANCEL when the response arrives.
     */
    protected String requestTreatmentOperType;
    /**
     * Null means no bound on that side. onDatePickerClick sets the value and the remove buttons
     * clear it.
     */
    protected String requestStartDate = null;
    protected String requestEndDate = null;
    /**
     * "P" or "H", sent with each list request. It also decides whether the pending buttons or the
     * proof button can appear in the detail.
     */
    protected String requestListOperType = "P";
    /**
     * Null requests the first page. After a list response it holds the server's key for the next
     * page, and loadData fetches more only while it is non-null.
     */
    protected String pageKey = null;

  /**
     * An instance of the Spice Manager service
     */
    protected SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);

    /**
     * The listeners added here reattach to list or type requests of these response classes that
     * are still pending, with no cache key, so a result that arrives after recreation still
     * reaches the current instance. setHasOptionsMenu makes the menu callbacks below run.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG,"OperationsHistoricFragment onCreate");
        // Started with the activity here and stopped in onDestroy, so requests span the fragment's
        // whole life rather than only its view.
        spiceManager.start(getActivity());
        spiceManager.addListenerIfPending(ResponsePendingOperationsList.class, null, new PendingOperationListSpiceRequestListener());
        spiceManager.addListenerIfPending(ResponseTransactionsTypesList.class, null, new TransactionsTypesListSpiceRequestListener());


        setHasOptionsMenu(true);
    }

    /**
     * Caches the host activity and inflates a new layout on every call. attachToRoot is false
     * because the container attaches the returned view itself.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG,"OperationsHistoricFragment onCreateView");

        fa = (Private2Activity) super.getActivity();

        // A View can have only one parent. The previous view is detached before the fresh
        // inflation below.
        if (null != fragmentView) {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (null != parent) {
                parent.removeView(fragmentView);
            }
        }
        try {
            fragmentView = inflater.inflate(R.layout.pending_operations_fragment_layout, container, false);
        } catch (InflateException e) {
            Log.e(TAG, "Could not inflate the pending operations layout", e);
            // The exception is logged and then rethrown, so a layout that cannot be inflated still
            // fails the fragment.
            throw e;
        }

        return fragmentView;
    }

    /**
     * Rebinds all views and listeners on every resume, because they are looked up in the activity
     * and may have been recreated.
     */
    @Override
    public void onResume() {
        super.onResume();
        onActivityCrtd();
    }

    /**
     * Handler for MenuBar (super class)
     * @param menu the Actionbar items
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.d(TAG,"OperationsHistoricFragment onPrepareOptionsMenu");
        menu.findItem(R.id.menu_action_new_message).setVisible(false);
    }

    /**
     * Shows or hides the filters menu on click of display button
     * @param item the menu item
     * @return if returns true it will not send click to other listeners
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Returning true consumes the click. Any other item goes to the superclass.
        if (item.getItemId() == R.id.menu_action_filters) {
            if (filtersMainLayout.getVisibility() == View.VISIBLE) {
                filtersMainLayout.setVisibility(View.GONE);
            } else
                filtersMainLayout.setVisibility(View.VISIBLE);
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    /**
     * Views are taken from the activity hierarchy, not from fragmentView, so the activity layout
     * must already contain them when this runs from onResume. formatItemFilters at the end repeats
     * the group and search setup and adds the date pickers, so the filters are configured even
     * when the try block stops early.
     */
    private void onActivityCrtd(){
        ActionBarTitle.setToolBarTitleAndHamburgerIcon((AppCompatActivity) getActivity(), getResources().getString(R.string.pending_operations_title), null);
        ((LinearLayout)getActivity().findViewById(R.id.filterGroupLayout)).setVisibility(View.VISIBLE);
        filtersMainLayout = getActivity().findViewById(R.id.filtersMainLayout);
        listview = getActivity().findViewById(R.id.listViewPendingOperations);
        listview.setListener(this);
        buttonBack = getActivity().findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutOperationDetail.setVisibility(View.VISIBLE);
                layoutOperationAuthorizations.setVisibility(View.GONE);
                layoutOperationConfirm.setVisibility(View.GONE);
                buttonBack.setVisibility(View.GONE);
            }
        });
        buttonFilters = getActivity().findViewById(R.id.filters_button);
        buttonFilters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filtersMainLayout.getVisibility() == View.VISIBLE) {
                    filtersMainLayout.setVisibility(View.GONE);
                }else{
                    filtersMainLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        try {
            // refresh dos meios de pagamento
            responseTransactionsTypesList = PersistentData.getSingleton().getServer().getResponseTransactionsTypesList();
            formatGroupChooser();
            formatSearchButton();
            // Only a list view without an adapter triggers a first-page request, so a resume over
            // an existing adapter keeps its rows and paging key.
            if (listview.getAdapter() == null)
                getPendingOperationList(pageKey, requestStartDate, requestEndDate);


        } catch (Exception e) {
            getTransactionTypesList();
        }

        layoutOperationDetail = getActivity().findViewById(R.id.main_operation_detail_layout);
        layoutOperationAuthorizations = getActivity().findViewById(R.id.main_authorizations_layout);
        layoutOperationConfirm = getActivity().findViewById(R.id.main_operation_confirm_layout);
        noTransactionsView = getActivity().findViewById(R.id.noTransactionsView);
        hideDetails = getActivity().findViewById(R.id.hideDetails);
        layoutPGS2 = getActivity().findViewById(R.id.layoutPGS2);


        layoutPTFI = getActivity().findViewById(R.id.layoutPTFI);
        layoutPTFO = getActivity().findViewById(R.id.layoutPTFO);
        layoutTFCD  = getActivity().findViewById(R.id.layoutTFCD);
        formatItemFilters();

    }

    /**
     * Order: date pickers first, which resets the picker fields to today, then the group spinner,
     * then the search button.
     */
    protected void formatItemFilters(){
        formatDatePickers();
        formatGroupChooser();
        formatSearchButton();
    }

    /**
     * The listeners capture response, while logId and the isConfirmation branch are read when the
     * listeners or this method run. An approval or cancellation therefore uses the detail's date
     * and code together with the most recently requested logId.
     */
    protected  void formatPendingOperationButtons(final ResponseOperationDetail response){

        LinearLayout historicLayout = fragmentView.findViewById(R.id.buttonOperationHistoricPDF);
        // The proof button is hidden here because this method runs only for the "P" list, where
        // formatFields never shows it.
        historicLayout.setVisibility(View.GONE);

        LinearLayout squareButtonAuthorize = fragmentView.findViewById(R.id.buttonAuthorize);
        if (isConfirmation) {
            squareButtonAuthorize.setVisibility(View.GONE);
        }
        else {
            squareButtonAuthorize.setVisibility(View.VISIBLE);
        }
        // Both square buttons use the same child ids for image and text, so those children are
        // looked up inside each button and not in the whole view.
        ImageView squareButtonAuthorizeImage = squareButtonAuthorize.findViewById(R.id.bottomMenuImage);
        squareButtonAuthorizeImage.setImageResource(R.drawable.ic_confirm);
        TextView squareButtonAuthorizeText = squareButtonAuthorize.findViewById(R.id.bottomMenuText);
        squareButtonAuthorizeText.setText(getResources().getString(R.string.operation_historic_details_authorize));

        squareButtonAuthorize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final CustomDialogMultiChoiceFragment customDialogFragment = new CustomDialogMultiChoiceFragment(
                        getResources().getString(R.string.confirmation),
                        getResources().getString(R.string.pending_operations_approve_confirmation_message) );

                customDialogFragment.setButtonConfirmOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts the first step of the approval, the simulation. Its result comes
                        // back through onRequestPendingOperationTreatmentComplete.
                        executePendingOperationTreatment(response.getDateTime(), logId, APPROVE, response.getTrxCode());
                        customDialogFragment.dismiss();
                    }
                });
                customDialogFragment.show(getParentFragmentManager(),"customDialogFragment");
            }
        });

        LinearLayout squareButtonCancel = fragmentView.findViewById(R.id.buttonCancel);
        if (isConfirmation) {
            squareButtonCancel.setVisibility(View.GONE);
        }
        else {
            squareButtonCancel.setVisibility(View.VISIBLE);
        }
        ImageView squareButtonCancelImage = squareButtonCancel.findViewById(R.id.bottomMenuImage);
        squareButtonCancelImage.setImageResource(R.drawable.ic_cancel);
        TextView squareButtonCancelText = squareButtonCancel.findViewById(R.id.bottomMenuText);
        squareButtonCancelText.setText(getResources().getString(R.string.operation_historic_details_cancel));

        squareButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final CustomDialogMultiChoiceFragment customDialogFragment = new CustomDialogMultiChoiceFragment(
                        getResources().getString(R.string.confirmation),
                        getResources().getString(R.string.pending_operations_cancel_confirmation_message));

                customDialogFragment.setButtonConfirmOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancellation uses the same entry point as approval, with type "C", which
                        // sends it straight to the treatment suffix without a simulation.
                        executePendingOperationTreatment(response.getDateTime(), logId, CANCEL, response.getTrxCode());
                        customDialogFragment.dismiss();
                    }
                });
                customDialogFragment.show(getParentFragmentManager(),"customDialogFragment");
            }
        });

        // The PIN layout becomes visible only when the treatment response asks for credential type
        // "1", and only then is PinMenu built from the credential's value. For any other type the
        // layout keeps its earlier visibility.
        if (isConfirmation){

            LinearLayout pinLayout = fragmentView.findViewById(R.id.pin_confirmation_layout);
            if (null != responseTreatment  && null != responseTreatment.getReqCred() && null != responseTreatment.getReqCred().getType()) {
                if (responseTreatment.getReqCred().getType().equals("1")) {
                    pinLayout.setVisibility(View.VISIBLE);
                    pinMenu = new PinMenu(fa);
                    pinMenu.formatMenu(responseTreatment.getReqCred().getVal());
                }
            }
            Button buttonConfirm = fragmentView.findViewById(R.id.buttonConfirm);
            buttonConfirm.setVisibility(View.VISIBLE);
            buttonConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the stored treatment response and this detail, so the exec request
                    // combines the simulation's operation id with this operation's date and code.
                    executePendingOperationTreatmentExec(responseTreatment, response);
                }
            });
        } else {
            LinearLayout pinLayout = fragmentView.findViewById(R.id.pin_confirmation_layout);
            pinLayout.setVisibility(View.GONE);
            Button buttonConfirm = fragmentView.findViewById(R.id.buttonConfirm);
            buttonConfirm.setVisibility(View.GONE);
        }

    }

    /**
     * Shows both action buttons. formatPendingOperationButtons, called right after it in
     * formatFields, can hide them again in confirmation mode.
     */
    protected void showPendingOperationButtons() {
        LinearLayout squareButtonAuthorize = fragmentView.findViewById(R.id.buttonAuthorize);
        squareButtonAuthorize.setVisibility(View.VISIBLE);

        LinearLayout squareButtonCancel = fragmentView.findViewById(R.id.buttonCancel);
        squareButtonCancel.setVisibility(View.VISIBLE);

    }

    protected void hidePendingOperationButtons() {
        LinearLayout squareButtonAuthorize = fragmentView.findViewById(R.id.buttonAuthorize);
        squareButtonAuthorize.setVisibility(View.GONE);

        LinearLayout squareButtonCancel = fragmentView.findViewById(R.id.buttonCancel);
        squareButtonCancel.setVisibility(View.GONE);

    }

    /**
     * Each date layout holds a label, a button showing the chosen date and a remove button.
     * Opening a picker and removing a set date both clear pageKey. The button labels are reset to
     * the no-date text, which is why the reset paths call this after clearing the request dates.
     */
    protected void formatDatePickers(){

        //From DatePicker
        LinearLayout layoutStartDate = getActivity().findViewById(R.id.filterStartDateLayout);
        TextView titleStartDate = layoutStartDate.findViewById(R.id.textViewLabel);
        titleStartDate.setText(getResources().getString(R.string.account_statements_start_date));

        buttonSelectedStartDate = layoutStartDate.findViewById(R.id.buttonSelectedDate);
        buttonSelectedStartDate.setText(getResources().getString(R.string.no_date_defined));
        buttonSelectedStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageKey = null;
                // The dialog opens at the current picker values and receives this fragment and the
                // tag, so confirming it calls onDatePickerClick with FRAGMENT_START_DATE_TAG.
                DatePickerDialogFragment dialog = new DatePickerDialogFragment(getActivity(), mDateSetListenerStartDate, mYearStart, mMonthStart, mDayStart, PendingOperationsFragmentTablet.this, FRAGMENT_START_DATE_TAG);
                dialog.show(getParentFragmentManager(), FRAGMENT_START_DATE_TAG);
                Log.d(TAG,"Opening datePickerStartDate");
            }
        });

        Button buttonRemoveStartDate = layoutStartDate.findViewById(R.id.imageButtonRemove);
        buttonRemoveStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing only acts when a date is set, so removing again leaves pageKey and the
                // label unchanged.
                if(requestStartDate != null) {
                    requestStartDate = null;
                    buttonSelectedStartDate.setText(getResources().getString(R.string.no_date_defined));
                    pageKey = null;
                }
            }
        });

        LinearLayout layoutEndDate = getActivity().findViewById(R.id.filterEndDateLayout);
        TextView titleEndDate = layoutEndDate.findViewById(R.id.textViewLabel);
        titleEndDate.setText(getResources().getString(R.string.account_statements_end_date));

        buttonSelectedEndDate = layoutEndDate.findViewById(R.id.buttonSelectedDate);
        buttonSelectedEndDate.setText(getResources().getString(R.string.no_date_defined));
        buttonSelectedEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageKey = null;
                DatePickerDialogFragment dialog = new DatePickerDialogFragment(getActivity(), mDateSetListenerEndDate, mYearEnd, mMonthEnd, mDayEnd, PendingOperationsFragmentTablet.this, FRAGMENT_END_DATE_TAG);
                dialog.show(getParentFragmentManager(), FRAGMENT_END_DATE_TAG);
                Log.d(TAG,"Opening datePickerTo");
            }
        });

        Button buttonRemoveEndDate = layoutEndDate.findViewById(R.id.imageButtonRemove);
        buttonRemoveEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (requestEndDate != null) {
                    requestEndDate = null;
                    buttonSelectedEndDate.setText(getResources().getString(R.string.no_date_defined));
                    pageKey = null;
                }
            }
        });


        //Initialize current dates on DatePickers
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        mYearStart = c.get(Calendar.YEAR);
        mMonthStart = c.get(Calendar.MONTH);
        mDayStart = c.get(Calendar.DAY_OF_MONTH);
        // Use the current date as the default date in the picker
        mYearEnd = c.get(Calendar.YEAR);
        mMonthEnd = c.get(Calendar.MONTH);
        mDayEnd = c.get(Calendar.DAY_OF_MONTH);

    }

    /**
     * The labels are created in PENDING, HISTORY order, so the constants are valid spinner
     * positions. Changing the selection only records the list type and leaves confirmation mode.
     * Nothing is reloaded until the search button is pressed.
     */
    protected void formatGroupChooser(){
        spinnerFilterGroup = getActivity().findViewById(R.id.spinnerFilterGroup);

        //Title
        TextView labelGroup = getActivity().findViewById(R.id.textViewGroupLabel);
        labelGroup.setText(getResources().getString(R.string.pending_operations_type));

        //Mount adapter
        String[] type = new String[]{getResources().getString(R.string.pending_operations_pending),  getResources().getString(R.string.pending_operations_history)};
        GroupSpinnerAdapter groupSpinnerAdapter =  new GroupSpinnerAdapter(getActivity(), R.layout.row_spinner_group_chooser, type);
        spinnerFilterGroup.setAdapter(groupSpinnerAdapter);
        // Restores the selection from requestListOperType, so a resume keeps the chosen list type.
        spinnerFilterGroup.setSelection("H".equals(requestListOperType) ? HISTORY : PENDING);

        spinnerFilterGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                isConfirmation = false;
                if (position == 0) {
                    requestListOperType = "P";
                }
                else if (position == 1) {
                    requestListOperType = "H";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The request passes an explicit null page key, and the dates stored in requestStartDate and
     * requestEndDate, so the search fetches the first page under the current filters.
     */
    protected void formatSearchButton(){

        //If button pressed, set filter logic
        Button buttonSearch = getActivity().findViewById(R.id.buttonSearch);
        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A search discards paging and operList so the response builds a new adapter.
                // Dropping the adapter makes the empty-result check see zero rows.
                pageKey = null;
                operList = null;
                isConfirmation =false;
                listviewAdapter = null;
                getPendingOperationList(null, requestStartDate, requestEndDate);
                filtersMainLayout.setVisibility(View.GONE);
            }
        });

    }


    /**
     * Fills the common fields and then the type panel, the proof button, the authorizations and
     * the action buttons. The status must be non-empty because only its first character is
     * formatted. The shown type name starts as the code and is replaced by the name of every type
     * with the same code, so the last match wins.
     */
    protected void formatFields(@NonNull ResponseOperationDetail response, View fragmentLayOutDetails){

        String operationNumber =  response.getOperationId();
        String date = response.getDateTime();
        String user = response.getCreatedBy();
        String transactionType = response.getTrxCode();
        String state = response.getStatus();
        String stateUser = response.getLastChangedBy();
        String stateDate = response.getStatusDate();
        // StringUtils.join gives null for a null list, hence the null check below. For example, a
        // list of "R1" and "R2" becomes "R1, R2", and a null or empty list shows "-".
        String authRules =   StringUtils.join(response.getAuthRulesList(), ", ");

        TextView textViewRecordNumber = fragmentLayOutDetails.findViewById(R.id.textViewRecordNumberValue);
        textViewRecordNumber.setText(logId);

        TextView textViewOperationNumber = fragmentLayOutDetails.findViewById(R.id.textViewOperationNumberValue);
        textViewOperationNumber.setText(operationNumber);

        TextView textViewDate =  fragmentLayOutDetails.findViewById(R.id.textViewDateValue);
        textViewDate.setText(FormatterClass.formatDateTimeToDisplay(date));
        TextView textViewUser =  fragmentLayOutDetails.findViewById(R.id.textViewUserValue);
        textViewUser.setText(user);
        TextView textViewState =  fragmentLayOutDetails.findViewById(R.id.textViewStateValue);

        textViewState.setText(FormatterClass.formatStatusCode(state.charAt(0)));
        TextView textViewStateUser =  fragmentLayOutDetails.findViewById(R.id.textViewStateUserValue);
        textViewStateUser.setText(stateUser);
        TextView textViewStateDate =  fragmentLayOutDetails.findViewById(R.id.textViewStateDateValue);
        textViewStateDate.setText(FormatterClass.formatDateTimeToDisplay(stateDate));


        //Generate Proof Button
        final LinearLayout historicLayout = getActivity().findViewById(R.id.buttonOperationHistoricPDF);
        ImageView historicLayoutImage = historicLayout.findViewById(R.id.bottomMenuImage);
        historicLayoutImage.setImageResource(R.drawable.ic_pdf);
        TextView historicLayoutText = historicLayout.findViewById(R.id.bottomMenuText);
        historicLayoutText.setText(getResources().getString(R.string.transfers_generate_proof));

        String trxDescription = transactionType;
        formatExtraFields(transactionType, response);
        for (TransactionType trxType :responseTransactionsTypesList.getTrxList()) {
            if (trxType.getTrxCode().equals(response.getTrxCode())){
                // The proof button appears only for types that have a proof, and only in the "H"
                // list. When no type matches the code, its visibility stays as it was.
                if (trxType.isHasProof() && requestListOperType.equals("H")) {
                    historicLayout.setVisibility(View.VISIBLE);
                }
                else {
                    historicLayout.setVisibility(View.GONE);
                }
                trxDescription = trxType.getName();
                //Note can break here, but need to check performance and if desc ok
            }
        }
        TextView textViewTransactionType =  fragmentLayOutDetails.findViewById(R.id.textViewTransactionTypeValue);
        textViewTransactionType.setText(trxDescription);

        LinearLayout authLayout = getActivity().findViewById(R.id.layoutAuthorizationsAllowed);
        authLayout.setVisibility(View.VISIBLE);
        TextView textViewAuthorizations =  getActivity().findViewById(R.id.textViewAuthorizationsValue);
        if( null != authRules  && !authRules.isEmpty()) {
            textViewAuthorizations.setText(authRules);
        } else {
            textViewAuthorizations.setText("-");
        }

        // Without an authorization list the show-authorizations button is hidden, so it never
        // opens with the list of an earlier operation.
        if (response.getAuthList()!= null) {
            formatAuthorizationsButton(response.getAuthList(), logId);
        }
        else {
            fragmentView.findViewById(R.id.buttonShowAuthorizations).setVisibility(View.GONE);
        }

        historicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The proof request takes the logId at click time and the operation date formatted
                // for display, in that order.
                getOperationProof(new String[]{logId, FormatterClass.formatDateToDisplay(date)});

            }
        });

        // Only the "P" list shows the approve and cancel actions. Any other value hides them.
        if (requestListOperType.equals("P")) {
            Log.d(TAG,"Show Pending Buttons");
            showPendingOperationButtons();
            formatPendingOperationButtons(response);

        } else {
            Log.d(TAG,"Hide Pending Buttons");
            hidePendingOperationButtons();
        }

        hideDetails.setVisibility(View.GONE);

    }


    /**
     * The adapter is built when the button is clicked, from the list captured here, and the detail
     * pane is swapped for the authorizations pane with the back button shown.
     */
    protected void formatAuthorizationsButton(final List<OperationDetailAuthorizers> authorizersList, final String logId){
        LinearLayout squareButtonShowAuthorizations = fragmentView.findViewById(R.id.buttonShowAuthorizations);
        squareButtonShowAuthorizations.setVisibility(View.VISIBLE);

        ImageView squareButtonShowAuthorizationsImage = squareButtonShowAuthorizations.findViewById(R.id.bottomMenuImage);
        squareButtonShowAuthorizationsImage.setImageResource(R.drawable.ic_seeauthorizations);

        TextView squareButtonShowAuthorizationsText = squareButtonShowAuthorizations.findViewById(R.id.bottomMenuText);
        squareButtonShowAuthorizationsText.setText(getResources().getString(R.string.operation_historic_details_show_authorizations));

        squareButtonShowAuthorizations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authorizationsListview = getActivity().findViewById(R.id.listViewAuthorizations);
                OperationAuthorizationsAdapter adapter = new OperationAuthorizationsAdapter(getActivity(), authorizersList);
                authorizationsListview.setAdapter(adapter);
                layoutOperationDetail.setVisibility(View.GONE);
                layoutOperationAuthorizations.setVisibility(View.VISIBLE);
                buttonBack.setVisibility(View.VISIBLE);

            }
        });

    }

    /**
     *  FORMAT EXTRA FIELDS DEPENDANT ON THE TYPE OF OPERATION
     */

    protected void formatExtraFields(String trxDescription, ResponseOperationDetail responseOperation){
        if (trxDescription.equalsIgnoreCase(PGS2) || trxDescription.equalsIgnoreCase(PAGS)){
            formatFieldsPGS2(responseOperation.getOtherFields());
        }
        else if (trxDescription.equalsIgnoreCase(PTFI)){
            formatFieldsPTFI(responseOperation.getOtherFields());
        }
        else if (trxDescription.equalsIgnoreCase(PTFO)){
            formatFieldsPTFO(responseOperation.getOtherFields());
        }
        else if (trxDescription.equalsIgnoreCase(TFCD)){
            formatFieldsTFCD(responseOperation.getOtherFields());
        }
        else {
            layoutPGS2.setVisibility(View.GONE);
            layoutPTFI.setVisibility(View.GONE);
            layoutPTFO.setVisibility(View.GONE);
            layoutTFCD.setVisibility(View.GONE);
        }

    }




    /**
     * Every row is made visible first and then hidden when its value is empty. The panels are
     * reused across operations, so without the first step a row hidden for one operation would
     * stay hidden for the next. Account and reference are grouped in threes before display.
     */
    protected void formatFieldsPGS2(OperationDetail op){

        layoutPGS2.setVisibility(View.VISIBLE);
        layoutPTFI.setVisibility(View.GONE);
        layoutPTFO.setVisibility(View.GONE);
        layoutTFCD.setVisibility(View.GONE);

        String contaDebitar = op.getContaDebitar();
        String entidade = op.getEntidade();
        String referencia = op.getReferencia();
        BigDecimal valor = op.getValor();
        String moeda = op.getMoeda();

        View layoutDebitAccount = layoutPGS2.findViewById(R.id.layoutDebitAccount);
        layoutDebitAccount.setVisibility(View.VISIBLE);
        TextView textViewDebitAccountValue = layoutPGS2.findViewById(R.id.textViewDebitAccountValue);
        if (contaDebitar != null && contaDebitar.length() > 0)
            textViewDebitAccountValue.setText(FormatterClass.formatNumberToGroupBy3(contaDebitar));
        else
            layoutDebitAccount.setVisibility(View.GONE);

        View layoutEntity = layoutPGS2.findViewById(R.id.layoutEntity);
        layoutEntity.setVisibility(View.VISIBLE);
        TextView textViewEntityValue = layoutPGS2.findViewById(R.id.textViewEntityValue);
        if (entidade != null && entidade.length() > 0)
            textViewEntityValue.setText(entidade);
        else
            layoutEntity.setVisibility(View.GONE);

        View layoutReference = layoutPGS2.findViewById(R.id.layoutReference);
        layoutReference.setVisibility(View.VISIBLE);
        TextView textViewReferenceValue = layoutPGS2.findViewById(R.id.textViewReferenceValue);
        if (referencia != null && referencia.length() > 0)
            textViewReferenceValue.setText(FormatterClass.formatNumberToGroupBy3(referencia));
        else
            layoutReference.setVisibility(View.GONE);

        View layoutValue = layoutPGS2.findViewById(R.id.layoutValue);
        layoutValue.setVisibility(View.VISIBLE);
        TextView textViewTransferValueValue = layoutPGS2.findViewById(R.id.textViewTransferValueValue);
        TextView textViewTransferValueCurrency = layoutPGS2.findViewById(R.id.textViewTransferValueCurrency);
        // Amount and currency share one row, which is shown only when the amount is non-null. The
        // currency text is set as received, even when null.
        if (valor != null) {
            textViewTransferValueValue.setText(FormatterClass.formatNumberToDisplay(valor));
            textViewTransferValueCurrency.setText(moeda);
        }
        else
            layoutValue.setVisibility(View.GONE);



    }


    /**
     * Besides filling the panel, the debit account is stored in the debitAccount field because the
     * exec request for PTFI sends it.
     */
    protected void formatFieldsPTFI(OperationDetail op){
        layoutPGS2.setVisibility(View.GONE);
        layoutPTFI.setVisibility(View.VISIBLE);
        layoutPTFO.setVisibility(View.GONE);
        layoutTFCD.setVisibility(View.GONE);

        // Format Fields for PTFI
        debitAccount = op.getContaDebitar();
        String creditAccount = op.getContaCreditar();
        String creditAccountHolder = op.getNomeTitular1();
        String debitDescription = op.getDescricao();
        String transferType = op.getTipoTransf();
        String transferDate = op.getDataTransf();
        String dueDate = op.getDataVencimento();
        String periodicity = op.getPeriod();
        String owensEmail = op.getEmail();
        BigDecimal transferValue = op.getValor();
        String transferValueCurrency = op.getMoeda();

        View layoutDebitAccount = layoutPTFI.findViewById(R.id.layoutDebitAccount);
        layoutDebitAccount.setVisibility(View.VISIBLE);
        TextView textViewDebitAccountValue = layoutPTFI.findViewById(R.id.textViewDebitAccountValue);
        if (debitAccount != null && debitAccount.length() > 0)
            textViewDebitAccountValue.setText(FormatterClass.formatNumberToGroupBy3(debitAccount));
        else
            layoutDebitAccount.setVisibility(View.GONE);

        View layoutCreditAccount = layoutPTFI.findViewById(R.id.layoutCreditAccount);
        layoutCreditAccount.setVisibility(View.VISIBLE);
        TextView textViewCreditAccountValue = layoutPTFI.findViewById(R.id.textViewCreditAccountValue);
        if (creditAccount != null && creditAccount.length() > 0)
            textViewCreditAccountValue.setText(FormatterClass.formatNumberToGroupBy3(creditAccount));
        else
            layoutCreditAccount.setVisibility(View.GONE);

        View layoutCreditAccountHolder = layoutPTFI.findViewById(R.id.layoutCreditAccountHolder);
        layoutCreditAccountHolder.setVisibility(View.VISIBLE);
        TextView textViewCreditAccountHolderValue = layoutPTFI.findViewById(R.id.textViewCreditAccountHolderValue);
        if (creditAccountHolder != null && creditAccountHolder.length() > 0)
            textViewCreditAccountHolderValue.setText(creditAccountHolder);
        else
            layoutCreditAccountHolder.setVisibility(View.GONE);

        View layoutValue = layoutPTFI.findViewById(R.id.layoutValue);
        layoutValue.setVisibility(View.VISIBLE);
        TextView textViewTransferValueValue = layoutPTFI.findViewById(R.id.textViewTransferValueValue);
        TextView textViewTransferValueCurrency = layoutPTFI.findViewById(R.id.textViewTransferValueCurrency);
        if (transferValue != null ) {
            textViewTransferValueValue.setText(FormatterClass.formatNumberToDisplay(transferValue));
            textViewTransferValueCurrency.setText(transferValueCurrency);
        }
        else
            layoutValue.setVisibility(View.GONE);

        View layoutDebitDescription = layoutPTFI.findViewById(R.id.layoutDebitDescription);
        layoutDebitDescription.setVisibility(View.VISIBLE);
        TextView textViewDebitDescriptionValue = layoutPTFI.findViewById(R.id.textViewDebitDescriptionValue);
        if (debitDescription != null && debitDescription.length() > 0)
            textViewDebitDescriptionValue.setText(debitDescription);
        else
            layoutDebitDescription.setVisibility(View.GONE);

        View layoutTransferType = layoutPTFI.findViewById(R.id.layoutTransferType);
        layoutTransferType.setVisibility(View.VISIBLE);
        TextView textViewTransferTypeValue = layoutPTFI.findViewById(R.id.textViewTransferTypeValue);
        if (transferType != null && transferType.length() > 0)
            textViewTransferTypeValue.setText(transferType);
        else
            layoutTransferType.setVisibility(View.GONE);

        View layoutTransferDate = layoutPTFI.findViewById(R.id.layoutTransferDate);
        layoutTransferDate.setVisibility(View.VISIBLE);
        TextView textViewTransferDateValue = layoutPTFI.findViewById(R.id.textViewTransferDateValue);
        // Dates go through formatDateToDisplay, while periodicity and transfer type are shown as
        // received.
        if (transferDate != null && transferDate.length() > 0)
            textViewTransferDateValue.setText(FormatterClass.formatDateToDisplay(transferDate));
        else
            layoutTransferDate.setVisibility(View.GONE);


        View layoutDueDate = layoutPTFI.findViewById(R.id.layoutDueDate);
        layoutDueDate.setVisibility(View.VISIBLE);
        TextView textViewDueDateValue = layoutPTFI.findViewById(R.id.textViewDueDateValue);
        if (dueDate != null && dueDate.length() > 0)
            textViewDueDateValue.setText(FormatterClass.formatDateToDisplay(dueDate));
        else
            layoutDueDate.setVisibility(View.GONE);


        View layoutPeriodicity = layoutPTFI.findViewById(R.id.layoutPeriodicity);
        layoutPeriodicity.setVisibility(View.VISIBLE);
        TextView textViewPeriodicityValue = layoutPTFI.findViewById(R.id.textViewPeriodicityValue);
        if (periodicity != null && periodicity.length() > 0)
            textViewPeriodicityValue.setText(periodicity);
        else
            layoutPeriodicity.setVisibility(View.GONE);


        View layoutNotificationEmail = layoutPTFI.findViewById(R.id.layoutNotificationEmail);
        layoutNotificationEmail.setVisibility(View.VISIBLE);
        TextView textViewNotificationEmailValue = layoutPTFI.findViewById(R.id.textViewNotificationEmailValue);
        if (owensEmail != null && owensEmail.length() > 0)
            textViewNotificationEmailValue.setText(owensEmail);
        else
            layoutNotificationEmail.setVisibility(View.GONE);


    }

    /**
     * Same row pattern as PTFI. The destination NIB uses formatNumberToNib instead of the grouping
     * in threes, and debitAccount is stored again for the PTFO exec request.
     */
    protected void formatFieldsPTFO(OperationDetail op){
        layoutPGS2.setVisibility(View.GONE);
        layoutPTFI.setVisibility(View.GONE);
        layoutPTFO.setVisibility(View.VISIBLE);
        layoutTFCD.setVisibility(View.GONE);

        // Stored in the field because the exec request sends it for PTFO.
        debitAccount = op.getContaDebitar();
        String nibAcctBorrower = op.getNibDest();
        String beneName = op.getNomeBenef();
        String descriptionPayer = op.getDescricaoOrd();
        String descriptionPayBenf = op.getDescricaoBenef();
        String transferType = op.getTipoTransf();
        String transferDate = op.getDataTransf();
        String dueDate = op.getDataVencimento();
        String periodicity = op.getPeriod();
        String owensEmail = op.getEmail();
        BigDecimal transferValue = op.getValor();
        String transferValueCurrency = op.getMoeda();

        View layoutDebitAccount = layoutPTFO.findViewById(R.id.layoutDebitAccount);
        layoutDebitAccount.setVisibility(View.VISIBLE);
        TextView textViewDebitAccountValue = layoutPTFO.findViewById(R.id.textViewDebitAccountValue);
        if (debitAccount != null && debitAccount.length() > 0)
            textViewDebitAccountValue.setText(FormatterClass.formatNumberToGroupBy3(debitAccount));
        else
            layoutDebitAccount.setVisibility(View.GONE);


        View layoutDestinationNib = layoutPTFO.findViewById(R.id.layoutDestinationNib);
        layoutDestinationNib.setVisibility(View.VISIBLE);
        TextView textViewDestinationNibValue = layoutPTFO.findViewById(R.id.textViewDestinationNibValue);
        if (nibAcctBorrower != null && nibAcctBorrower.length() > 0)
            textViewDestinationNibValue.setText(FormatterClass.formatNumberToNib(nibAcctBorrower));
        else
            layoutDestinationNib.setVisibility(View.GONE);


        View layoutValue = layoutPTFO.findViewById(R.id.layoutValue);
        layoutValue.setVisibility(View.VISIBLE);
        TextView textViewTransferValueValue = layoutPTFO.findViewById(R.id.textViewTransferValueValue);
        TextView textViewTransferValueCurrency = layoutPTFO.findViewById(R.id.textViewTransferValueCurrency);
        if (transferValue != null ) {
            textViewTransferValueValue.setText(FormatterClass.formatNumberToDisplay(transferValue));
            textViewTransferValueCurrency.setText(transferValueCurrency);
        }
        else
            layoutValue.setVisibility(View.GONE);


        View layoutBeneficiaryName = layoutPTFO.findViewById(R.id.layoutBeneficiaryName);
        layoutBeneficiaryName.setVisibility(View.VISIBLE);
        TextView textViewBeneficiaryNameValue = layoutPTFO.findViewById(R.id.textViewBeneficiaryNameValue);
        if (beneName != null && beneName.length() > 0)
            textViewBeneficiaryNameValue.setText(beneName);
        else
            layoutBeneficiaryName.setVisibility(View.GONE);

        View layoutOrderDescription = layoutPTFO.findViewById(R.id.layoutOrderDescription);
        layoutOrderDescription.setVisibility(View.VISIBLE);
        TextView textViewOrderDescriptionValue = layoutPTFO.findViewById(R.id.textViewOrderDescriptionValue);
        if (descriptionPayer != null && descriptionPayer.length() > 0)
            textViewOrderDescriptionValue.setText(descriptionPayer);
        else
            layoutOrderDescription.setVisibility(View.GONE);


        View layoutBeneficiaryDescription = layoutPTFO.findViewById(R.id.layoutBeneficiaryDescription);
        layoutBeneficiaryDescription.setVisibility(View.VISIBLE);
        TextView TextViewBeneficiaryDescriptionValue = layoutPTFO.findViewById(R.id.textViewBeneficiaryDescriptionValue);
        if (descriptionPayBenf != null && descriptionPayBenf.length() > 0)
            TextViewBeneficiaryDescriptionValue.setText(descriptionPayBenf);
        else
            layoutBeneficiaryDescription.setVisibility(View.GONE);


        View layoutTransferType = layoutPTFO.findViewById(R.id.layoutTransferType);
        layoutTransferType.setVisibility(View.VISIBLE);
        TextView textViewTransferTypeValue = layoutPTFO.findViewById(R.id.textViewTransferTypeValue);
        if (transferType != null && transferType.length() > 0)
            textViewTransferTypeValue.setText(transferType);
        else
            layoutTransferType.setVisibility(View.GONE);

        View layoutTransferDate = layoutPTFO.findViewById(R.id.layoutTransferDate);
        layoutTransferDate.setVisibility(View.VISIBLE);
        TextView textViewTransferDateValue = layoutPTFO.findViewById(R.id.textViewTransferDateValue);
        if (transferDate != null && transferDate.length() > 0)
            textViewTransferDateValue.setText(FormatterClass.formatDateToDisplay(transferDate));
        else
            layoutTransferDate.setVisibility(View.GONE);

        View layoutDueDate = layoutPTFO.findViewById(R.id.layoutDueDate);
        layoutDueDate.setVisibility(View.VISIBLE);
        TextView textViewDueDateValue = layoutPTFO.findViewById(R.id.textViewDueDateValue);
        if (dueDate != null && dueDate.length() > 0)
            textViewDueDateValue.setText(FormatterClass.formatDateToDisplay(dueDate));
        else
            layoutDueDate.setVisibility(View.GONE);

        View layoutPeriodicity = layoutPTFO.findViewById(R.id.layoutPeriodicity);
        layoutPeriodicity.setVisibility(View.VISIBLE);
        TextView textViewPeriodicityValue = layoutPTFO.findViewById(R.id.textViewPeriodicityValue);
        if (periodicity != null && periodicity.length() > 0)
            textViewPeriodicityValue.setText(periodicity);
        else
            layoutPeriodicity.setVisibility(View.GONE);


        View layoutNotificationEmail = layoutPTFO.findViewById(R.id.layoutNotificationEmail);
        layoutNotificationEmail.setVisibility(View.VISIBLE);
        TextView textViewNotificationEmailValue = layoutPTFO.findViewById(R.id.textViewNotificationEmailValue);
        if (owensEmail != null && owensEmail.length() > 0)
            textViewNotificationEmailValue.setText(owensEmail);
        else
            layoutNotificationEmail.setVisibility(View.GONE);

    }

    /**
     * Shows only debit account, credit account and amount. debitAccount is not set here because
     * the exec request sends it only for PTFI and PTFO.
     */
    protected void formatFieldsTFCD(OperationDetail op){
        layoutPGS2.setVisibility(View.GONE);
        layoutPTFI.setVisibility(View.GONE);
        layoutPTFO.setVisibility(View.GONE);
        layoutTFCD.setVisibility(View.VISIBLE);

        String contaDebitar = op.getContaDebitar();
        String contaCreditar = op.getContaCreditar();
        BigDecimal valor = op.getValor();
        String moeda = op.getMoeda();

        View layoutAcctDebit = layoutTFCD.findViewById(R.id.layoutDebitAccount);
        layoutAcctDebit.setVisibility(View.VISIBLE);
        TextView textViewAcctDebit = layoutTFCD.findViewById(R.id.textViewDebitAccountValue);
        if (contaDebitar != null && contaDebitar.length() > 0)
            textViewAcctDebit.setText(FormatterClass.formatNumberToGroupBy3(contaDebitar));
        else
            layoutAcctDebit.setVisibility(View.GONE);


        View layoutAcctCredit = layoutTFCD.findViewById(R.id.layoutCreditAccount);
        layoutAcctCredit.setVisibility(View.VISIBLE);
        TextView textViewAcctCredit = layoutTFCD.findViewById(R.id.textViewCreditAccountValue);
        if (contaCreditar != null && contaCreditar.length() > 0)
            textViewAcctCredit.setText(FormatterClass.formatNumberToGroupBy3(contaCreditar));
        else
            layoutAcctCredit.setVisibility(View.GONE);


        View layoutValue = layoutTFCD.findViewById(R.id.layoutValue);
        layoutValue.setVisibility(View.VISIBLE);
        TextView textViewTransferValueValue = layoutTFCD.findViewById(R.id.textViewTransferValueValue);
        TextView textViewTransferValueCurrency = layoutTFCD.findViewById(R.id.textViewTransferValueCurrency);
        if (valor != null) {
            textViewTransferValueValue.setText(FormatterClass.formatNumberToDisplay(valor));
            textViewTransferValueCurrency.setText(moeda);
        }
        else
            layoutValue.setVisibility(View.GONE);

    }

    /**
     * DATE AND TIME PICKER
     */

    @Override
    public void onDatePickerClick(String tag) {
        // The two checks use plain ifs, but the tags differ, so at most one branch runs. Each
        // builds today's calendar with year, month and day replaced, so the request string carries
        // the current time of day and the local zone offset (for example +0200), while the button
        // shows only yyyy-MM-dd.
        Log.d(TAG,"DatePicker Click");
        if (tag.equals(FRAGMENT_START_DATE_TAG)) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, mYearStart);
            calendar.set(Calendar.MONTH, mMonthStart);
            calendar.set(Calendar.DAY_OF_MONTH, mDayStart);
            requestStartDate  = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(calendar.getTime());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            buttonSelectedStartDate.setText(simpleDateFormat.format(calendar.getTime()));
        }if (tag.equals(FRAGMENT_END_DATE_TAG)) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, mYearEnd);
            calendar.set(Calendar.MONTH, mMonthEnd);
            calendar.set(Calendar.DAY_OF_MONTH, mDayEnd);
            requestEndDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(calendar.getTime());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            buttonSelectedEndDate.setText(simpleDateFormat.format(calendar.getTime()));
        }

    }

    /**
     * LOAD MORE DATA
     */
    @Override
    public void loadData() {
        // Runs when the endless list reaches its end. It fetches only while the last response gave
        // a next-page key, showing a loading footer first. After the last page, or before any list
        // has arrived, it does nothing.
        Log.d(TAG,"LoadData");
        if (pageKey != null) {
            listview.setLoadingView(R.layout.loading_layout);
            getPendingOperationList(pageKey, requestStartDate, requestEndDate);
        }
    }

    /**
     * VERIFY IS SECOND LEVEL OF AUTHENTIFICATION IS REQUIRED
     */
    protected boolean transReq2LevelPwd(){
        for (TransactionType trx : trxList)
            if (trx.getTrxCode().equals("AOPP"))
                return trx.isReq2LevelPwd();
        return false;
    }

    /**
     * REQUEST FOR RETRIEVING TRANSACTION LIST AFTER LOGIN FOR PAYMENT METHODS COMPARISSON
     */
    protected void getTransactionTypesList(){

        Class response = ResponseTransactionsTypesList.class;

        RequestTransactionTypesList requestObj =  new RequestTransactionTypesList();
        BasePostSpiceRequest<ResponseTransactionsTypesList> request = new BasePostSpiceRequest<ResponseTransactionsTypesList>(response, requestObj, getParentFragmentManager(), "json/pub/gen/trx/lst");
        LoadingFragmentHandler.keepLoadingAlive = true;
        request.setRetryPolicy(null);
        spiceManager.execute(request, new TransactionsTypesListSpiceRequestListener());
    }

    /**
     * A response whose type is null counts as success. The list is persisted as server settings
     * for later resumes, and the first page is requested only if the list view has no adapter yet.
     */
    public void onRequestTransactionsTypesListComplete(ResponseTransactionsTypesList responseList) {

        if (null != responseList && responseList.getType() == null) {
            //Persist the server settings
            Server server = new Server(responseList);
            PersistentData.getSingleton().setServer(server);
            responseTransactionsTypesList = responseList;
            if (listview.getAdapter() == null)
                getPendingOperationList(pageKey, requestStartDate, requestEndDate);
        }
        else {
            ErrorHandler.handlePrivateError(responseList, getActivity());
        }
    }


    /**
     * REQUEST FOR RETRIEVING PENDING OPER LIST
     */
    public void getPendingOperationList(String pageKey, String startDate, String endDate) {
        this.pageKey = pageKey;
        Class response = ResponsePendingOperationsList.class;
        RequestPendingOperationsList requestObj =  new RequestPendingOperationsList(pageKey, requestListOperType, startDate, endDate);
        BasePostSpiceRequest<ResponsePendingOperationsList> request = new BasePostSpiceRequest<ResponsePendingOperationsList>(response, requestObj, getParentFragmentManager(), "json/priv/auth/list");
        LoadingFragmentHandler.keepLoadingAlive = true;
        request.setRetryPolicy(null);
        spiceManager.execute(request, new PendingOperationListSpiceRequestListener());
    }


    /**
     * Trace: a first page of 20 rows, with operList null, creates the adapter, selects row 0 and
     * requests row 0's detail. pageKey then takes the server's key. Scrolling calls loadData, the
     * next 20 rows are appended, operList grows to 40 and the progress is stopped instead of
     * loading a detail.
     */
    public void onRequestOperationListComplete(ResponsePendingOperationsList responseList) {

        if (null != responseList && responseList.getType() == null) {
            // The empty view is used only when no rows exist yet. A later page that comes back
            // empty falls through and appends nothing.
            if (responseList.getOperLst().isEmpty() && (null == listviewAdapter || listviewAdapter.getCount() == 0)) {
                EmptyViewHelper.showEmptyView(listview, noTransactionsView, getActivity().getResources().getString(R.string.operations_historic_no_transactions));
                hideDetails.setVisibility(View.VISIBLE);
                LoadingFragmentHandler.stopProgressDialogOnError();
                return;
            } else {
                EmptyViewHelper.hideEmptyView(noTransactionsView, listview);
            }
            // The cast requires the list returned at runtime to be an ArrayList.
            trxList = (ArrayList<TransactionType>) responseTransactionsTypesList.getTrxList();
            if (null == operList) {
                // adaptador não existe, nem lista com operações
                listviewAdapter = new PendingOperationsEndlessAdapter(getActivity(), responseList.getOperLst(), trxList);
                listview.setAdapter(listviewAdapter);
            } else {
                listviewAdapter.addNewData(new ArrayList(responseList.getOperLst()));
            }
            // Checked again because the branch above leaves operList null. The first page creates
            // the backing list, while later pages only stop the progress dialog, since no detail
            // request follows them.
            if (null == operList) {
                operList  = new ArrayList<PendingOperation>();
                listviewAdapter.setItemSelected(0);
                listviewAdapter.notifyDataSetChanged();
            } else {
                // o adaptador já existe e o utilizador fez scroll nele
                LoadingFragmentHandler.stopProgressDialogOnError();
            }
            operList.addAll(responseList.getOperLst());

            // Set again on every response with the same behaviour. It reads operList by position,
            // so operList and the adapter must hold the same rows in the same order.
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    listviewAdapter.setItemSelected(position);
                    listviewAdapter.notifyDataSetChanged();
                    getOperationDetail(operList.get(position).getOperDate(), operList.get(position).getLogId());

                    layoutOperationDetail.setVisibility(View.VISIBLE);
                    layoutOperationAuthorizations.setVisibility(View.GONE);
                }
            });


            // pageKey is still the key this request was sent with: null means a first page, whose
            // first row is loaded into the detail pane. The empty case returned earlier, so row 0
            // exists here.
            if (pageKey == null)
                getOperationDetail(responseList.getOperLst().get(0).getOperDate(), responseList.getOperLst().get(0).getLogId());
            else
                LoadingFragmentHandler.stopProgressDialogOnError();
            // A null key from the server ends paging, so loadData stops requesting.
            pageKey = responseList.getPageKey();

        }
        else {
            ErrorHandler.handlePrivateError(responseList, getActivity());
        }
    }
    /**
     * REQUEST FOR RETRIEVING OPERATION DETAILS
     */
    protected void getOperationDetail(String date, String logId) {
        this.logId = logId;
        Class response = ResponseOperationDetail.class;
        RequestOperationDetail requestObj =  new RequestOperationDetail(date, logId);
        BasePostSpiceRequest<ResponseOperationDetail> request = new BasePostSpiceRequest<ResponseOperationDetail>(response, requestObj, getParentFragmentManager(), "json/priv/cust/opdet");
        LoadingFragmentHandler.keepLoadingAlive = false;
        spiceManager.execute(request, new OperationDetailRequestListener());
    }

    /**
     * A failed detail request shows hideDetails over the detail area before reporting the error.
     */
    public final class OperationDetailRequestListener implements RequestProgressListener, RequestListener<ResponseOperationDetail> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            hideDetails.setVisibility(View.VISIBLE);
            ErrorHandler.handlePrivateError(null, getActivity(), spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress, getActivity());
        }

        @Override
        public void onRequestSuccess(ResponseOperationDetail response) {
            onRequestOperationDetailComplete(response);
        }
    }

    /**
     * Only a successful response replaces the stored response and fills the detail pane. Otherwise
     * the previous detail is covered by hideDetails.
     */
    public void onRequestOperationDetailComplete(ResponseOperationDetail response) {
        if (null != response && response.getType() == null) {
            this.response = response;
            formatFields(response, layoutOperationDetail);
        }else{
            hideDetails.setVisibility(View.VISIBLE);

            ErrorHandler.handlePrivateError(response, getActivity());
        }
    }

    /**
     * REQUEST FOR GENERATING AND RETRIEVING OPERATION PDF
     */
    protected void getOperationProof(String[] args ) {

        GetPdfSpiceRequest<ResponseOperationProof> request = new GetPdfSpiceRequest<ResponseOperationProof>(ResponseOperationProof.class, getParentFragmentManager(), args, "priv/operproof?", getContext());
        request.setRetryPolicy(null);
        spiceManager.execute(request, new OperationProofSpiceRequestListener());
    }

    private final class OperationProofSpiceRequestListener implements RequestProgressListener, RequestListener<ResponseOperationProof> {
        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress, PendingOperationsFragmentTablet.this);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null, PendingOperationsFragmentTablet.this, spiceException);

        }

        @Override
        public void onRequestSuccess(ResponseOperationProof response) {
            onRequestOperationProofComplete(response);
        }

    }

    /**
     * The proof is written to a fixed file name in the app's files directory, so each proof
     * overwrites the previous one. A write error ends the method before any intent is started. The
     * read grant is set on the inner intent before it is wrapped in the chooser.
     */
    protected void onRequestOperationProofComplete(ResponseOperationProof response) {
        if (null != response && response.getType() == null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The proof arrives as bytes; it is written to a file so the chooser can open it. The
            // file goes out through the app's FileProvider with a read grant, as in PdfReader.
            File pdfFile = new File(getActivity().getFilesDir(), "operation_proof.pdf");
            try (FileOutputStream out = new FileOutputStream(pdfFile)) { out.write(response.getFile()); } catch (IOException e) { Log.e(TAG, "Unable to write the proof", e); return; }
            intent.setDataAndType(FileProvider.getUriForFile(getActivity(), getString(R.string.file_provider_authorities), pdfFile), "application/pdf");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent = Intent.createChooser(intent, "Open File");
            try {

                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Instruct the user to install a PDF reader here, or something
            }
        }
        else {
            ErrorHandler.handlePrivateError(response, getActivity());
        }
    }


    /**
     * Starts empty and is filled only by the PTFI and PTFO formatters. The exec request reads it
     * only for those two codes.
     */
    protected String debitAccount = "";



    /**
     * REQUEST FOR AUTHORIZING OR CANCELING A PENDING OPERATION
     */
    public void executePendingOperationTreatment(String date, String logId, String type, String trxType){

        RequestPendingOperationTreatment requestObj =  new RequestPendingOperationTreatment(null, "", date, logId,  type, trxType);
        requestTreatmentOperType = type;
        transReq2LevelPwd = transReq2LevelPwd();
        String urlSuffix = "";
        if (type.equals("A")) {
            urlSuffix = "json/priv/auth/treatment/simul";
        }
        else if (type.equals("C")) {
            urlSuffix = "json/priv/auth/treatment";

        }
        BasePostSpiceRequest<ResponsePendingOperationTreatment> request = new BasePostSpiceRequest<ResponsePendingOperationTreatment>(ResponsePendingOperationTreatment.class, requestObj, getParentFragmentManager(), urlSuffix);
        request.setRetryPolicy(null);
        spiceManager.execute(request, new PendingOperationTreatmentSpiceRequestListener());
    }

    /**
     * REQUEST FOR EXECUTING AUTHORIZATION OR CANCELATION OF A PENDING OPERATION (PIN MENU)
     */
    public void executePendingOperationTreatmentExec(ResponsePendingOperationTreatment response, ResponseOperationDetail responseOperationDetail){

        if (null != response) {

            FilledCredential credential = null;
            if (null != response.getReqCred() && null != response.getReqCred().getType() && null != response.getReqCred().getKey()) {

                String type = response.getReqCred().getType();
                String key = response.getReqCred().getKey();
                String val = null != pinMenu ? pinMenu.getPin() : null;
                credential = new FilledCredential(type, key, val);
            }

            // The exec step always sends "A" and uses the operation id returned by the simulation.
            // The credential is attached only when the required credential has a type and a key.
            // pinMenu is only created in formatPendingOperationButtons, when the credential type
            // is "1"; without it the PIN value is null.
            RequestPendingOperationTreatment requestObj =  new RequestPendingOperationTreatment(credential, response.getOprId(), responseOperationDetail.getDateTime(), logId,  "A", responseOperationDetail.getTrxCode());

            // debitAccount must come from the PTFI or PTFO formatter of this same detail, which
            // formatFields ran before the buttons were set up.
            if (responseOperationDetail.getTrxCode().equals("PTFI")  || responseOperationDetail.getTrxCode().equals("PTFO")){
                requestObj.setDebitAccount(debitAccount);
            }
            String urlSuffix = "json/priv/auth/treatment/exec";

            BasePostSpiceRequest<ResponsePendingOperationTreatment> request = new BasePostSpiceRequest<ResponsePendingOperationTreatment>(ResponsePendingOperationTreatment.class, requestObj, getParentFragmentManager(), urlSuffix);
            request.setRetryPolicy(null);
            spiceManager.execute(request, new PendingOperationTreatmentSpiceRequestListener());
        }
    }

    /**
     * Shared by the first step and the exec step, so both results go through
     * onRequestPendingOperationTreatmentComplete.
     */
    protected final class PendingOperationTreatmentSpiceRequestListener implements RequestProgressListener, RequestListener<ResponsePendingOperationTreatment> {
        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress, PendingOperationsFragmentTablet.this);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // After a failed treatment the date filters are cleared and the list is requested
            // again from the first page. Confirmation mode ends.
            ErrorHandler.handlePrivateError(null, PendingOperationsFragmentTablet.this, spiceException);
            // reload the list so it is not left showing as empty after the error
            requestStartDate = null;
            requestEndDate = null;
            operList = null;
            listviewAdapter = null;
            // Resets the date labels and picker values to match the cleared request dates before
            // the first page is requested again.
            formatDatePickers();
            getPendingOperationList(null, requestStartDate, requestEndDate);
            isConfirmation = false;
        }

        @Override
        public void onRequestSuccess(ResponsePendingOperationTreatment response) {
            onRequestPendingOperationTreatmentComplete(response);

        }

    }

    /**
     * On success, operList and pageKey are cleared so the next list response starts a fresh list.
     * An approval without a second-level password goes to the subclass with the last detail and
     * logId. A cancellation opens a dialog whose confirm clears the dates and adapter and requests
     * the first page. An approval that needs a second-level password takes neither branch.
     */
    public void onRequestPendingOperationTreatmentComplete(final ResponsePendingOperationTreatment response) {

        if (null != response && response.getType() == null) {

           operList = null;
            pageKey = null;

            if (requestTreatmentOperType.equals(APPROVE) && !transReq2LevelPwd){
                onSimulateComplete(response, this.response, logId);
            }

            else if (requestTreatmentOperType.equals(CANCEL)){
                dialog = new CustomDialogFragment(
                        getResources().getString(R.string.pending_operations_cancel_dialog_title),
                        getResources().getString(R.string.pending_operations_cancel_dialog_message));

                dialog.setButtonConfirmOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestStartDate = null;
                        requestEndDate = null;
                        formatDatePickers();
                        listviewAdapter = null;
                        // pageKey was cleared above, so this requests the first page with no date
                        // bounds.
                        getPendingOperationList(pageKey,  requestStartDate, requestEndDate);
                        dialog.dismiss();
                    }
                });
                dialog.show(getParentFragmentManager(), "PngOpFragDialog");
            }

        }
        else {
            ErrorHandler.handlePrivateError(response, this);
        }

    }
    /**
     * Receives the simulation response, the detail of the operation being approved and its logId.
     */
    abstract public void onSimulateComplete(ResponsePendingOperationTreatment response, ResponseOperationDetail operDetailResponse, String logId);

    @Override
    public void onDestroy() {
        // Stops the manager only if it was started, so a destroy before onCreate finished does not
        // stop it.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    /**
     * A failed list request is only reported, and operList, pageKey and the adapter keep their
     * values.
     */
    private final class PendingOperationListSpiceRequestListener implements RequestProgressListener, RequestListener<ResponsePendingOperationsList> {
        @Override
        public void onRequestSuccess(ResponsePendingOperationsList response) {
            onRequestOperationListComplete(response);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null, PendingOperationsFragmentTablet.this.getActivity(), spiceException);

        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress,PendingOperationsFragmentTablet.this);

        }

    }
    /**
     * Success goes to onRequestTransactionsTypesListComplete, which then requests the first list
     * page. Failure is only reported.
     */
    private final class TransactionsTypesListSpiceRequestListener implements RequestProgressListener, RequestListener<ResponseTransactionsTypesList> {
        @Override
        public void onRequestSuccess(ResponseTransactionsTypesList response) {
            onRequestTransactionsTypesListComplete(response);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null, PendingOperationsFragmentTablet.this.getActivity(), spiceException);

        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress,PendingOperationsFragmentTablet.this);

        }

    }
}
