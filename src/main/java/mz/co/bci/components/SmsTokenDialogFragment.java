/*
 * Collects a six-digit SMS token during login and hands it to the caller through
 * SmsTokenDialogInterface. The close button logs out and dismisses the dialog, and confirm sends
 * the typed token. The new-token button is wired up but hidden. Between onResume and onPause the
 * dialog configures SmsConfig with the accepted senders and listens on a LocalBroadcastManager for
 * the "intent_action_sms" action. Matching codes are written into the token field, which exists
 * only once onCreateView has run.
 */
package mz.co.bci.components;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import mz.co.bci.R;
import mz.co.bci.banking.Public.PublicActivity2;
import mz.co.bci.banking.receiver.SmsConfig;

public class SmsTokenDialogFragment extends DialogFragment
{
    /**
     * Set only by the one-argument constructor. Every button handler calls through it.
     */
    private SmsTokenDialogInterface callback;

    /**
     * Three actions the dialog asks its owner to perform: submit a token, request a new one, or
     * log out.
     */
    public interface SmsTokenDialogInterface
    {
        void getLoginAuth(String smsTokenStr);

        void getNewSmsToken();

        void doLogout();
    }

    private BroadcastReceiver receiver;
    private EditText smsTokenEt = null;
    /**
     * Assigned in registerReceiver and used again in unRegisterReceiver to remove the same
     * receiver.
     */
    public LocalBroadcastManager localBroadcastManager;

    public SmsTokenDialogFragment()
    {
    }

    public SmsTokenDialogFragment(SmsTokenDialogInterface callback)
    {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Recreated by the fragment manager (rotation, restore): the login's session went with the
        // screen and there is no callback, so the dialog closes and the login starts again.
        if (callback == null)
            dismissAllowingStateLoss();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialogFragment);
        else
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialogFragmentCompat);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // When the fragment has no dialog there is no window to size, so nothing is done.
        if (getDialog() == null)
            return;


        // Fixed 300 dp width, which is 600 px at density 2.0. The height wraps the content.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
        getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Acts only on the "intent_action_sms" action with both sender and message extras
            // present, from one of the senders set in SmsConfig.
            if (intent.getAction().equals("intent_action_sms"))
            {
                String sender = intent.getStringExtra("key_sms_sender");
                String message = intent.getStringExtra("key_sms_message");

                // The sender must be in the list SmsConfig received in startListening. A broadcast
                // missing either extra is ignored.
                if (sender != null && message != null && SmsConfig.INSTANCE.getSenders().contains(sender))
                {
                    // Only an all-digit body of exactly six characters is accepted. "123456" fills
                    // the field, while "12345" and "Code 123456" are ignored.
                    if (message.matches("[0-9]+") && message.length() == 6)
                    {
                        // The field is null before onCreateView, so a code that arrives earlier is
                        // dropped.
                        if (smsTokenEt != null)
                            smsTokenEt.setText(message);
                    }
                }
            }
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View smsTokenView = inflater.inflate(R.layout.sms_token_dialog_fragment, container);

        smsTokenEt = (EditText) smsTokenView.findViewById(R.id.sms_token_et);
        ((Button) smsTokenView.findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback logs out before the dialog closes, so closing here ends the login
                // and does not merely hide the dialog.
                callback.doLogout();
                dismiss();
            }
        });

        Button button = (Button) smsTokenView.findViewById(R.id.dialogFragmentConfirmButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Sends whatever is typed, without the six-digit check the receiver applies. The
                // dialog stays open, so it is up to the callback to close it.
                if (smsTokenEt != null)
                    callback.getLoginAuth(smsTokenEt.getText().toString());
            }
        });

        Button newSmsTokenBtn = (Button) smsTokenView.findViewById(R.id.new_sms_token_btn);
        newSmsTokenBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                callback.getNewSmsToken();
            }
        });

        // The listener above stays attached. Making the button visible again is enough to let the
        // user request a new token.
        newSmsTokenBtn.setVisibility(View.GONE);

        return smsTokenView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registering in onResume and removing in onPause limits listening to the time the dialog
        // is in the foreground. Each registration is paired with one removal.
        startListening();
    }

    @Override
    public void onPause() {
        unRegisterReceiver();
        super.onPause();
    }

    private PendingIntent createSmsTokenPendingIntent()
    {
        return PendingIntent.getActivity(getActivity(), 1234, new Intent(getActivity(), PublicActivity2.class), 0);
    }

    /**
     * Passes null for the key and filter type, plus the two senders whose codes the receiver
     * accepts, to SmsConfig, then registers.
     */
    private void startListening() {
        String pendingIntentKey = null;
        String filterType = null;
        String[] ads = {"BCI", "BCINET"};
        SmsConfig.INSTANCE.initializeSmsConfig(pendingIntentKey, filterType, ads);
        registerReceiver();
    }

    protected void registerReceiver() {
        // Listening starts only on Android 6.0 and above, and only when READ_SMS or RECEIVE_SMS is
        // granted. Otherwise the token must be typed by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED) {
                localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("intent_action_sms");
                localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
            }
        }
    }

    protected void unRegisterReceiver() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Uses the same version and permission checks as registerReceiver, so it removes the
            // receiver only under the conditions in which it was added.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED) {
                localBroadcastManager.unregisterReceiver(broadcastReceiver);
            }
        }
    }
}
