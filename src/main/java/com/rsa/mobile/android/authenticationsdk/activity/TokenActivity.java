/*
 * Shows a one-time token passed in the launching intent's "token" extra, coloring each character
 * by its class, and shows a color legend beneath it. onCreate wires the views, builds the
 * broadcast intent and renders the token through getSpannableStringForOtp. Tapping OK sends a
 * finish status broadcast and closes the activity.
 */
package com.rsa.mobile.android.authenticationsdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.rsa.mobile.android.authenticationsdk.trxsgn.StatusReasonCode;

public class TokenActivity extends AppCompatActivity
{
    private TextView    token = null;
    private Button      okButton = null;
    /**
     * Built once in onCreate and reused by the OK handler; setPackage limits delivery to receivers
     * in this app's own package.
     */
    private Intent      broadcastIntent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_token);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.rsa_token_actionbar_title);
        }

        token = (TextView) findViewById(R.id.rsa_token_text);
        okButton = (Button) findViewById(R.id.rsa_token_button_ok);
        broadcastIntent = new Intent();
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the package even while it is in
        // the stopped state.
        broadcastIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        broadcastIntent.setAction("com.rsa.trsdk.Broadcast");
        broadcastIntent.setPackage(getPackageName());

        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The receiver reads FINISH_BUTTON_CLICKED under the "RSAAuthSDKBroadcast" key,
                // the same key the other screens of the flow use.
                broadcastIntent.putExtra("RSAAuthSDKBroadcast", StatusReasonCode.FINISH_BUTTON_CLICKED);
                sendBroadcast(broadcastIntent);
                TokenActivity.this.finish();
            }
        });

        Bundle extras = getIntent().getExtras();
        String otp = extras.getString("token");
        // The SPANNABLE buffer type keeps the per-character color spans on the text instead of
        // flattening them.
        token.setText(getSpannableStringForOtp(otp), TextView.BufferType.SPANNABLE);
        TextView colorCode = (TextView)findViewById(R.id.colorCode);

        // The hint resource is parsed as HTML, so markup inside it is rendered rather than shown
        // literally.
        colorCode.setText(Html.fromHtml(getString(R.string.rsa_trxsgn_color_coding_hint)));
    }

    /**
     * Walks the token one character at a time and appends each character as its own span, colored
     * by class: uppercase A–Z, lowercase a–z, digits 0–9, and everything else. The ranges are
     * plain char comparisons, so non-ASCII letters fall into the last group. For example, "aB3#"
     * gives a lowercase-colored a, an uppercase-colored B, a numeric-colored 3 and a
     * special-colored #. An empty token gives an empty builder.
     */
    private SpannableStringBuilder getSpannableStringForOtp(String otp)
    {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        int length = otp.length();

        for(int i = 0; i < length; i++)
        {
            // OTP digits between A and Z
            if(otp.charAt(i) >= 'A' && otp.charAt(i) <= 'Z')
            {
                CharSequence temp = "" + otp.charAt(i);
                Spannable spannable = new SpannableString(temp);
                // The span runs from 0 to the text length, so it covers exactly the one character.
                spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.rsa_trxsgn_digest_uppercase)), 0, temp.length(), 0);
                ssb.append(spannable);
            }
            // OTP digits between a and z
            else if(otp.charAt(i) >= 'a' && otp.charAt(i) <= 'z')
            {
                CharSequence temp = "" + otp.charAt(i);
                Spannable spannable = new SpannableString(temp);
                spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.rsa_trxsgn_digest_lowercase)), 0, temp.length(), 0);
                ssb.append(spannable);
            }
            // OTP digits between 0 and 9
            else if (otp.charAt(i) >= '0' && otp.charAt(i) <= '9')
            {
                CharSequence temp = "" + otp.charAt(i);
                Spannable spannable = new SpannableString(temp);
                spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.rsa_trxsgn_digest_numeric)), 0, temp.length(), 0);
                ssb.append(spannable);
            }
            // OTP digits for special characters
            else
            {
                CharSequence temp = "" + otp.charAt(i);
                Spannable spannable = new SpannableString(temp);
                spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.rsa_trxsgn_special_characters)), 0, temp.length(), 0);
                ssb.append(spannable);
            }
        }
        return ssb;
    }
}
