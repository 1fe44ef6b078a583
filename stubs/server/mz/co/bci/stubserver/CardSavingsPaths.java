package mz.co.bci.stubserver;

/** Paths of card operations, savings operations and commodity exchange (J34–J42). */
final class CardSavingsPaths {

    private CardSavingsPaths() {
    }

    static void register(BankServer server) {
    }
}
