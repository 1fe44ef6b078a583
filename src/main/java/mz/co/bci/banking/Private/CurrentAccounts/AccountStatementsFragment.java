package mz.co.bci.banking.Private.CurrentAccounts;

import android.os.Bundle;

import java.util.List;

import mz.co.bci.R;
import mz.co.bci.banking.Private.CardAccounts.CardAccountsFragment;
import mz.co.bci.banking.Private.SavingAccounts.SavingAccountsFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.jsonparser.Objects.AccountStatement;
import mz.co.bci.jsonparser.Objects.CardAccountDetail;
import mz.co.bci.jsonparser.Objects.SavingAccountDetail;
import mz.co.bci.jsonparser.RequestObjects.RequestAccountStatements;
import mz.co.bci.jsonparser.Responseobjs.ResponseAccountStatements;
import mz.co.bci.jsonparser.Responseobjs.ResponseCurrentAccountDetail;

/**
 * Lists the movements of one account, a page at a time, with an optional start and end date
 * filter. Opened from the current, savings and credit card account screens; the account travels
 * in ACCOUNT_STATEMENTS_TAG and the opening screen in FRAGMENT_IDENTIFIER_TAG. Tapping a movement
 * opens AccountStatementDetailFragment.
 */
public class AccountStatementsFragment extends BaseStatementsFragment<ResponseAccountStatements> {

    private String accNum;

    public AccountStatementsFragment() {
        super(ResponseAccountStatements.class, "json/priv/cust/caccm", AccountStatementDetailFragment.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The identifier is the opening screen's Class.toString(), so it is compared in that same
        // form. Each opening screen puts its own account type under ACCOUNT_STATEMENTS_TAG.
        String fragmentIdentifier = getIntent().getStringExtra(ActivitiesWorkFlow.FRAGMENT_IDENTIFIER_TAG);
        String title;
        if (SavingAccountsFragment.class.toString().equals(fragmentIdentifier)) {
            SavingAccountDetail savingAccountDetail = (SavingAccountDetail) getIntent()
                    .getSerializableExtra(ActivitiesWorkFlow.ACCOUNT_STATEMENTS_TAG);
            accNum = savingAccountDetail.getAccNum();
            title = getResources().getString(R.string.saving_accounts_title);
        } else if (CardAccountsFragment.class.toString().equals(fragmentIdentifier)) {
            CardAccountDetail cardAccountDetail = (CardAccountDetail) getIntent()
                    .getSerializableExtra(ActivitiesWorkFlow.ACCOUNT_STATEMENTS_TAG);
            accNum = cardAccountDetail.getAccNum();
            title = getResources().getString(R.string.credit_cards_title);
        } else {
            ResponseCurrentAccountDetail currentAccountDetail = (ResponseCurrentAccountDetail) getIntent()
                    .getSerializableExtra(ActivitiesWorkFlow.ACCOUNT_STATEMENTS_TAG);
            accNum = currentAccountDetail.getAccNum();
            title = getResources().getString(R.string.current_accounts_title);
        }

        showStatements(title, accNum);
    }

    @Override
    protected Object newRequest(String startDate, String endDate, String pageKey) {
        return new RequestAccountStatements(accNum, startDate, endDate, pageKey);
    }

    @Override
    protected List<AccountStatement> getMovLst(ResponseAccountStatements response) {
        return response.getMovLst();
    }

    @Override
    protected String getPageKey(ResponseAccountStatements response) {
        return response.getPageKey();
    }

}
