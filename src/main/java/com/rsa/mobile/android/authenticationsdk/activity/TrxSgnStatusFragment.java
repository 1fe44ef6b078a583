package com.rsa.mobile.android.authenticationsdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.rsa.mobile.android.authenticationsdk.trxsgn.StatusReasonCode;

/**
 * Shows the outcome of a signed transaction: a status header, a description under it and a finish
 * button. The finish button broadcasts FINISH_BUTTON_CLICKED and closes the host activity.
 * Use the {@link TrxSgnStatusFragment#newInstance} factory method to create an instance of this
 * fragment. It has no layout resource; the view is built in code.
 */
public class TrxSgnStatusFragment extends Fragment
{
    // the fragment initialization parameters
    private static final String ARG_HEADER = "ARG_HEADER";
    private static final String ARG_MESSAGE = "ARG_MESSAGE";

    private String mHeader;
    private String mMessage;
    private Intent broadcastIntent = null;

    /**
     * Factory method to create a new instance of this fragment using the provided parameters.
     *
     * @param header  the status message.
     * @param message the description shown under the status message.
     * @return A new instance of fragment TrxSgnStatusFragment.
     */
    public static TrxSgnStatusFragment newInstance(String header, String message)
    {
        TrxSgnStatusFragment fragment = new TrxSgnStatusFragment();
        fragment.setArguments(buildArguments(header, message));
        return fragment;
    }

    // Both texts go into the arguments Bundle so they survive re-creation through the empty
    // constructor.
    static Bundle buildArguments(String header, String message)
    {
        Bundle args = new Bundle();
        args.putString(ARG_HEADER, header);
        args.putString(ARG_MESSAGE, message);
        return args;
    }

    public TrxSgnStatusFragment()
    {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mHeader = getArguments().getString(ARG_HEADER);
            mMessage = getArguments().getString(ARG_MESSAGE);
        }

        // Same broadcast setup as the other screens: this app only, the shared action, and the
        // stopped-package flag.
        broadcastIntent = new Intent();
        broadcastIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        broadcastIntent.setAction("com.rsa.trsdk.Broadcast");
        broadcastIntent.setPackage(getActivity().getPackageName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        int padding = dp(16);

        LinearLayout view = new LinearLayout(getActivity());
        view.setOrientation(LinearLayout.VERTICAL);
        view.setPadding(padding, padding, padding, padding);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // header status
        TextView tvHeaderStatus = new TextView(getActivity());
        tvHeaderStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tvHeaderStatus.setGravity(Gravity.CENTER_HORIZONTAL);
        tvHeaderStatus.setText(mHeader);
        view.addView(tvHeaderStatus, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // description
        TextView tvInstructions = new TextView(getActivity());
        tvInstructions.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvInstructions.setGravity(Gravity.CENTER_HORIZONTAL);
        tvInstructions.setPadding(0, padding, 0, padding);
        tvInstructions.setText(mMessage);
        view.addView(tvInstructions, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // finish button
        Button btnFinish = new Button(getActivity());
        btnFinish.setText(android.R.string.ok);
        btnFinish.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The broadcast goes out before the host activity finishes.
                broadcastIntent.putExtra("RSAAuthSDKBroadcast", StatusReasonCode.FINISH_BUTTON_CLICKED);
                getActivity().sendBroadcast(broadcastIntent);
                getActivity().finish();
            }
        });
        view.addView(btnFinish, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // set title
        if (getActivity() instanceof AppCompatActivity
                && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getTitle());
        }
    }

    /**
     * Action bar title while this screen is shown.
     */
    int getTitle()
    {
        return R.string.rsa_trax_sign_actionbar_title;
    }

    private int dp(int value)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
