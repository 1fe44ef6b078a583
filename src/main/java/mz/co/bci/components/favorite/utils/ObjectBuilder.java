/*
 * Turns a request object from one of four payment flows into a FavoriteMeter ready to be stored,
 * copying only the fields that flow needs into a FavoriteMeterData. The runtime class of data
 * picks the branch. The type is stored on the result in every case and, for service payments, also
 * decides which fields are copied. additionalData is read only for voucher purchases. Data of any
 * other class yields a favorite whose data object has no fields set.
 */
package mz.co.bci.components.favorite.utils;

import java.util.Map;

import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.jsonparser.RequestObjects.RequestMobilePhoneTransfer;
import mz.co.bci.jsonparser.RequestObjects.RequestMultichoicePayment;
import mz.co.bci.jsonparser.RequestObjects.RequestServicePayment;
import mz.co.bci.jsonparser.RequestObjects.RequestVoucherPurchase;
import mz.co.bci.jsonparser.Responseobjs.FavoriteMeter;
import mz.co.bci.jsonparser.Responseobjs.FavoriteMeterData;
import mz.co.bci.jsonparser.communication.TransactionCode;

/**
 * Builds the favorite objects from the given request data
 */

public class ObjectBuilder {
    public static FavoriteMeter buildFavorite(Object data, Map<String,String> additionalData, String type) {
        FavoriteMeter favoriteToSave = new FavoriteMeter();
        FavoriteMeterData fmData = new FavoriteMeterData();
        if (data instanceof RequestServicePayment) {
            RequestServicePayment requestServicePayment = (RequestServicePayment) data;
            // Prepaid card charging and service payment favorites keep the entity and reference,
            // and any other type keeps only the NIB. The amount is kept in both cases.
            if (type.equals(TransactionCode.PREPAID_CARD_CHARGING) || type.equals(TransactionCode.SERVICE_PAYMENT)) {
                fmData.setEntity(requestServicePayment.getEnt());
                fmData.setReference(requestServicePayment.getRef());
            } else
                fmData.setNib(requestServicePayment.getNib());
            fmData.setAmount(requestServicePayment.getAmount());
        } else

        if (data instanceof RequestMultichoicePayment) {
            RequestMultichoicePayment requestMultichoicePayment = (RequestMultichoicePayment) data;
            // The dealer id is also stored, as text, in the entity field.
            fmData.setEntity(String.valueOf(requestMultichoicePayment.getDealerId()));
            fmData.setDealerId(requestMultichoicePayment.getDealerId());
            fmData.setServiceId(requestMultichoicePayment.getServiceId());
            fmData.setPackageId(requestMultichoicePayment.getPackageId());
            fmData.setPeriodId(requestMultichoicePayment.getPeriodId());
            fmData.setAmount(String.valueOf(requestMultichoicePayment.getValue()));
        } else

        if (data instanceof RequestMobilePhoneTransfer) {
            RequestMobilePhoneTransfer requestMobileTransfer = (RequestMobilePhoneTransfer) data;
            fmData.setAmount(requestMobileTransfer.getAmount());
            fmData.setPhoneNumber(requestMobileTransfer.getMobileNumber());
            fmData.setAdditionalField(requestMobileTransfer.getType());
        } else

        if (data instanceof RequestVoucherPurchase) {
            RequestVoucherPurchase requestVoucherPurchase = (RequestVoucherPurchase) data;
            // Long.parseLong here and Integer.parseInt below throw NumberFormatException when the
            // voucher id or dealer id is not numeric text, so a voucher request needs both.
            fmData.setVoucherId(Long.parseLong(requestVoucherPurchase.getVoucherId()));
            fmData.setAmount(requestVoucherPurchase.getValue());
            fmData.setVoucherRef(requestVoucherPurchase.getVoucherRef());
            fmData.setPhoneNumber(requestVoucherPurchase.getPhoneNumber());

            if (null != additionalData && !additionalData.isEmpty()){
                // Boolean.parseBoolean gives false for a missing key or for any text other than
                // "true" in any case, so a map without the pinless tag stores false.
                fmData.setPinless(Boolean.parseBoolean(additionalData.get(ActivitiesWorkFlow.VOUCHER_PIN_LESS_TAG)));
                fmData.setEntity(additionalData.get(ActivitiesWorkFlow.ENTITY_NUMBER_TAG));
                fmData.setPrefix(additionalData.get(ActivitiesWorkFlow.SERVICE_INFO_TRANSFER_PREFIX_TAG));
            }

            fmData.setDealerId(Integer.parseInt(requestVoucherPurchase.getDealerId()));
            fmData.setAdditionalField(requestVoucherPurchase.getAdditionalField());
            fmData.setAdditionalValue(requestVoucherPurchase.getAdditionalValue());
        }

        favoriteToSave.setType(type);
        favoriteToSave.setData(fmData);
        return favoriteToSave;
    }
}
