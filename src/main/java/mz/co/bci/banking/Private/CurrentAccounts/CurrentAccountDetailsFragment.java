/*
 * Shows a current account's details and offers three server actions on it. The header comes from
 * the account passed in the intent. onResume then posts a bank-data request, and a successful
 * reply fills the body and wires the PDF button. The download button, the send-email button and
 * that PDF button each start a RoboSpice request through the shared spiceManager, which is started
 * in onCreate and stopped in onDestroy. Every reply gets the same check: a reply with a null type
 * is success, and anything else, including a null reply, goes to ErrorHandler.
 */
package mz.co.bci.banking.Private.CurrentAccounts;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import mz.co.bci.R;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.CustomDialogFragment;
import mz.co.bci.components.EditTextDialogFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.RequestObjects.RequestCurrentAccountsDetails;
import mz.co.bci.jsonparser.RequestObjects.RequestSendEmail;
import mz.co.bci.jsonparser.Responseobjs.NuibResponse;
import mz.co.bci.jsonparser.Responseobjs.ResponseCurrentAccountDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseCurrentAccountDetails;
import mz.co.bci.jsonparser.Responseobjs.ResponseSendEmail;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.GetPdfSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PdfReader;
import mz.co.bci.utils.ValidationClass;

/**
 *
 * View with details of the current account selected
 * Permitted to send email
 *
 */
public class CurrentAccountDetailsFragment extends SessionActivity {
    protected String tag = "CurrentAccountDetailsFragment";
    /**
     * Runs every request of this screen; it is started in onCreate before any request is sent and
     * stopped in onDestroy.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
    /**
     * Account number read by the download and email click handlers at click time. It is written in
     * onResume and again in formatHeader, so the handlers use the last value written.
     */
    private String accNumber;
    /**
     * Last address typed in the email dialog, stored just before sendEmail is called with it.
     */
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(tag, "CurrentAccountDetailsFragment onCreate");
        spiceManager.start(this);

        // Attaches the email listener to a pending ResponseSendEmail request, if one exists, so
        // its reply is still handled by onRequestSendEmailComplete.
        spiceManager.addListenerIfPending(ResponseSendEmail.class, null, new SendEmailSpiceRequestListener());

        setContentView(R.layout.current_account_details_fragment_layout);

        // Must follow setContentView, because the button is looked up in the inflated layout.
        formatSendEmailButton();

    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(tag, "CurrentAccountDetailsFragment onResume");
        // The request and the download button are only set up when this extra holds an account
        // number, yet formatHeader below reads the account in any case, so it needs to be
        // non-null.
        ResponseCurrentAccountDetail account = (ResponseCurrentAccountDetail) getIntent().getSerializableExtra(ActivitiesWorkFlow.ACCOUNT_DETAILS_TAG);
        ActionBarTitle.setToolBarTitle(this, getResources().getString(R.string.current_accounts_details_title), null);
        showActionBarItens(R.drawable.bci_logo_selector, null, true);

        if (account != null && account.getAccNum() != null) {
            // A new bank-data request goes out on each resume, and its reply fills the body later
            // through CurrentAccountDataBankRequestListener.
            getBankData(account.getAccNum());
            accNumber = account.getAccNum();
            formatDownloadButton();
        }

        formatHeader(account);

    }
    
    private void getBankData(String accNum) {
    	Class<ResponseCurrentAccountDetails> clazz = ResponseCurrentAccountDetails.class;
    	RequestCurrentAccountsDetails requestCurrentAccountsDetails = new RequestCurrentAccountsDetails(accNum);
    	
    	// POSTs the account number to json/priv/cust/bcdb and expects a
    	// ResponseCurrentAccountDetails back.
    	BasePostSpiceRequest basePostSpiceRequest = new BasePostSpiceRequest<>(
    	        clazz, requestCurrentAccountsDetails, getSupportFragmentManager(), "json/priv/cust/bcdb");
		// With a null retry policy a failed request is not retried; the failure goes straight to
		// the listener. The other requests here are set up the same way.
		basePostSpiceRequest.setRetryPolicy(null);

		spiceManager.execute(basePostSpiceRequest, new CurrentAccountDataBankRequestListener());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void formatDownloadButton() {
        LinearLayout btn = (LinearLayout) findViewById(R.id.buttonDownload);
        // The download button reuses the bottom-menu item layout: only its icon is shown, and its
        // text and divider are hidden.
        ImageView img = (ImageView) btn.findViewById(R.id.bottomMenuImage);
        img.setImageResource(R.drawable.ic_baseline_file_download_24);
        TextView txt = (TextView) btn.findViewById(R.id.bottomMenuText);
        txt.setVisibility(View.GONE);
        btn.findViewById(R.id.devider).setVisibility(View.GONE);

        // accNumber is read when the button is clicked, not when the listener is set.
        btn.setOnClickListener(v -> invokeDownloadPdfWs(new String[]{accNumber}));
    }

    private void formatSendEmailButton() {
        LinearLayout btn = (LinearLayout) findViewById(R.id.buttonSendEmail);
        ImageView img = (ImageView) btn.findViewById(R.id.bottomMenuImage);
        img.setImageResource(R.drawable.ic_baseline_email_24);
        TextView txt = (TextView) btn.findViewById(R.id.bottomMenuText);
        txt.setText(getString(R.string.current_accounts_send_to_mail));


        // Each click opens a fresh dialog. Confirming reads the typed address, closes the dialog
        // and hands the address to sendEmail, which validates it.
        btn.setOnClickListener(v -> {
            EditTextDialogFragment dialogFragment = new EditTextDialogFragment(getResources().getString(R.string.current_account_mail_dialog_title));
            dialogFragment.setButtonConfirmOnClickListener(v1 -> {
                email = dialogFragment.getEditTextContent();
                dialogFragment.dismiss();
                sendEmail(accNumber, email);
            });
            dialogFragment.show(getSupportFragmentManager(), tag);
        });
    }

    private void formatHeader(ResponseCurrentAccountDetail accountDetail) {
        String owner = accountDetail.getAccHolder1();
        String accountNum = accountDetail.getAccNum();
        // Overwrites accNumber with the header's account number; on resume this is the same value
        // stored just before.
        accNumber = accountNum;
        String swiftCode = accountDetail.getSwiftCode();

        TextView tvOwnerValue = (TextView) findViewById(R.id.accountDetailsOwnerValue);
        tvOwnerValue.setText(owner);

        TextView tvNumValue = (TextView) findViewById(R.id.accountDetailsNumberValue);
        tvNumValue.setText(FormatterClass.formatNumberToGroupBy3(accountNum));

        TextView tvSwiftValue = (TextView) findViewById(R.id.textViewSwiftValue);
        tvSwiftValue.setText(swiftCode);
    }

    private void formatBody(ResponseCurrentAccountDetails responseDetails) {
        String name = responseDetails.getAccName();
        String nib = responseDetails.getNib();
        String iban = responseDetails.getIban();
        String branchName = responseDetails.getBrchName();
        String branchCode = responseDetails.getBrchCod();
        String branchAddress = responseDetails.getBrchAddress();
        String currency = responseDetails.getCurrency();

        TextView tvNameValue = (TextView) findViewById(R.id.textViewNameValue);
        tvNameValue.setText(name);

        TextView tvNuibCurrency = (TextView) findViewById(R.id.textViewCurrencyValue);
        tvNuibCurrency.setText(currency);

        TextView tvNibValue = (TextView) findViewById(R.id.textViewNibValue);
        tvNibValue.setText(FormatterClass.formatNumberToNib(nib));

        TextView tvIbanValue = (TextView) findViewById(R.id.textViewIbanValue);
        tvIbanValue.setText(FormatterClass.formatStringToIBAN(iban));

        TextView tvBranchValue = (TextView) findViewById(R.id.textViewBranchValue);
        tvBranchValue.setText(branchName);

        TextView tvBranchCodeValue = (TextView) findViewById(R.id.textViewBranchCodeValue);
        tvBranchCodeValue.setText(branchCode);

        TextView tvBranchAddressValue = (TextView) findViewById(R.id.textViewBranchAddressValue);
        tvBranchAddressValue.setText(branchAddress);

        TextView tvNuibValue = (TextView) findViewById(R.id.textViewNuibValue);
        // The NUIB row is optional. When the reply has none, its value, label and container are
        // all hidden rather than left as an empty field.
        if (responseDetails.getNuib() != null)
            tvNuibValue.setText(responseDetails.getNuib());
        else {
            tvNuibValue.setVisibility(View.GONE);

            TextView tvNuibLabel = (TextView) findViewById(R.id.textViewNuibLabel);
            tvNuibLabel.setVisibility(View.GONE);

            LinearLayout nuibComponent = (LinearLayout) findViewById(R.id.nuibComponent);
            nuibComponent.setVisibility(View.GONE);
        }

        // The PDF button is wired only here, after a successful bank-data reply. It uses the
        // account number from that reply, not accNumber.
        initPdfButtonListener(responseDetails.getAccNum());
    }

    private void initPdfButtonListener(final String accountNumber) {
        LinearLayout pdfButton = (LinearLayout) findViewById(R.id.pdfButton);
        pdfButton.setOnClickListener(v -> invokeWs(new String[]{accountNumber}));
    }

    private void invokeDownloadPdfWs(String[] req) {
        // Asks priv/bankDetailsPdf for the given account's bank-details PDF; the reply goes to
        // downloadPdf through NuibSpiceRequestListener.
        GetPdfSpiceRequest spiceRequest = new GetPdfSpiceRequest<>(NuibResponse.class, getSupportFragmentManager(), req, "priv/bankDetailsPdf?", getApplicationContext());
        spiceRequest.setRetryPolicy(null);

        spiceManager.execute(spiceRequest, new NuibSpiceRequestListener());
    }


    private void invokeWs(String[] request) {
        // Same flow as the download button, but against priv/accountpdf.
        GetPdfSpiceRequest getPdfSpiceRequest = new GetPdfSpiceRequest<>(NuibResponse.class, getSupportFragmentManager(), request, "priv/accountpdf?", getApplicationContext());
        getPdfSpiceRequest.setRetryPolicy(null);

        spiceManager.execute(getPdfSpiceRequest, new NuibSpiceRequestListener());
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(tag, "CurrentAccountDetailsFragment onPause");
    }

    @Override
    public void onDestroy() {
        // Stops the manager only if it was started, and does so before the activity's own
        // teardown.
        if (spiceManager.isStarted())
            spiceManager.shouldStop();
        super.onDestroy();
        Log.d(tag, "CurrentAccountDetailsFragment onDestroy");
    }

    /**
     * Function to send the email info
     */
    private void sendEmail(String accountnum, String email) {
        // An empty or invalid address shows an error dialog and sends nothing. A valid one is
        // posted with the account number to json/priv/cust/cadsm.
        if (email.equalsIgnoreCase("") || !ValidationClass.isValidEmail(email))
            new CustomDialogFragment(getResources().getString(R.string.error), getResources().getString(R.string.error_invalid_email)).show(getSupportFragmentManager(), tag);
        else {
            Class<ResponseSendEmail> clazz = ResponseSendEmail.class;
            RequestSendEmail requestValue = new RequestSendEmail(accountnum, email);
            BasePostSpiceRequest basePostSpiceRequest = new BasePostSpiceRequest<>(
                    clazz, requestValue, getSupportFragmentManager(), "json/priv/cust/cadsm");
            basePostSpiceRequest.setRetryPolicy(null);
            spiceManager.execute(basePostSpiceRequest, new SendEmailSpiceRequestListener());
        }
    }

    public void onRequestSendEmailComplete(ResponseSendEmail responseSendEmail) {
        // A reply whose type is null counts as success and shows the confirmation dialog. A reply
        // with a type, or no reply at all, is passed to ErrorHandler.
        if (responseSendEmail != null) {
            if (responseSendEmail.getType() == null)
                new CustomDialogFragment(getResources().getString(R.string.current_account_mail_success_title), getResources().getString(R.string.current_account_mail_success_message)).show(getSupportFragmentManager(), tag);
            else
                ErrorHandler.handlePrivateError(responseSendEmail, this);

        } else
            ErrorHandler.handlePrivateError(responseSendEmail, this);
    }

    private void downloadPdf(NuibResponse file) {
        // Opens the returned file with PdfReader when the reply has no type; otherwise the reply,
        // or null, goes to ErrorHandler.
        if (file != null) {
            if (file.getType() == null) {
                PdfReader.openPdf(file.getFile(), this);
            } else
                ErrorHandler.handlePrivateError(file, this);
        } else
            ErrorHandler.handlePrivateError(file, this);
    }

    /**
     * Sends email replies to onRequestSendEmailComplete and shows request progress through
     * LoadingFragmentHandler. Failures go to ErrorHandler with the exception and no response.
     */
    private final class SendEmailSpiceRequestListener implements RequestProgressListener,
            RequestListener<ResponseSendEmail> {

        @Override
        public void onRequestSuccess(ResponseSendEmail response) {
            onRequestSendEmailComplete(response);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null, CurrentAccountDetailsFragment.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, CurrentAccountDetailsFragment.this);
        }
    }

    /**
     * Handles both PDF requests. It reports no progress and passes each successful reply to
     * downloadPdf.
     */
    private class NuibSpiceRequestListener implements RequestListener<NuibResponse> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null, CurrentAccountDetailsFragment.this, spiceException);
        }

        @Override
        public void onRequestSuccess(NuibResponse getPdfResponse) {
            downloadPdf(getPdfResponse);
        }
    }
    
    /**
     * Listener for the bank-data request started in getBankData; a successful reply goes to
     * onRequestCurrentAccountDataBankComplete.
     */
    private class CurrentAccountDataBankRequestListener implements RequestProgressListener,
    	RequestListener<ResponseCurrentAccountDetails> {

        @Override
        public void onRequestSuccess(ResponseCurrentAccountDetails response) {
            onRequestCurrentAccountDataBankComplete(response);
        }

        /**
         * Progress of the bank-data request is not reported. On failure the error is shown, the
         * body keeps its layout values and the PDF button stays unwired.
         */
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null, CurrentAccountDetailsFragment.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
        }
    }

    private void onRequestCurrentAccountDataBankComplete(ResponseCurrentAccountDetails response) {
    	// The body is filled only for a reply with a null type. Otherwise the views keep their
    	// layout values and the error is reported.
    	if (response != null) {
    		if (response.getType() == null) {
    			formatBody(response);
    		} else {
    			ErrorHandler.handlePrivateError(response, CurrentAccountDetailsFragment.this);
    		}
    	} else
    		ErrorHandler.handlePrivateError(response, CurrentAccountDetailsFragment.this);
    }
}
