package mz.co.bci.stubserver;

/** Paths of transfers to another bank, in foreign currency and to mobile wallets, and the pending operations of the corporate customer (J22, J25–J27). */
final class TransferPaths {

    private TransferPaths() {
    }

    static void register(BankServer server) {
    }
}
