/*
 * Fragment version of the SMS user-consent loop in BaseActivity, plus the same background-flag
 * updates on resume and pause. The receiver and result launcher are created in the constructor,
 * and onCreate arms listening for qualifying fragments. When an SMS arrives the receiver launches
 * the consent intent, and the result callback fills smsTokenEt with the first six-digit run and
 * then re-arms. onDestroy unregisters the receiver.
 */
package mz.co.bci.banking;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.EditText;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseFragment extends Fragment {

    protected final String TAG = "BaseFragment";
    EditText smsTokenEt;
    /**
     * Registered on the fragment's context by initSmsListeners and unregistered in onDestroy.
     */
    protected final BroadcastReceiver smsVerificationReceiver;
    /**
     * Registered once, in the constructor, which meets the AndroidX rule that registration happen
     * before the fragment is created.
     */
    private final ActivityResultLauncher<Intent> baseActivityResultLauncher;

    public BaseFragment() {
        smsVerificationReceiver = new BroadcastReceiver(){

            @Override
            public void onReceive(Context context, Intent intent) {
                if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()))  {
                    Bundle extras = intent.getExtras();
                    Status smsRetrieverStatus = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

                    switch(smsRetrieverStatus.getStatusCode())  {
                        case CommonStatusCodes.SUCCESS:
                            final Intent consentIntent = extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT);
                            try {
                                // If no activity can handle the consent intent, the exception is
                                // ignored and no prompt appears.
                                baseActivityResultLauncher.launch(consentIntent);
                            } catch(ActivityNotFoundException e)  {

                            }
                            break;
                    }
                }
            }
        };
        baseActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result != null && result.getData() != null && result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();
                            String message = data.getStringExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
                            if (smsTokenEt != null) {
                                smsTokenEt.setText(getSmsCode(message));
                            }
                            // Re-arms listening so the next message is also handled; the
                            // unregister inside initSmsListeners keeps this from registering the
                            // receiver twice.
                            initSmsListeners();
                        }
                    }
                });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is attached by onCreate, so the requireContext and requireActivity calls
        // inside succeed.
        initSmsListeners();
    }

    @Override
    public void onResume() {
        super.onResume();

        ApplicationClass.isBackground = false;
    }

    @Override
    public void onPause() {
        super.onPause();

        ApplicationClass.isBackground = true;
    }

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy while the fragment still has a context.
        unregisterSmsReceiver();
        super.onDestroy();
    }

    /**
     * Swallowing IllegalArgumentException lets this run when nothing is registered, so repeated or
     * early calls have no effect.
     */
    private void unregisterSmsReceiver() {
        try {
            requireContext().unregisterReceiver(smsVerificationReceiver);
        } catch (IllegalArgumentException e) {
            // Receiver was not registered.
        }
    }

    protected void readSMS(EditText smsTokenEt){
        this.smsTokenEt = smsTokenEt;
    }

    protected void initSmsListeners(){

        // Qualifies any fragment whose class name contains "Confirmation", with no "Done"
        // exclusion unlike BaseActivity, plus exactly ChangePasswordFragment.
        if(this.getClass().getSimpleName().contains("Confirmation") || this.getClass().getSimpleName().equals("ChangePasswordFragment")){
            requestHint();
            SmsRetriever.getClient(requireActivity()).startSmsUserConsent("BCI");
            SmsRetriever.getClient(requireContext()).startSmsUserConsent("BCINET");
            IntentFilter intentFilter =
                    new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
            unregisterSmsReceiver();
            requireContext().registerReceiver(smsVerificationReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null, Context.RECEIVER_EXPORTED);

        }
    }

    protected void requestHint(){
        HintRequest hintRequest = new HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build();

        Credentials.getClient(requireActivity()).getHintPickerIntent(hintRequest);
    }

    protected String  getSmsCode(String msg) {
        // The empty alternative matches at any position, so this finds the first six consecutive
        // digits anywhere. For example, "code 12345678" yields "123456". No period is needed,
        // unlike BaseActivity, and a null msg throws.
        Pattern smsTokenPattern = Pattern.compile("(|^)\\d{6}");
        Matcher matcher = smsTokenPattern.matcher(msg);
        if (matcher.find()) {
            return matcher.group(0);
        } 
        return "";
    }

}
