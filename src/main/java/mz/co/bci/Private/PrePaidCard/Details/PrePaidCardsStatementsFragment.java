package mz.co.bci.Private.PrePaidCard.Details;

import android.os.Bundle;

import java.util.List;

import mz.co.bci.R;
import mz.co.bci.banking.Private.CurrentAccounts.BaseStatementsFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.jsonparser.Objects.PrePaidCardDetail;
import mz.co.bci.jsonparser.Objects.PrePaidCardStatement;
import mz.co.bci.jsonparser.RequestObjects.RequestPrePaidCardStatements;
import mz.co.bci.jsonparser.Responseobjs.ResponsePrePaidCardStatements;

/**
 * Lists the movements of one prepaid card, a page at a time, with an optional start and end date
 * filter. Opened from PrePaidCardsDetailsFragment with the PrePaidCardDetail in
 * ACCOUNT_STATEMENTS_TAG. Prepaid card movements have no detail screen, so rows are not tappable.
 */
public class PrePaidCardsStatementsFragment extends BaseStatementsFragment<ResponsePrePaidCardStatements> {

    private String pan;

    public PrePaidCardsStatementsFragment() {
        super(ResponsePrePaidCardStatements.class, "json/priv/cust/ppcard/mov", null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PrePaidCardDetail prePaidCardDetail = (PrePaidCardDetail) getIntent()
                .getSerializableExtra(ActivitiesWorkFlow.ACCOUNT_STATEMENTS_TAG);
        pan = prePaidCardDetail.getPan();

        showStatements(getResources().getString(R.string.pre_paid_cards_title), pan);
    }

    /**
     * The request has no pageKey field: the key of the last page received goes in idMov, and null
     * there asks for the first page. Processing status, flag and total are not filtered on, so
     * they go as null.
     */
    @Override
    protected Object newRequest(String startDate, String endDate, String pageKey) {
        return new RequestPrePaidCardStatements(pan, null, startDate, endDate, pageKey, null, null);
    }

    @Override
    protected List<PrePaidCardStatement> getMovLst(ResponsePrePaidCardStatements response) {
        return response.getMovLst();
    }

    @Override
    protected String getPageKey(ResponsePrePaidCardStatements response) {
        return response.getPageKey();
    }

}
