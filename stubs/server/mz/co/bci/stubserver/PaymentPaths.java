package mz.co.bci.stubserver;

/** Paths of service, real-time bill and TV payments, vouchers, meters, prepaid-card top-up and the payment favourites (J28–J33, J51). */
final class PaymentPaths {

    private PaymentPaths() {
    }

    static void register(BankServer server) {
    }
}
