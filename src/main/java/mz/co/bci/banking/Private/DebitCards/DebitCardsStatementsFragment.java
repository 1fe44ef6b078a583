/*
 * Fills in BaseStatementsFragment for a debit card: onCreate reads the card and then calls
 * showStatements, which requests the first page. Each later page is built by newRequest and read
 * back through getMovLst and getPageKey.
 */
package mz.co.bci.banking.Private.DebitCards;

import android.os.Bundle;

import java.util.List;

import mz.co.bci.R;
import mz.co.bci.banking.Private.CurrentAccounts.BaseStatementsFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.jsonparser.Objects.DebitCardDetail;
import mz.co.bci.jsonparser.Objects.DebitCardStatement;
import mz.co.bci.jsonparser.RequestObjects.RequestDebitCardsStatements;
import mz.co.bci.jsonparser.Responseobjs.ResponseDebitCardsStatements;

/**
 * Lists the movements of one debit card, a page at a time, with an optional start and end date
 * filter. Opened from DebitCardsFragment with the DebitCardDetail in ACCOUNT_STATEMENTS_TAG.
 * Tapping a movement opens DebitCardStatementDetailFragment.
 */
public class DebitCardsStatementsFragment extends BaseStatementsFragment<ResponseDebitCardsStatements> {

    private String cardNum;

    public DebitCardsStatementsFragment() {
        // Each page is posted to this service path and parsed as ResponseDebitCardsStatements;
        // passing a detail class makes rows tappable.
        super(ResponseDebitCardsStatements.class, "json/priv/cust/dcardm", DebitCardStatementDetailFragment.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Expects a DebitCardDetail under this key; another type fails the cast, and a missing
        // extra fails at getCardNum.
        DebitCardDetail debitCardDetail = (DebitCardDetail) getIntent()
                .getSerializableExtra(ActivitiesWorkFlow.ACCOUNT_STATEMENTS_TAG);
        cardNum = debitCardDetail.getCardNum();

        // cardNum must already be set here, since showStatements sends the first request through
        // newRequest.
        showStatements(getResources().getString(R.string.debit_cards_title), debitCardDetail.getCardName1());
    }

    @Override
    protected Object newRequest(String startDate, String endDate, String pageKey) {
        return new RequestDebitCardsStatements(cardNum, startDate, endDate, pageKey);
    }

    @Override
    protected List<DebitCardStatement> getMovLst(ResponseDebitCardsStatements response) {
        return response.getMovLst();
    }

    @Override
    protected String getPageKey(ResponseDebitCardsStatements response) {
        // The base keeps this key for loadData; null means no further pages are requested.
        return response.getPageKey();
    }

}
