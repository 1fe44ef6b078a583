/*
 * Shows the first screen of the confirmation flow: transaction details taken from the fragment
 * arguments, with Verify and Reject buttons. onCreate turns the arguments into header/value rows,
 * and onCreateView binds them to a ListView through PaymentDetailsAdapter. Each button logs an
 * analytics event, then hands an action constant to the host activity. onAttach requires the host
 * to implement OnDetailsFragmentListener and keeps it until onDetach clears it, so the button
 * handlers depend on the fragment being attached.
 */
package com.rsa.mobile.android.authenticationsdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rsa.mobile.android.authenticationsdk.analytics.Analytics;
import com.rsa.mobile.android.authenticationsdk.analytics.EventRequest;
import com.rsa.mobile.android.authenticationsdk.analytics.PageRequest;
import com.rsa.mobile.android.authenticationsdk.data.Constants;
import com.rsa.mobile.android.authenticationsdk.log.RsaLog;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TrxDetailsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TrxDetailsFragment extends Fragment
{
    private static final String TAG = TrxDetailsFragment.class.toString();
    /**
     * Argument keys read by parseArguments, each paired with the row header shown beside its
     * value.
     */
    private static final String PARAM_NOTIFICATION_EVENT_NAME = "event_name";
    private static final String DETAIL_NOTIFICATION_EVENT_NAME_TITLE = "Event Name";
    private static final String PARAM_NOTIFICATION_TIMESTAMP = "timestamp";
    private static final String DETAIL_NOTIFICATION_TIMESTAMP_TITLE = "Timestamp";

    private Button                  btnVerify;
    private Button                  btnReject;
    private ListView                mlvPaymentDetails;
    /**
     * Built in onCreate and given to the adapter by reference, so the fragment and the adapter
     * share the same list.
     */
    private ArrayList<PaymentDetail> marrPaymentDetails;
    private Analytics               analytics;

    // fragment contact with Activity
    private OnDetailsFragmentListener mListener;

    /**
     * Factory method to create a new instance of this fragment using the provided parameters.
     *
     * @param args Bundle of arguments for creating fragment (for extracting data from intent to be later on
     *            displayed on this fragment).
     * @return A new instance of fragment TrxDetailsFragment.
     */
    public static TrxDetailsFragment newInstance(Bundle args)
    {
        TrxDetailsFragment fragment = new TrxDetailsFragment();
        // The host passes its whole launching-intent extras as the arguments, so parseArguments
        // can read the event name and timestamp keys directly.
        fragment.setArguments(args);
        return fragment;
    }

    public TrxDetailsFragment()
    {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Parsed in onCreate, which runs before onCreateView hands this list to the adapter.
        marrPaymentDetails = parseArguments(getArguments());
    }

    /**
     * Returns list of payment details based on data transported inside Intent
     */
    private ArrayList<PaymentDetail> parseArguments(Bundle bundle)
    {
        ArrayList<PaymentDetail> arrDetails = new ArrayList<>();

        // A null bundle yields an empty list and therefore an empty ListView. Otherwise there are
        // exactly two rows, event name then timestamp, and fallback text fills any missing key.
        if (bundle != null) {
            // payment event name
            String eventName = bundle.getString(PARAM_NOTIFICATION_EVENT_NAME, "Some generic event");
            PaymentDetail ped = new PaymentDetail();
            ped.detailHeader = DETAIL_NOTIFICATION_EVENT_NAME_TITLE;
            ped.detailValue = eventName;
            arrDetails.add(ped);

            // payment timestamp
            String timestamp = bundle.getString(PARAM_NOTIFICATION_TIMESTAMP, "2016-08-04 18:36 (EST)");
            PaymentDetail date = new PaymentDetail();
            date.detailHeader = DETAIL_NOTIFICATION_TIMESTAMP_TITLE;
            date.detailValue = timestamp;
            arrDetails.add(date);
        }

        return arrDetails;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // obtain analytics and the listener
        onAttachToContext(context);
    }

    // obtain the analytics instance and the parent activity listener
    private void onAttachToContext(Context context)
    {
        analytics = Analytics.getInstance(context);

        try {
            // The cast fails at attach time when the host does not implement the listener, so the
            // error appears before any button can be tapped.
            mListener = (OnDetailsFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Runs each time the view is created, so a rebuilt view logs another page view for the
        // details screen.
        analytics.add(new PageRequest(getActivity(), PageRequest.ScreenNames.TRANSACTION_DETAILS));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_trx_details, container, false);

        // payment details list
        mlvPaymentDetails = (ListView) view.findViewById(R.id.lv_details);
        PaymentDetailsAdapter adapter = new PaymentDetailsAdapter(getActivity(), marrPaymentDetails);
        mlvPaymentDetails.setAdapter(adapter);

        // set listener for approval button
        btnVerify = (Button) view.findViewById(R.id.btn_verify);
        btnVerify.setOnClickListener(verifyClickListener);

        // set listener for reject button
        btnReject = (Button) view.findViewById(R.id.btn_reject);
        btnReject.setOnClickListener(rejectClickListener);

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // set title
        if (getActivity().getActionBar() != null) {
            getActivity().getActionBar().setTitle(R.string.rsa_bio_trx_details_title);
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared so the fragment holds no reference to a detached activity; both click handlers
        // call through this field.
        mListener = null;
    }

    /**
     * Logs the tap against the details screen name, then asks the host to start authentication.
     */
    View.OnClickListener verifyClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            RsaLog.d(TAG, "'Verify' button tapped, will start Authentication with return code to " + getActivity().toString());

            analytics.add(new EventRequest(getActivity(), EventRequest.Category.BUTTON_CLICK, EventRequest.Action.TRX_VERIFY, PageRequest.ScreenNames.TRANSACTION_DETAILS.toString()));

            // 1 = verify tapped
            mListener.onFragmentInteraction(Constants.TRX_ACTION_AUTHENTICATE);
        }
    };

    View.OnClickListener rejectClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            RsaLog.d(TAG, "'Reject' button tapped");
            // reject button tapped
            analytics.add(new EventRequest(getActivity(), EventRequest.Category.BUTTON_CLICK, EventRequest.Action.TRX_REJECT, PageRequest.ScreenNames.TRANSACTION_DETAILS.toString()));

            // 2 = reject tapped
            mListener.onFragmentInteraction(Constants.TRX_ACTION_REJECT);
        }
    };

    // Interactions with parent activity
    // 'Verify/Authenticate' and 'Reject' buttons
    public interface OnDetailsFragmentListener
    {
        /**
         * Receives Constants.TRX_ACTION_AUTHENTICATE from Verify or Constants.TRX_ACTION_REJECT
         * from Reject.
         */
        void onFragmentInteraction(int actionId);
    }

    /**
     * One list row, made of a fixed header text and its value.
     */
    public class PaymentDetail
    {
        String detailHeader;
        String detailValue;
    }

    /**
     * Caches a row's two TextViews in the view tag, so recycled rows skip findViewById.
     */
    private static class ViewHolder
    {
        TextView txtHeader;
        TextView txtValue;
    }

    public class PaymentDetailsAdapter extends BaseAdapter
    {
        private Context                  mContext;
        private LayoutInflater           layoutInflater;
        private ArrayList<PaymentDetail> marrPaymentDetails;

        public PaymentDetailsAdapter(Context context, ArrayList<PaymentDetail> marrDetails)
        {
            layoutInflater = LayoutInflater.from(context);
            // Keeps the fragment's list itself rather than a copy, so the row count and contents
            // follow that list.
            marrPaymentDetails = marrDetails;
        }

        @Override
        public int getCount()
        {
            return marrPaymentDetails.size();
        }

        @Override
        public Object getItem(int position)
        {
            return marrPaymentDetails.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The position doubles as the id, since rows carry no other identity.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View itemView;
            ViewHolder vh;

            // A null convertView means a fresh row must be inflated and its holder stored in the
            // tag. A recycled row already carries its holder there.
            if (convertView == null) {
                // inflate the layout
                itemView = layoutInflater.inflate(R.layout.item_payment_detail, parent, false);

                // well set up the ViewHolder
                vh = new ViewHolder();
                vh.txtHeader = (TextView) itemView.findViewById(R.id.tv_detail_header);
                vh.txtValue = (TextView) itemView.findViewById(R.id.tv_detail_value);

                // store the holder with the view.
                itemView.setTag(vh);

            } else {
                // we've just avoided calling findViewById() on resource every time so just use the viewHolder
                itemView = convertView;
                vh = (ViewHolder) itemView.getTag();
            }

            // Both texts are set on every call, because a recycled row still shows the values of
            // its previous position.
            PaymentDetail pd = marrPaymentDetails.get(position);
            vh.txtHeader.setText(pd.detailHeader);
            vh.txtValue.setText(pd.detailValue);
            return itemView;
        }
    }
}
