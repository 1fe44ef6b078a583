/*
 * Shows the details of one debit card movement on a screen that is an activity, despite its name.
 * In onResume it reads the movement from the launching intent. It then sets the toolbar title with
 * the movement's description and fills five text views from the movement's fields.
 */
package mz.co.bci.banking.Private.DebitCards;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import mz.co.bci.R;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.jsonparser.Objects.DebitCardStatement;
import mz.co.bci.utils.FormatterClass;

public class DebitCardStatementDetailFragment extends SessionActivity{

	
	protected final String TAG = "DebitCardStatementDetailFragment";
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "DebitCardStatementDetailFragment onCreate");

		// The layout must be set here, before onResume runs, because formatCurrentAccountStatement
		// looks up its text views by id in this content.
		setContentView(R.layout.debit_card_statement_detail_fragment_layout);
	}
	
	@Override
	public void onResume() {
		Log.d(TAG, "DebitCardStatementDetailFragment onResume");
		super.onResume();
		
		// Precondition: the launching intent carries a DebitCardStatement under
		// ACCOUNT_STATEMENTS_TAG. It is read again on every resume, so the screen is rebuilt from
		// the same extra each time it returns to the foreground.
		DebitCardStatement statement = (DebitCardStatement) getIntent().getSerializableExtra(ActivitiesWorkFlow.ACCOUNT_STATEMENTS_TAG);
		ActionBarTitle.setToolBarTitle(this, getResources().getString(R.string.current_account_statement_detail_title), statement.getDescr());
		showActionBarItens(R.drawable.bci_logo_selector, null, true);
		formatCurrentAccountStatement(statement);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        // The toolbar's home/up item closes this screen and returns to the activity beneath
	        // it. Every other item goes to the superclass.
	        case android.R.id.home:
	            finish();
	            return true;
	        default:
	    }

	    return super.onOptionsItemSelected(item);

	}
	
	/**
	 * Only the amount and the date pass through FormatterClass for display. Currency, description
	 * and location are shown exactly as the statement holds them.
	 */
	private void formatCurrentAccountStatement(DebitCardStatement statement) {
		String amount = FormatterClass.formatNumberToDisplay(statement.getAmountValue());
		String currency = statement.getCurrency();
		String description = statement.getDescr();
		String location = statement.getLocation();
		String date = statement.getDateTimeMovement();
		
		TextView textViewAmountValue = (TextView) findViewById(R.id.textViewAmountValue);
		TextView textViewAmountCurrencyValue = (TextView) findViewById(R.id.textViewAmountValueCurrency);
		TextView textViewDescription = (TextView) findViewById(R.id.textViewDescriptionValue);
		TextView textViewLocationDescription = (TextView) findViewById(R.id.textViewLocationValue);
		TextView textViewMovementDate = (TextView) findViewById(R.id.textViewMovementDateValue);
		
		textViewAmountValue.setText(amount);
		textViewAmountCurrencyValue.setText(currency);
		textViewDescription.setText(description);
		textViewLocationDescription.setText(location);
		textViewMovementDate.setText(FormatterClass.formatDateToDisplay(date));
	}
	
}
