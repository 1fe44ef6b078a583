package mz.co.bci.banking.Private.CurrentAccounts;

/**
 * Tablets reuse the phone screen unchanged; only the log tag differs.
 */
public class CurrentAccountsFragmentTablet extends CurrentAccountsFragment {

    public CurrentAccountsFragmentTablet() {
        tag = "CurrentAccountsFragmentTablet";
    }
}
