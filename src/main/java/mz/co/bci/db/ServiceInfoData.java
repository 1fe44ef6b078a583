/*
 * Stores server-supplied configuration as key/value strings in the "config" table. Every public
 * setter writes one fixed key through setValue, and every getter reads one through
 * getValueFromKey, which returns null when the key has never been written. The exchange-rate note
 * and currency getters without a suffix choose between the EN and PT keys from the stored
 * language. Their setters write each variant separately. getTvCaboEntity is the one getter that
 * converts the stored text, into an Integer. Callers have to use the matching setter and getter
 * pair because each pair shares one key literal or DatabaseConsts constant.
 */
package mz.co.bci.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.apache.commons.lang3.StringUtils;

public class ServiceInfoData {

    private final static String TAG = "ServiceInfoData";

    static public void setVersion(String version) {
        setValue("version", version);
    }

    static public String getVersion() {
        return getValueFromKey("version");
    }

    static public void setLanguage(String language) {
        setValue("language", language);
    }

    static public String getLanguage() {
        return getValueFromKey("language");
    }

    static public void setSegmentId(String segmentId) {
        setValue("segmentID", segmentId);
    }

    static public String getSegmentId() {
        return getValueFromKey("segmentID");
    }

    static public void setPercentagePayList(String percPayList) {
        setValue("percPayList", percPayList);
    }

    static public String getPercentagePayList() {
        return getValueFromKey("percPayList");
    }

    static public void setTimeout(String timeout) {
        Log.d(TAG, "Set Timeout: " + timeout);
        setValue("timeout", timeout);
    }

    /**
     * Queries the table twice, once for the log line and once for the returned value.
     */
    static public String getTimeout() {
        Log.d(TAG, "Get Timeout: " + getValueFromKey("timeout"));
        return getValueFromKey("timeout");
    }

    static public void setPriceListUrl(String priceListUrl) {
        setValue("priceListUrl", priceListUrl);
    }

    static public String getPriceListUrl() {
        return getValueFromKey("priceListUrl");
    }

    static public void setTransferPrefix(String transferPreFix) {
        setValue("transferPrefix", transferPreFix);
    }

    static public String getTransferPrefix() {
        return getValueFromKey("transferPrefix");
    }

    /**
     * Stored under "cards.filterComponent", which is the same key getForbiddenComponent reads.
     */
    static public void setForbiddenComponet(String forbiddenComponet) {
        setValue("cards.filterComponent", forbiddenComponet);
    }

    static public String getForbiddenComponent() {
        return getValueFromKey("cards.filterComponent");
    }

    /**
     * Uses the EN key only when the stored language equals "en" ignoring case. For example "EN"
     * reads exchangeNotesEN1, while "pt", any other value or a null language reads
     * exchangeNotesPT1.
     */
    static public String getExchangeRateNote1() {
        String exchangesResultKey = StringUtils.equalsIgnoreCase("en", getLanguage()) ? "exchangeNotesEN1"
                : "exchangeNotesPT1";
        return getValueFromKey(exchangesResultKey);
    }

    /**
     * Writes only the PT variant; the English text goes through setExchangeRateNote1EN.
     */
    static public void setExchangeRateNote1PT(String exchangeRateNote1) {
        setValue("exchangeNotesPT1", exchangeRateNote1);
    }

    /**
     * Same language rule as getExchangeRateNote1, choosing between exchangeNotesEN2 and
     * exchangeNotesPT2.
     */
    static public String getExchangeRateNote2() {
        String exchangesResultKey = StringUtils.equalsIgnoreCase("en", getLanguage()) ? "exchangeNotesEN2"
                : "exchangeNotesPT2";
        return getValueFromKey(exchangesResultKey);
    }

    static public void setExchangeRateNote2PT(String exchangeRateNote2) {
        setValue("exchangeNotesPT2", exchangeRateNote2);
    }

    /**
     * Same language rule, choosing between currencyExchangeEN1 and currencyExchangePT1.
     */
    static public String getExchangeRateCurrency1() {
        String currencyExchangeKey = StringUtils.equalsIgnoreCase("en", getLanguage()) ? "currencyExchangeEN1"
                : "currencyExchangePT1";
        return getValueFromKey(currencyExchangeKey);
    }

    static public void setExchangeRateCurrency1PT(String exchangeRateCurrency1) {
        setValue("currencyExchangePT1", exchangeRateCurrency1);
    }

    /**
     * Same language rule, choosing between currencyExchangeEN2 and currencyExchangePT2.
     */
    static public String getExchangeRateCurrency2() {
        String currencyExchangeKey = StringUtils.equalsIgnoreCase("en", getLanguage()) ? "currencyExchangeEN2"
                : "currencyExchangePT2";
        return getValueFromKey(currencyExchangeKey);
    }

    static public void setExchangeRateCurrency2PT(String exchangeRateCurrency2) {
        setValue("currencyExchangePT2", exchangeRateCurrency2);
    }

    /**
     * Always reads the English key, whatever the stored language is.
     */
    static public String getExchangeRateNote1EN() {

        return getValueFromKey("exchangeNotesEN1");
    }

    static public void setExchangeRateNote1EN(String exchangeRateNote1) {
        setValue("exchangeNotesEN1", exchangeRateNote1);
    }

    static public String getExchangeRateNote2EN() {
        return getValueFromKey("exchangeNotesEN2");
    }

    static public void setExchangeRateNote2EN(String exchangeRateNote2) {
        setValue("exchangeNotesEN2", exchangeRateNote2);
    }

    static public String getExchangeRateCurrency1EN() {
        return getValueFromKey("currencyExchangeEN1");
    }

    static public void setExchangeRateCurrency1EN(String exchangeRateCurrency1) {
        setValue("currencyExchangeEN1", exchangeRateCurrency1);
    }

    static public String getExchangeRateCurrency2EN() {
        return getValueFromKey("currencyExchangeEN2");
    }

    static public void setExchangeRateCurrency2EN(String exchangeRateCurrency2) {
        setValue("currencyExchangeEN2", exchangeRateCurrency2);
    }

    static public String getTermsAndConditions() {
        return getValueFromKey("term.accounts.terms.and.conditions");
    }

    static public void setTermsAndConditions(String termsAndConditions) {
        setValue("term.accounts.terms.and.conditions", termsAndConditions);
    }

    /**
     * The key is spelled "loyality.terms.and.conditions", and the getter below uses the identical
     * literal; the two must stay in step.
     */
    static public void setLoyaltyTermsAndConditions(String termsAndConditions) {
        setValue("loyality.terms.and.conditions", termsAndConditions);
    }

    static public String getLoyaltyTermsAndConditions() {
        return getValueFromKey("loyality.terms.and.conditions");
    }

    static public String getMpesaPrefix() {
        return getValueFromKey("mpesaPrefix");
    }

    static public void setMpesaPrefix(String mpesaPrefix) {
        setValue("mpesaPrefix", mpesaPrefix);
    }

    static public String getEmolaPrefix() {
        return getValueFromKey("emolaPrefix");
    }

    static public void setEmolaPrefix(String emolaPrefix) {
        setValue("emolaPrefix", emolaPrefix);
    }

    static public void setMovelPrefix(String movelPrefix) {
        setValue("movelPrefix", movelPrefix);
    }

    /**
     * Stored as text; getTvCaboEntity parses it back into a number.
     */
    static public void setTvCaboEntity(String tvcaboId) {
        setValue("tvcabo.entity", tvcaboId);
    }

    static public String getMovelPrefix() {
        return getValueFromKey("movelPrefix");
    }

    static public String getVmRealTimePrefix() {
        return getValueFromKey("vm.realtime.payment");
    }

    static public void setVmRealTimePrefix(String movelPrefix) {
        setValue("vm.realtime.payment", movelPrefix);
    }

    /**
     * These keys come from DatabaseConsts constants rather than literals, so each setter and
     * getter pair shares a single definition.
     */
    static public void setVmRealTimeInvoiceKey(String vmRealTimeInvoiceKey) {
        setValue(DatabaseConsts.CONFIG_KEY_VM_REALTIME_INVOICE, vmRealTimeInvoiceKey);
    }

    static public String getVmRealTimeInvoiceKey() {
        return getValueFromKey(DatabaseConsts.CONFIG_KEY_VM_REALTIME_INVOICE);
    }

    static public void setVmRealTimeReferenceKey(String vmRealTimeReferenceKey) {
        setValue(DatabaseConsts.CONFIG_KEY_VM_REALTIME_REFERENCE, vmRealTimeReferenceKey);
    }

    static public String getVmRealTimeReferenceKey() {
        return getValueFromKey(DatabaseConsts.CONFIG_KEY_VM_REALTIME_REFERENCE);
    }

    static public void setVmRealTimeMsisdmKey(String vmRealTimeMsisdnKey) {
        setValue(DatabaseConsts.CONFIG_KEY_VM_REALTIME_MSISDN, vmRealTimeMsisdnKey);
    }

    static public String getVmRealTimeMsisdmKey() {
        return getValueFromKey(DatabaseConsts.CONFIG_KEY_VM_REALTIME_MSISDN);
    }

    static public void setVmRealTimeAccountKey(String vmRealTimeAccountKey) {
        setValue(DatabaseConsts.CONFIG_KEY_VM_REALTIME_ACCOUNT, vmRealTimeAccountKey);
    }

    static public String getVmRealTimeAccountKey() {
        return getValueFromKey(DatabaseConsts.CONFIG_KEY_VM_REALTIME_ACCOUNT);
    }

    static public void setCommodityExchangeTermsAndConditions(String commodityExchangeTermsAndConitionsKey) {
        setValue("commodity.exchange.terms.and.conditions", commodityExchangeTermsAndConitionsKey);
    }

    static public String getCommodityExchangeTermsAndConditions() {
        return getValueFromKey("commodity.exchange.terms.and.conditions");
    }

    static public void setCommodityExchangeKey(String commodityExchangeKey) {
        setValue("commodity.exchange.list", commodityExchangeKey);
    }

    static public String getCommodityExchangeKey() {
        return getValueFromKey("commodity.exchange.list");
    }

    static public void setPrepaidCardChargingKey(String prepaidCardsChargingKey) {
        setValue(DatabaseConsts.PREPAID_CARD_CHARGING_TAG, prepaidCardsChargingKey);
    }

    static public String getPrepaidCardChargingKey() {
        return getValueFromKey(DatabaseConsts.PREPAID_CARD_CHARGING_TAG);
    }

    static public void setJustificationStateKey(String justificationStateKey) {
        setValue(DatabaseConsts.CONFIG_JUSTIFICATION_LIMIT_STATE, justificationStateKey);
    }

    static public String getJustificationStateKey() {
        return getValueFromKey(DatabaseConsts.CONFIG_JUSTIFICATION_LIMIT_STATE);
    }

    static public void setJustificationLimitKey(String justificationLimitKey) {
        setValue(DatabaseConsts.CONFIG_JUSTIFICATION_LIMIT_AMOUNT, justificationLimitKey);
    }

    static public String getJustificationLimitKey() {
        return getValueFromKey(DatabaseConsts.CONFIG_JUSTIFICATION_LIMIT_AMOUNT);
    }

    static public String getCorporateExchangeStatus() {
        return getValueFromKey(DatabaseConsts.COMMODITY_EXCHANGE_CORPORATE_STATE);
    }

    static public void setCorporateExchangeStatus(String corporateExchangeStatus) {
        setValue(DatabaseConsts.COMMODITY_EXCHANGE_CORPORATE_STATE, corporateExchangeStatus);
    }

    static public String getFavoriteCreditCardChargingId() {
        return getValueFromKey(DatabaseConsts.FAVORITE_CREDIT_CARD_CHARGING);
    }

    static public String getFavoriteTvPaymentId() {
        return getValueFromKey(DatabaseConsts.FAVORITE_TV_PAYMENT);
    }

    static public String getFavoriteVoucherPurchaseId() {
        return getValueFromKey(DatabaseConsts.FAVORITE_VOUCHER_PURCHASE);
    }

    static public String getFavoriteAccountantId() {
        return getValueFromKey(DatabaseConsts.FAVORITE_ACCOUNTANT);
    }

    static public void setFavoriteCreditCardChargingId(String id) {
        setValue(DatabaseConsts.FAVORITE_CREDIT_CARD_CHARGING, id);
    }

    static public void setFavoriteTvPaymentId(String id) {
        setValue(DatabaseConsts.FAVORITE_TV_PAYMENT, id);
    }

    static public void setFavoriteVoucherPurchaseId(String id) {
        setValue(DatabaseConsts.FAVORITE_VOUCHER_PURCHASE, id);
    }

    static public void setFavoriteAccountantId(String id) {
        setValue(DatabaseConsts.FAVORITE_ACCOUNTANT, id);
    }

    /**
     * Parses the stored text into an Integer. A missing key (null), an empty string or non-numeric
     * text makes parseInt throw, and 0 is returned instead. For example "12" gives 12 and "12a"
     * gives 0.
     */
    static public Integer getTvCaboEntity() {
        String entity = getValueFromKey("tvcabo.entity");
        try {
            return Integer.parseInt(entity);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Upsert: CONFLICT_REPLACE swaps out any row that clashes on a unique constraint, so when the
     * schema makes key unique, setting a key again leaves one row for it. A null value is stored
     * as SQL NULL and reads back as null.
     */
    static private void setValue(String key, String value) {
        SQLiteDatabase database = PersistentData.getSingleton().getDatabaseHelper().getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);

        database.insertWithOnConflict("config", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns the value of the first row for key, or null when there is none. The key is placed
     * between single quotes in the WHERE text rather than bound as an argument, so it has to be
     * one of the fixed keys used by this class.
     */
    static private String getValueFromKey(String key) {
        String value;
        SQLiteDatabase database = PersistentData.getSingleton().getDatabaseHelper().getReadableDatabase();

        Cursor cursor = database.query("config", new String[]{"value"},
                "key = '" + key + "'", null, null, null, null);

        // moveToFirst is false when the result is empty, which gives null.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        value = cursor.getString(0);
        cursor.close();

        return value;
    }

}
