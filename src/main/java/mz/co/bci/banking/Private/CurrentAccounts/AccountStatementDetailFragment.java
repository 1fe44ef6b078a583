/*
 * Shows one account-statement movement passed in through the launching intent. onCreate only
 * inflates the layout. Each onResume reads the AccountStatement extra, sets the toolbar title with
 * its description and fills the detail views through formatCurrentAccountStatement, which looks
 * the views up in that layout. The home button closes the screen.
 */
package mz.co.bci.banking.Private.CurrentAccounts;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import mz.co.bci.R;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.jsonparser.Objects.AccountStatement;
import mz.co.bci.utils.FormatterClass;

public class AccountStatementDetailFragment extends SessionActivity{
	protected String tag = "CurrentAccountStatementDetailFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(tag, "CurrentAccountStatementDetailFragment onCreate");
		setContentView(R.layout.current_account_statement_detail_fragment_layout);
	}

	@Override
	public void onResume() {
		Log.d(tag, "CurrentAccountStatementDetailFragment onResume");
		super.onResume();	
        // The extra must be present and hold an AccountStatement, because the next line reads its
        // description straight away.
        AccountStatement accStatement = (AccountStatement) getIntent().getSerializableExtra(ActivitiesWorkFlow.ACCOUNT_STATEMENTS_TAG);
		ActionBarTitle.setToolBarTitle(this, getResources().getString(R.string.current_account_statement_detail_title), accStatement.getDesc());
		showActionBarItens(R.drawable.bci_logo_selector, null, true);

        formatCurrentAccountStatement(accStatement);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar home arrow closes this activity and returns to the previous screen; every
		// other item goes to the superclass.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

    /**
     * Function to format the activity info
     */
    private void formatCurrentAccountStatement(AccountStatement accStatement)
        {
        // Amount and balance pass through FormatterClass for display, the two dates are
        // reformatted when set below, and currency, description and reference numbers are shown as
        // received.
        String amount;
        amount = FormatterClass.formatNumberToDisplay(accStatement.getAmount()); 
        String amountCur = accStatement.getAmountCur();
        String desc = accStatement.getDesc();
        String balanceAfter;
        balanceAfter = FormatterClass.formatNumberToDisplay(accStatement.getBalAfter());
        // The balance sign is kept apart from the formatted number and joined to it when the
        // balance text is set.
        String balanceAfterSign = accStatement.getBalAferSign();
        String movementDate = accStatement.getMovDate();
        String documentNumber = accStatement.getDocNum();
        String operationNumber = accStatement.getOperNum();
        String valueDate = accStatement.getValueDate();
        
        TextView tvAmountValue = (TextView) findViewById(R.id.currentAccountStatementDetailAmountValue);
        tvAmountValue.setText(amount);
        
        TextView tvAmountValueCurrency = (TextView) findViewById(R.id.currentAccountStatementDetailAmountValueCurrency);
        tvAmountValueCurrency.setText(amountCur);
        
        TextView tvDesc = (TextView) findViewById(R.id.currentAccountStatementDetailDescriptionValue);
        tvDesc.setText(desc);
        
        TextView tvBalanceAfterValue = (TextView) findViewById(R.id.textViewBalanceAfterValue);
        // Text is the sign, a space, then the formatted balance; with sign "-" and a formatted
        // value V it reads "- V".
        tvBalanceAfterValue.setText(balanceAfterSign + " " + balanceAfter);
        
        TextView tvBalanceAfterValueCurrency = (TextView) findViewById(R.id.textViewBalanceAfterValueCurrency);
        // The balance currency label reuses the movement's amount currency; no separate balance
        // currency is read from the statement.
        tvBalanceAfterValueCurrency.setText(amountCur);
            
        TextView tvMovementDateValue = (TextView) findViewById(R.id.textViewMovementDateValue);
        tvMovementDateValue.setText(FormatterClass.formatDateToDisplay(movementDate));
        
        TextView tvDocumentNumberValue = (TextView) findViewById(R.id.textViewDocumentNumberValue);
        tvDocumentNumberValue.setText(documentNumber);
        
        TextView tvOperationNumberValue = (TextView) findViewById(R.id.textViewOperationNumberValue);
        tvOperationNumberValue.setText(operationNumber);
        
        TextView tvValueDateValue = (TextView) findViewById(R.id.textViewValueDateValue);
        tvValueDateValue.setText(FormatterClass.formatDateToDisplay(valueDate));

        ImageView imgFlux = (ImageView) findViewById(R.id.currentAccountStatementDetailImageFlux);
        
        // The flux icon follows the amount sign: "+" shows the incoming icon and "-" the outgoing
        // one. Any other value leaves the image as the layout defines it. The sign must be
        // non-null, since equals is called on it.
        if(accStatement.getAmountSign().equals("+"))        
        	imgFlux.setImageResource(R.drawable.ic_in2);
        else if(accStatement.getAmountSign().equals("-"))
        	imgFlux.setImageResource(R.drawable.ic_out2);
        }
}
