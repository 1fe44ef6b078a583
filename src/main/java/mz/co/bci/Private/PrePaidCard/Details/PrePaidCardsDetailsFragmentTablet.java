package mz.co.bci.Private.PrePaidCard.Details;

/**
 * Tablets reuse the phone screen unchanged. Its log tag is taken from the class name, so it names
 * this class.
 */
public class PrePaidCardsDetailsFragmentTablet extends PrePaidCardsDetailsFragment {
}
