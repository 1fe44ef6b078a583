package com.rsa.mobile.android.authenticationsdk.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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
 * Shows the digest of an offline signed transaction, which the user types in as a one-time code.
 * Each character is colored by its class, as on the token screen, with the color coding hint under
 * it. The OK button broadcasts FINISH_BUTTON_CLICKED and closes the host activity.
 * Use the {@link TrxSgnOfflineDigestFragment#newInstance} factory method to create an instance of
 * this fragment. It has no layout resource; the view is built in code.
 */
public class TrxSgnOfflineDigestFragment extends Fragment
{
    // the fragment initialization parameter
    private static final String ARG_DIGEST = "ARG_DIGEST";

    private String mDigest;
    private Intent broadcastIntent = null;

    /**
     * Factory method to create a new instance of this fragment using the provided parameter.
     *
     * @param digest the digest which shall be used as the OTP.
     * @return A new instance of fragment TrxSgnOfflineDigestFragment.
     */
    public static TrxSgnOfflineDigestFragment newInstance(String digest)
    {
        TrxSgnOfflineDigestFragment fragment = new TrxSgnOfflineDigestFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DIGEST, digest);
        fragment.setArguments(args);
        return fragment;
    }

    public TrxSgnOfflineDigestFragment()
    {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mDigest = getArguments().getString(ARG_DIGEST);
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

        // digest
        TextView tvDigest = new TextView(getActivity());
        tvDigest.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        tvDigest.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        tvDigest.setGravity(Gravity.CENTER_HORIZONTAL);
        tvDigest.setTextIsSelectable(true);
        tvDigest.setText(getSpannableStringForDigest(mDigest != null ? mDigest : ""), TextView.BufferType.SPANNABLE);
        view.addView(tvDigest, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // color coding hint
        TextView tvColorCode = new TextView(getActivity());
        tvColorCode.setGravity(Gravity.CENTER_HORIZONTAL);
        tvColorCode.setPadding(0, padding, 0, padding);
        tvColorCode.setText(Html.fromHtml(getString(R.string.rsa_trxsgn_color_coding_hint)));
        view.addView(tvColorCode, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // ok button
        Button btnOk = new Button(getActivity());
        btnOk.setText(android.R.string.ok);
        btnOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                broadcastIntent.putExtra("RSAAuthSDKBroadcast", StatusReasonCode.FINISH_BUTTON_CLICKED);
                getActivity().sendBroadcast(broadcastIntent);
                getActivity().finish();
            }
        });
        view.addView(btnOk, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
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
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.rsa_token_actionbar_title);
        }
    }

    /**
     * Gives every character its own color span by ASCII class: uppercase, lowercase, digit, and
     * anything else as special, like the token screen.
     */
    private SpannableStringBuilder getSpannableStringForDigest(String digest)
    {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        for (int i = 0; i < digest.length(); i++)
        {
            char c = digest.charAt(i);
            int color;
            if (c >= 'A' && c <= 'Z')
                color = R.color.rsa_trxsgn_digest_uppercase;
            else if (c >= 'a' && c <= 'z')
                color = R.color.rsa_trxsgn_digest_lowercase;
            else if (c >= '0' && c <= '9')
                color = R.color.rsa_trxsgn_digest_numeric;
            else
                color = R.color.rsa_trxsgn_special_characters;

            Spannable spannable = new SpannableString(String.valueOf(c));
            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(color)), 0, 1, 0);
            ssb.append(spannable);
        }
        return ssb;
    }

    private int dp(int value)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
