package mz.co.bci.stubserver;

/** Paths of new services, personalization, messages, survey and biometry/loyalty (J43–J50, J52–J54). */
final class ServicesPaths {

    private ServicesPaths() {
    }

    static void register(BankServer server) {
    }
}
