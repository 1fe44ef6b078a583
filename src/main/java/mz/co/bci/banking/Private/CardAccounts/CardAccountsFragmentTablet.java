package mz.co.bci.banking.Private.CardAccounts;

/**
 * Tablets reuse the phone screen unchanged; only the log tag differs.
 */
public class CardAccountsFragmentTablet extends CardAccountsFragment {

    public CardAccountsFragmentTablet() {
        tag = "CardAccountsFragmentTablet";
    }
}
