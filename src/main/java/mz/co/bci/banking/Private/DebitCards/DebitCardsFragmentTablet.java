package mz.co.bci.banking.Private.DebitCards;

/**
 * Tablets reuse the phone screen unchanged; only the log tag differs.
 */
public class DebitCardsFragmentTablet extends DebitCardsFragment {

	public DebitCardsFragmentTablet() {
		tag = "DebitCardsFragmentTablet";
	}
}
