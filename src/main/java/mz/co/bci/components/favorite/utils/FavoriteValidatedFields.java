package mz.co.bci.components.favorite.utils;

/**
 * The TV payment fields a favourite is validated with: amount first, then card number.
 */
public class FavoriteValidatedFields {

    private final String transferAmount;
    private final String cardNumber;

    public FavoriteValidatedFields(String transferAmount, String cardNumber) {
        this.transferAmount = transferAmount;
        this.cardNumber = cardNumber;
    }

    public String getTransferAmount() {
        return transferAmount;
    }

    public String getCardNumber() {
        return cardNumber;
    }
}
