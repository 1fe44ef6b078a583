/*
 * Lists the transaction's form fields, one header and value row each, with Verify and Reject
 * buttons. The fields come from the "TRX_SGN_FORM_FILEDS" entry of the argument bundle that
 * newInstance sets. The host must implement OnlineDetailsFragmentListener, which is checked when
 * the fragment attaches. A Verify tap sends event 1 and a Reject tap sends event 2, each with the
 * same form field list, back to the host, which does all signing.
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

import com.rsa.mobile.android.authenticationsdk.configuration.OuterConfiguration;
import com.rsa.mobile.android.authenticationsdk.log.RsaLog;
import com.rsa.mobile.android.authenticationsdk.trxsgn.formfields.FormField;

import java.util.ArrayList;

public class OnlineTrxSgnFragment extends Fragment {

    private static final String TAG = OnlineTrxSgnFragment.class.toString();

    private ArrayList formFields;
    private Button btnVerify, btnReject;
    private ListView mlvPaymentDetails;
    private OnlineDetailsFragmentListener mListener;
    /**
     * Set only through the setter, not through the argument bundle, and not read anywhere in this
     * class.
     */
    private OuterConfiguration outerConfiguration = null;

    public static OnlineTrxSgnFragment newInstance(Bundle incomingBundle, OuterConfiguration configuration) {
        OnlineTrxSgnFragment fragment = new OnlineTrxSgnFragment();
        fragment.setOuterConfiguration(configuration);
        // The incoming bundle is used as the arguments directly, so its "TRX_SGN_FORM_FILEDS"
        // entry is what onCreate reads.
        fragment.setArguments(incomingBundle);
        return fragment;
    }

    public OnlineTrxSgnFragment() {
        // Required empty public constructor

    }

    public void setOuterConfiguration(OuterConfiguration outerConfiguration) {
        this.outerConfiguration = outerConfiguration;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // formFields is read from the arguments under "TRX_SGN_FORM_FILEDS". That key must match
        // the producer's spelling exactly, or the list is null and the adapter fails on getCount.
        super.onCreate(savedInstanceState);

        // getArguments() - Bundle that holds the arguments passed to newInstance.
        formFields = (ArrayList) getArguments().getSerializable("TRX_SGN_FORM_FILEDS");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    private void onAttachToContext(Context context) {
        try {
            // If the host does not implement the listener, the cast fails and is rethrown with a
            // message naming the host, so the error shows at attach time rather than on the first
            // tap.
            mListener = (OnlineDetailsFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated with attachToRoot false because the fragment framework adds the
        // returned view to the container itself.
        View view = inflater.inflate(R.layout.fragment_online_trx_details, container, false);
        // Locate the listview
        mlvPaymentDetails = (ListView) view.findViewById(R.id.lv_online_trxsgn_details);
        // Initialize the adapter
        PaymentDetailsAdapter adapter = new PaymentDetailsAdapter(getActivity(), formFields);
        // Set the adapter
        mlvPaymentDetails.setAdapter(adapter);

        btnVerify = view.findViewById(R.id.online_trxsgn_btn_verify);
        // Both buttons forward the same formFields list that the adapter shows, so the host builds
        // its Transaction from exactly the displayed values.
        btnVerify.setOnClickListener(verifyClickListener);
        btnReject = view.findViewById(R.id.online_trxsgn_btn_reject);
        btnReject.setOnClickListener(rejectClickListener);
        return view;
    }

    View.OnClickListener verifyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            RsaLog.d(TAG, "'Verify' button tapped, will start Authentication with return code to " + getActivity().toString());
            // The host compares this 1 against Constants.TRX_ACTION_AUTHENTICATE. Any other value
            // would only rebuild the transaction there.
            int REQUEST_AUTHENTICATE = 1;
            // mListener is null after onDetach, so a tap arriving after detach would throw.
            mListener.onFragmentInteraction(REQUEST_AUTHENTICATE, formFields);
        }
    };

    View.OnClickListener rejectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            RsaLog.d(TAG, "'Reject' button tapped");
            int REQUEST_REJECT = 2;
            mListener.onFragmentInteraction(REQUEST_REJECT, formFields);
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        // This checks the platform action bar, not the support action bar whose title the host
        // sets in onCreate.
        if (getActivity().getActionBar() != null)
            getActivity().getActionBar().setTitle(R.string.rsa_online_trx_details_title);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference after detach avoids keeping the activity alive from this
        // fragment.
        mListener = null;
    }

    public interface OnlineDetailsFragmentListener {
        void onFragmentInteraction(int eventType, ArrayList formFields);
    }

    /**
     * Binds each FormField to a row showing its display name and value, in list order.
     */
    public class PaymentDetailsAdapter extends BaseAdapter {
        // Declare Variables
        private Context mContext;
        private LayoutInflater layoutInflater;
        private ArrayList<FormField> marrPaymentDetails;

        public PaymentDetailsAdapter(Context context, ArrayList<FormField> arrPaymentDetails) {
            layoutInflater = LayoutInflater.from(context);
            this.marrPaymentDetails = arrPaymentDetails;
        }

        @Override
        public int getCount() {
            // The row count is the list size, so an empty list shows only the buttons.
            return marrPaymentDetails.size();
        }

        @Override
        public Object getItem(int position) {
            return marrPaymentDetails.get(position);
        }

        @Override
        public long getItemId(int position) {
            // A row's id is its position, since FormField carries no id here.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final ViewHolder viewHolder;
            // A new row is inflated only when there is no recycled view. Recycled rows keep their
            // ViewHolder in the tag, which avoids repeated findViewById calls.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.online_item_trx_detail, parent, false);

                viewHolder = new ViewHolder();

                viewHolder.txtHeader = (TextView) view.findViewById(R.id.tv_online_trxsgn_item_detail_header);
                viewHolder.txtValue = (TextView) view.findViewById(R.id.tv_online_trxsgn_item_detail_value);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            FormField currentFormField = marrPaymentDetails.get(position);

            viewHolder.txtHeader.setText(currentFormField.getDisplayName());
            viewHolder.txtValue.setText(currentFormField.getValue());

            return view;
        }
    }

    private static class ViewHolder {
        TextView txtHeader, txtValue;
    }
}
