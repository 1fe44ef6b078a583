/*
 * Holds app-wide navigation constants and static helpers that start the public or private activity
 * and swap fragments into a container. The int side-menu tags and the many string keys are plain
 * static fields, so every class reading them shares one copy. isMessageIconVisible and
 * fragmentTitle are mutable static state that any caller can change. The activity starters build
 * an Intent with NEW_TASK and CLEAR_TOP and start it from the given Context. The fragment helpers
 * run a FragmentTransaction on the supplied activity's support FragmentManager, and no method
 * keeps state between calls.
 */
package mz.co.bci.controller;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import mz.co.bci.R;
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.banking.Public.PublicActivity2;
import mz.co.bci.banking.Public.PublicActivityTablet;

public class ActivitiesWorkFlow {

    /**
     * Log tag for the debug line that both fragment helpers write when called.
     */
    private static final String TAG = "ActivitiesWorkflow";

    /**
     * Side-menu identifiers. Each value is distinct, numbered upward from 1 with nothing at 10 or
     * 17. The fields are not final, so a reassignment anywhere changes the value every reader
     * compares against.
     */
    public static int INT_POSITION_SIDE_MENU_TAG = 1;
    public static int CURRENT_ACCOUNTS_SIDE_MENU_TAG = 2;
    public static int TERM_ACCOUNTS_SIDE_MENU_TAG = 3;
    public static int DEBIT_CARDS_SIDE_MENU_TAG = 4;
    public static int CREDIT_CARDS_SIDE_MENU_TAG = 5;
    public static int PRE_PAID_CARDS_DETAILS_SIDE_MENU_TAG = 6;
    public static int OPERATIONS_HISTORIC_SIDE_MENU_TAG = 7;
    public static int PENDING_OPERATIONS_SIDE_MENU_TAG = 8;
    public static int RENUMERATION_SCHEDULE_SIDE_MENU_TAG = 9;
    public static int TRANSFERS_SIDE_MENU_TAG = 11;
    public static int PAYMENT_SERVICES_SIDE_MENU_TAG = 12;
    public static int VOUCHERS_SIDE_MENU_TAG = 13;
    public static int CARDS_SIDE_MENU_TAG = 14;
    public static int PREPAID_CARD_SIDE_MENU_TAG = 15;
    public static int TERM_ACCOUNTS_OPERATIONS_SIDE_MENU_TAG = 16;
    public static int NEW_SERVICES_SIDE_MENU_TAG = 18;
    public static int CHANGE_PASSWORD_SIDE_MENU_TAG = 19;
    public static int CHANGE_CONFIRMATION_SIDE_MENU_TAG = 20;
    public static int MANAGE_BENEFICIARIES_SIDE_MENU_TAG = 21;
    public static int FINGERPRINT_SIDE_MENU_TAG = 22;
    public static int LOCATIONS_SIDE_MENU_TAG = 23;
    public static int CONTACTS_SIDE_MENU_TAG = 24;
    public static int EXCHANGE_SIDE_MENU_TAG = 25;
    public static int SECURITY_SIDE_MENU_TAG = 26;
    public static int SURVEY_SIDE_MENU_TAG = 27;

    /**
     * String keys match only on their exact text, so changing a value breaks any reader still
     * using the old one. The field name need not match its value; TRANSFER_TYPE_TAG, for example,
     * holds "trfTypeItent".
     */
    public static String PAYMENT_CONFIRMATION_TAG = "ServicePaymentConfirmation";
    public static String PAYMENT_AMOUNT_TAG = "PaymentAmount";
    public static String TRANSFER_PERIOD_TYPE_TAG = "trfPeriodTypeItent";
    public static String TRANSFER_TYPE_TAG = "trfTypeItent";
    public static String TRANSFER_CONFIRMATION_TAG = "TransferConfirmation";
    public static String BIOMETRY_REQUEST_TAG = "BiometryRequest";
    public static String BIOMETRY_STATE_TAG = "BiometryState";
    public static String BIOMETRY_CONFIRMATION_TAG = "BiometryConfirmation";
    public static String BENEFICIARY_TAG = "beneficiary";
    public static String BENEFICIARY_NAME_TAG = "BeneficiaryName";
    public static String PENDING_OPERATIONS_TAG = "PendingOperations";
    public static String TIMEOUT_TAG = "Timeout";
    public static String TV_CABO_LOOKUP_DETAILS_TAG = "TVCaboDetails";
    public static String LAST_PAYMENT_TAG = "Lastpayment";
    public static String DEALER_POS_TAG = "dealerPost";
    public static String STATUS_TAG = "status";
    public static String ACCOUNTANT_TAG = "accountant";
    public static String ACCOUNTANT_TYPE_TAG = "accountantType";
    public static String FAVORITE_OBJECT_DATA_TAG = "favoriteData";
    public static String SELECTED_SERVICE_PAYMENT_TYPE_TAG = "selectedIndex";

    public static String FAVORITE_CREDIT_CARD_CHARGING = "favorite.credit.card.charging.type.id";
    public static String FAVORITE_TV_PAYMENT = "favorite.tv.payment.type.id";
    public static String FAVORITE_ACCOUNTANT = "favorite.accountant.type.id";
    public static String FAVORITE_VOUCHER_PURCHASE = "favorite.voucher.purchase.type.id";

    public static String ENTITY_NAME_TAG = "entityName";
    public static String ENTITY_LIST_TAG = "entityList";
    public static String ENTITY_NUMBER_TAG = "entityNumber";

    public static String COUNTRY_NAME_TAG = "CountryName";
    public static String COUNTRY_CODE_TAG = "CountryCode";
    public static String COUNTRY_FLAG_TAG = "CountryFlag";

    /**
     * Holds Intent.ACTION_MAIN, the platform's "android.intent.action.MAIN" action string, rather
     * than a value of its own.
     */
    public static String BROADCAST_RECEIVER = Intent.ACTION_MAIN;

    public static String SELECTED_MOBILE_WALLET = "selectedMobileWallet";

    public static String PRIVACY_SETTINGS = "PrivacySettings";

    /**
     * Shared mutable flag that starts true; once any class toggles it, every later reader of the
     * field sees the new value.
     */
    public static boolean isMessageIconVisible = true;

    public static String TRX = "TRX";

    public static String LOYALTY_REQUEST_TAG = "LoyaltyRequest";
    public static String LOYALTY_CONFIRMATION_TAG = "LoyaltyConfirmation";


    public static String IS_INTERNAL_NIB_TRANSFER_TAG = "isInternalNibTransfer";
    public static String IS_EXTERNAL_TRANSFER_TAG = "isExternalTransfer";
    public static String TRANSFERS_TYPE_REQUEST= "TrfType";


    public static String VOUCHER_DESCRIPTION_TAG = "VoucherDescription";
    public static String VOUCHER_IS_OUTRO_SELECTED_TAG = "isOutroSelectedVoucherDescription";


    public static String VOUCHER_PURCHASE_TAG = "Voucherr";
    public static String VOUCHER_PURCHASE_REQUEST_TAG = "VoucherPurchaseRequest";
    public static String VOUCHER_PURCHASE_CONFIRMATION_TAG = "VoucherPurchaseConfirmation";
    public static String VOUCHER_PIN_LESS_TAG = "VoucherPinLess";

    public static String WHATSAPP_NUMBER_REQUEST_TAG = "whatsAppNumberResponse";
    public static String WHATSAPP_NUMBER_RESPONSE_TAG = "whatsAppNumberRequest";


    public static String FINGERPRINT_RESPONSE_TAG = "fingerprintRequest";

    //    operation status sent
    public static String STATUS_PENDING = "2";
    /**
     * These status codes are strings, so they match only through equals, not ==. Their numbers do
     * not follow the declaration order: success is "1", pending "2", needs authorization "3" and
     * captive pending "5", and no "4" is defined here.
     */
    public static String STATUS_SUCCESS = "1";
    public static String STATUS_PENDING_CAPTIVE = "5";
    public static String STATUS_NEED_AUTHORIZATION = "3";

    public static String FRAGMENT_IDENTIFIER_TAG  = "FragmentIdentifier";

    // operations historic
    public static String TRANSACTION_TYPE_TAG = "transactionType";
    public static String FRAGMENT_START_DATE_TAG = "fragmentStartDate";
    public static String FRAGMENT_END_DATE_TAG = "fragmentEndDate";

    public static String FRAGMENT_TRANSFERS_TAG = "fragmentTransfers";
    public static String FRAGMENT_TRANSFERS_DUE_DATE_TAG = "fragmentTransfersDueDate";

    public static String IDENTIFIER_TYPE_VALUE = "ServicePaymentRequest";


    public static String TRANSFER_REQUEST_TAG = "TransferRequest";
    public static String TRANSFER_STEP1_TAG = "Step1";
    public static String TRANSFER_STEP3_TAG = "Step3";
    public static String TRANSFER_FINAL_CURR_TAG = "FinalCurrency";


    public static String LOGIN_FRAGMENT_TAG = "LoginFragment";
    public static String MESSAGES_TAG = "Messages";
    public static String OPERATIONS_HISTORIC_TAG = "OperationsHistoric";


    public static String MESSAGE_DETAIL_TAG = "MessageDetail";
    public static String OPERATIONS_HISTORIC_LOG_ID_TAG = "OperationsHistoricLogId";

    public static String TV_ENTITIES = "TV_ENTITIES";

    /**
     * Has no initializer, so it is null until some code assigns it. As one static field, it holds
     * a single title for the whole process.
     */
    public static String fragmentTitle;

    public static String OPERATION_TYPE_TAG = "OperationType";
    public static String PREPAID_CARD_CHARGING_TAG = "nib.prepaid.payment";


    public static String COMMODITY_EXCHANGE_LIST = "commodity.exchange.list";
    public static String COMMODITY_EXCHANGE_CORPORATE_STATE = "commodity.exchange.corporate.status";
    public static String COMMODITY_EXCHANGE_TAG = "CommodityExchange";
    public static String COMMODITY_EXCHANGE_REQUEST_TAG = "CommodityExchangeRequest";
    public static String COMMODITY_EXCHANGE_RESPONSE_TAG = "CommodityExchangeResponse";

    public static String OPERATIONS_HISTORIC_FILTERED_TRANSACTIONS_TAG = "OperationsHistoricFilteredTransactions";

    public static String OPERATIONS_DETAILS_NUMBER_TAG = "OperNumber";
    public static String OPERATIONS_DETAILS_AUTH_TAG = "Authorizations";

    public static String BENEFICIARIES_ACCOUNT_NUMBER_TAG = "BeneficiariesAccountNumber";
    public static String BENEFICIARIES_NAME_TAG = "BeneficiariesName";

    public static String ACCOUNT_DETAILS_TAG = "AccountDetails";
    /**
     * Differs from ACCOUNT_DETAILS_TAG only by the trailing S; its value "AccountDetails2" keeps
     * the two keys apart.
     */
    public static String ACCOUNT_DETAILS_TAGS = "AccountDetails2";
    public static String ACCOUNT_STATEMENTS_TAG = "AccountStatements";
    public static String SWITCH_STATE = "switchState";

    public static String OPERATIONS_HISTORIC_DETAILS_TAG = "OperationsHistoricDetails";

    public static String CARD_ACCOUNT_NUMBER_TAG = "CardAccountNumber";
    public static String CARD_ACCOUNT_NAME_TAG = "CardAccountName";

    public static String CARD_NUMBER_TAG = "CardNumber";
    public static String CARD_NAME_TAG = "CardName";
    public static String OPERATIONS_TREATMENT_TAG = "OperationsTreatmentDetails";

    public static String CARD_ACCOUNT_DETAILS_TAG = "CardAccountDetails";
    public static String CARD_ACCOUNT_CURRENCY_TAG = "CardAccountCurrency";
    public static String CARD_ACCOUNT_AMOUNT_TAG = "CardAccountAmount";

    public static String SAVING_ACCOUNT_DETAILS_TAG = "SavingAccountDetails";
    public static String SCHEDULED_MOVEMENT_TAG = "ScheduledMovDetails";


    //simulate purchase Stock
    public static final String COMMODITY_EXCHANGE_SUBSCRIBE_SIMUL_REC = "CommodityExchangeAccessionSimulateRequest";
    /**
     * Unlike most keys here, these four are final and set from literals, which makes them
     * compile-time constants. They can therefore serve as switch case labels, and they are inlined
     * into the classes that reference them.
     */
    public static final String COMMODITY_EXCHANGE_SUBSCRIBE_SIMUL_RES = "CommodityExchangeAccessionSimulate";
    public static final String COMMODITY_EXCHANGE_UNSUBSCRIBE_SIMUL_REC = "CommodityExchangeUnsubscribeSimulateRequest";
    public static final String COMMODITY_EXCHANGE_UNSUBSCRIBE_SIMUL_RES = "CommodityExchangeUnsubscribeSimulate";

    public static String SERVICE_CONFIG_KEY_LOYALTY_TERMS_AND_CONDITIONS = "loyality.terms.and.conditions";
    public static String SERVICE_CONFIG_KEY_TERMS_ACCOUNT_AND_CONDITIONS = "term.accounts.terms.and.conditions";
    public static String SERVICE_JUSTIFICATION_LIMIT_STATE = "justification.limit.state";
    public static String SERVICE_JUSTIFICATION_LIMIT_AMOUNT = "justification.limit.amount";

    //Emola
    public static String SERVICE_INFO_EMOLA_PREFIX = "EMOLA.prefix";
    public static String SERVICE_INFO_MPESA_PREFIX = "MPESA.prefix";
    public static String SERVICE_INFO_TRANSFER_PREFIX_TAG = "transferPrefix";

    public static String SERVICE_INFO_MOVEL_PREFIX = "MOVEL.prefix";

    //forbidden page and percentage deduction
    public static String SERVICE_INFO_FORBIDDEN_COMPONENT_TAG = "cards.filterComponent";
    public static String SERVICE_INFO_PERC_PAY_LIST_TAG = "caacccpm.percPayList";

    public static String SERVICE_INFO_VERSION_TAG = "version";
    public static String SERVICE_INFO_PRICELIST_URL_TAG = "priceList.url";
    public static String SERVICE_INFO_TIMEOUT_TAG = "timeoutSeconds";

    // exchange rate currencies and notes
    public static String SERVICE_INFO_EXCHANGE_RATE_CURRENCY1_EN = "currencyExchangeEN1";
    public static String SERVICE_INFO_EXCHANGE_RATE_NOTE1_EN = "exchangeNotesEN1";
    public static String SERVICE_INFO_EXCHANGE_RATE_CURRENCY1_PT = "currencyExchangePT1";
    public static String SERVICE_INFO_EXCHANGE_RATE_NOTE1_PT = "exchangeNotesPT1";

    public static String SERVICE_INFO_EXCHANGE_RATE_CURRENCY2_EN = "currencyExchangeEN2";
    public static String SERVICE_INFO_EXCHANGE_RATE_NOTE2_EN = "exchangeNotesEN2";

    public static String SERVICE_INFO_EXCHANGE_RATE_CURRENCY2_PT = "currencyExchangePT2";
    public static String SERVICE_INFO_EXCHANGE_RATE_NOTE2_PT = "exchangeNotesPT2";

    //VM real time payment
    public static String SERVICE_INFO_VM_REALTIME_PAYMENT = "vm.realtime.payment";
    public static String SERVICE_INFO_VM_REALTIME_ACCOUNT = "vm.realtime.payment.va.account.nr";
    public static String SERVICE_INFO_VM_REALTIME_INVOICE = "vm.realtime.payment.invoice.nr";
    public static String SERVICE_INFO_VM_REALTIME_REFERENCE = "vm.realtime.payment.reference.nr";
    public static String SERVICE_INFO_VM_REALTIME_MSISDN = "vm.realtime.payment.msisdn";

    // tv cabo entity
    public static String SERVICE_INFO_TV_CABO_ENTITY = "tvcabo.entity";


    /**
     * Picks the tablet or phone public activity from the boolean resource isTablet, which the
     * platform resolves from the device's resource configuration. NEW_TASK lets a non-activity
     * Context start it. CLEAR_TOP makes an instance already in the task come forward, with the
     * activities above it finished.
     */
    public static void publicActivity(Context context) {
        Intent intent;
        if (context.getResources().getBoolean(R.bool.isTablet)) {
            intent = new Intent(context, PublicActivityTablet.class);
        } else {
            intent = new Intent(context, PublicActivity2.class);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        context.startActivity(intent);
    }

    /**
     * Starts the private activity with the same flags as publicActivity, but with no tablet
     * variant: Private2Activity is used on every device.
     */
    public static void privateActivity(Context context) {

        Intent intent = new Intent(context, Private2Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        context.startActivity(intent);

    }


    /**
     * The fragment that Private2Activity's nav host shows: the tablet menus, whose panes look them
     * up to enable or disable their buttons.
     */
    public static Fragment shownFragment(FragmentActivity activity) {
        // Requires a fragment at nav_host_fragment in the activity's manager; if none is found,
        // the chained call throws NullPointerException. The method returns null when that
        // fragment's child manager has no primary navigation fragment set.
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * Replaces the fragment shown in content_frame with newFragment. Nothing happens when
     * newFragment is null, when content_frame holds no fragment yet, or when the shown fragment
     * has the same canonical class name. For example, with an instance of class A shown, passing
     * another A changes nothing even if its arguments differ, while passing a B swaps it in.
     * ifToBackStack is a boxed Boolean, so a null value throws NullPointerException once a
     * replacement is attempted.
     */
    public static void switchFragment(AppCompatActivity appCompatActivity, Fragment previousFragment, Fragment newFragment, String newFragmentTag, String newFragmentProfile, String fragmentTransactionLabel, Boolean ifToBackStack, String addToBackStackLabel) {
        Log.d(TAG, "switchFragment");
        // Reads the fragment actually in content_frame from the manager, not the previousFragment
        // argument, so the class check below compares against what is on screen.
        Fragment fragment = appCompatActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if ((newFragment != null) && (fragment != null)) {
            String currentFragment = fragment.getClass().getCanonicalName();
            // only replace when the new fragment differs from the one shown
            if (!newFragment.getClass().getCanonicalName().equals(currentFragment)) {

                FragmentTransaction fragmentTransaction = appCompatActivity.getSupportFragmentManager().beginTransaction();

                // With a back-stack entry, Back reverses this replace and restores the old
                // fragment; without one, the old fragment is removed for good.
                if (ifToBackStack)
                    fragmentTransaction.addToBackStack(addToBackStackLabel);


                FrameLayout framelayout = appCompatActivity.findViewById(R.id.content_frame);

                // replace removes every fragment added to content_frame and adds newFragment under
                // newFragmentTag, so findFragmentByTag can locate it afterwards.
                fragmentTransaction.replace(R.id.content_frame, newFragment, newFragmentTag);

                // commit only schedules the transaction on the main thread, so the swap happens
                // later. Committing after the activity has saved its state throws
                // IllegalStateException.
                fragmentTransaction.commit();
            }
        }
    }


    /**
     * Replaces the fragments in nav_host_fragment with newFragment without comparing classes, so
     * even an instance of the class already shown gets swapped in. newFragment and currentFragment
     * must both be non-null, or the call does nothing.
     */
    public static void switchToFragment(AppCompatActivity appCompatActivity, Fragment currentFragment, Fragment newFragment, String newFragmentTag, boolean ifToBackStack, String addToBackStackLabel) {
        Log.d(TAG, "switchFragment");
        if ((newFragment != null) && (currentFragment != null)) {

                FragmentTransaction fragmentTransaction = appCompatActivity.getSupportFragmentManager().beginTransaction();

                if (ifToBackStack)
                    fragmentTransaction.addToBackStack(addToBackStackLabel);


                // The view at nav_host_fragment must exist and be a FrameLayout, or this throws
                // NullPointerException or ClassCastException. Its child views are removed right
                // away, before the transaction below runs.
                FrameLayout framelayout = appCompatActivity.findViewById(R.id.nav_host_fragment);
                framelayout.removeAllViews();

                fragmentTransaction.replace(R.id.nav_host_fragment, newFragment, newFragmentTag);

                // Because commit is asynchronous, the container shows no child views between
                // removeAllViews above and the moment the new fragment's view is attached.
                fragmentTransaction.commit();
        }
    }

}
