/*
 * Tablet variant of the saving accounts screen, adding nothing of its own.
 */
package mz.co.bci.banking.Private.SavingAccounts;

public class SavingAccountsFragmentTablet extends SavingAccountsFragment {
}
