/*
 * Shows the final screen of the transaction flow: a header chosen from an authentication result
 * code, fixed instructions, and a Finish button. newInstance stores the result and biometric codes
 * in the arguments. onAttach fetches the analytics instance, onCreate reads the codes back and
 * prepares the broadcast intent, and onCreateView maps the result code to a header and logs a page
 * view. The lifecycle order of attach, create and create view is what ensures analytics and the
 * intent exist before they are used. Finish broadcasts a finish status and closes the host
 * activity.
 */
package com.rsa.mobile.android.authenticationsdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rsa.mobile.android.authenticationsdk.analytics.Analytics;
import com.rsa.mobile.android.authenticationsdk.analytics.PageRequest;
import com.rsa.mobile.android.authenticationsdk.interfaces.AuthenticateReturnType;
import com.rsa.mobile.android.authenticationsdk.trxsgn.StatusReasonCode;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TrxAuthenticationStatusFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TrxAuthenticationStatusFragment extends Fragment
{
    // the fragment initialization parameters
    private static final String ARG_RET_TYPE = "ARG_RET_TYPE";
    private static final String ARG_BIO_TYPE = "ARG_BIO_TYPE";
    /**
     * The result code read back in onCreate; it stays 0 when the fragment has no arguments.
     */
    private int                 mArgRetType;
    private int                 mArgBioType;
    private Intent              broadcastIntent = null;
    private Analytics           analytics;

    /**
     * Factory method to create a new instance of this fragment using the provided parameters.
     *
     * @param argRetType authentication return type code.
     * @param argBioType biometrics type code.
     * @return A new instance of fragment TrxAuthenticationStatusFragment.
     */
    public static TrxAuthenticationStatusFragment newInstance(int argRetType, int argBioType)
    {
        // Passing the codes through the arguments Bundle rather than fields lets the framework
        // rebuild the fragment with the same values after it is destroyed and recreated.
        TrxAuthenticationStatusFragment fragment = new TrxAuthenticationStatusFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_RET_TYPE, argRetType);
        args.putInt(ARG_BIO_TYPE, argBioType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // obtain the analytics instance
        onAttachToContext(context);
    }

    // obtain the analytics instance for the given context
    private void onAttachToContext(Context context)
    {
        // This runs from onAttach, so analytics is set before onCreateView records page views with
        // it.
        analytics = Analytics.getInstance(context);
    }

    /**
     * The framework recreates fragments through a public no-argument constructor, so no setup may
     * move in here; data arrives only through the arguments.
     */
    public TrxAuthenticationStatusFragment()
    {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mArgBioType = getArguments().getInt(ARG_BIO_TYPE);
            mArgRetType = getArguments().getInt(ARG_RET_TYPE);
        }

        broadcastIntent = new Intent();
        broadcastIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        broadcastIntent.setAction("com.rsa.trsdk.Broadcast");
        // getActivity() is available here because onCreate runs after onAttach; the intent is
        // addressed only to the host app's package.
        broadcastIntent.setPackage(getActivity().getPackageName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_trx_authentication_status, container, false);

        // header status
        TextView tvHeaderStatus = (TextView) view.findViewById(R.id.tv_header_status);
        // The stored int is turned back into the enum, and the switch below picks both the header
        // text and the analytics screen from it.
        AuthenticateReturnType retType = AuthenticateReturnType.fromCode(mArgRetType);

        // Three header texts are used. FAIL and CANCEL get the failed text, so a user rejection
        // also reads as failed. NOT_INITIALIZED, BLOCKED, NOT_ENROLLED, TIMEOUT, NOT_SUPPORTED and
        // NOT_REGISTERED all get the not-enrolled text. ERROR and any other value get the general
        // error text. For example, TIMEOUT shows the not-enrolled message and logs the ERROR
        // screen.
        switch (retType)
        {
            case SUCCESS:
                tvHeaderStatus.setText(R.string.rsa_bio_trx_status_success);
                analytics.add(new PageRequest(getActivity(), PageRequest.ScreenNames.AUTHENTICATION_SUCCESS));
                break;
            case FAIL:
            case CANCEL:
                tvHeaderStatus.setText(R.string.rsa_bio_trx_status_failed);
                analytics.add(new PageRequest(getActivity(), PageRequest.ScreenNames.AUTHENTICATION_FAIL));
                break;
            case NOT_INITIALIZED:
            case BLOCKED:
            case NOT_ENROLLED:
                tvHeaderStatus.setText(R.string.rsa_bio_trx_not_enrolled_error);
                analytics.add(new PageRequest(getActivity(), PageRequest.ScreenNames.ERROR));
                break;
            case TIMEOUT:
            case NOT_SUPPORTED:
            case NOT_REGISTERED:
                tvHeaderStatus.setText(R.string.rsa_bio_trx_not_enrolled_error);
                analytics.add(new PageRequest(getActivity(), PageRequest.ScreenNames.ERROR));
                break;
            case ERROR:
                tvHeaderStatus.setText(R.string.rsa_bio_trx_general_error);
                analytics.add(new PageRequest(getActivity(), PageRequest.ScreenNames.ERROR));
                break;
            default:
                tvHeaderStatus.setText(R.string.rsa_bio_trx_general_error);
                analytics.add(new PageRequest(getActivity(), PageRequest.ScreenNames.ERROR));
                break;
        }

        // instructions
        TextView tvInstructions = (TextView) view.findViewById(R.id.tv_instructions);
        tvInstructions.setText(R.string.rsa_bio_trx_status_instructions);

        // finish button
        Button btnFinish = (Button) view.findViewById(R.id.btn_finish);
        btnFinish.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Putting the extra again replaces the value under the same key in the reused
                // intent.
                broadcastIntent.putExtra("RSAAuthSDKBroadcast", StatusReasonCode.FINISH_BUTTON_CLICKED);
                getActivity().sendBroadcast(broadcastIntent);
                // Finishing the host activity ends the whole confirmation flow, not only this
                // fragment.
                getActivity().finish();
            }
        });
        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // set title
        if (getActivity().getActionBar() != null) {
            getActivity().getActionBar().setTitle(R.string.rsa_bio_trx_auth_status_title);
        } else {
            getActivity().setTitle(R.string.rsa_bio_trx_auth_status_title);
        }
    }

}
