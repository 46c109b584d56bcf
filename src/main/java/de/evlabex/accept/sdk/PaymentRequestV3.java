/*
 * Appends form fields to a multipart payment request, using the bracketed "payment[...]" field
 * names. decoratePaymentRequest writes what was read from the card: the EMV certificate, the entry
 * mode, the encrypted card data, an optional encrypted PIN block and the terminal serial number.
 * The other helpers add cashback, sub-merchant and extra reference fields, reading shared state
 * from AcceptSDK's static getters. Each helper catches UnsupportedEncodingException from
 * StringBody and only logs it, so parts added before the failure stay in the entity and the rest
 * are skipped. The request classes here call these helpers in their constructors, before
 * setPostEntity.
 */
package de.evlabex.accept.sdk;

import android.text.TextUtils;

import de.evlabex.accept.sdk.model.PaymentAdditionalFields;
import de.evlabex.accept.sdk.model.SubMerchantInfo;
import de.evlabex.accept.sdk.model.TerminalInfo;
import de.evlabex.accept.sdk.swiper.Card;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

public class PaymentRequestV3 {

    /**
     * Sent as the padding for the card data block unless the payment method is SWIPER. It is sent
     * for the PIN block in every case.
     */
    private static final String ENCRYPTION_CONTEXT_PADDING = "pkcs";


    /**
     * isCnpRawData picks the field group. True gives names like
     * "payment[cnp_raw_data][data_value]", and false gives "payment[raw_data][data_value]". The
     * card is dereferenced without a check, so it must be non-null.
     */
    public static void decoratePaymentRequest(MultipartEntity requestEntity, Card card, boolean isCnpRawData) {
        try {
            final String rawData = isCnpRawData? "cnp_raw_data" : "raw_data";

            if (card.hasEMVIccData()) {
                // The ICC data is upper-cased before sending, so "9f02" is sent as "9F02".
                requestEntity.addPart("payment[cnp_transaction_certificate]", new StringBody(card.getEMVIccData().toUpperCase()));
            }

            if (card.hasTransactionType()) {
                requestEntity.addPart("payment[emv_transaction_type]", new StringBody(card.getTransactionType()));
            }

            requestEntity.addPart("payment[pos_data][pos_entry_mode]", new StringBody(card.getPOSEntryMode()));
            // The terminal encoding is fixed to "hex" whatever the card reports.
            requestEntity.addPart("payment[pos_data][terminal_encoding]", new StringBody("hex"));

            requestEntity.addPart("payment[" + rawData + "][encryption_context_algorithm]", new StringBody(card.getEncryptionContextAlgorithm()));
            requestEntity.addPart("payment[" + rawData + "][encryption_context_version]", new StringBody(card.getEncryptionContextVersion()));
            // The data block uses the card's KSN as its context parameter. The PIN block below
            // uses getPINKSN instead.
            requestEntity.addPart("payment[" + rawData + "][encryption_context_parameter]", new StringBody(card.getKSN()));
            requestEntity.addPart("payment[" + rawData + "][encryption_context_value]", new StringBody(card.getEncryptionContextValue()));
            // Only swiper payments omit the padding field from the data block.
            if (AcceptSDK.getPaymentMethod() != AcceptSDK.PaymentMethod.SWIPER) {
                requestEntity.addPart("payment[" + rawData + "][encryption_context_padding]", new StringBody(ENCRYPTION_CONTEXT_PADDING));
            }

            Card.Data data = card.getData();

            requestEntity.addPart("payment[" + rawData + "][data_encoding]", new StringBody(data.dataEncoding));

            //SEPA payments use a fixed data format. Otherwise we use the card's data format.
            if (AcceptSDK.getPaymentTransactionType() == AcceptSDK.TransactionType.SEPA_PAYMENT) {
                requestEntity.addPart("payment[" + rawData + "][data_format]", new StringBody("thor-unimag123"));
            }else{
                requestEntity.addPart("payment[" + rawData + "][data_format]", new StringBody(data.dataFormat));
            }

            requestEntity.addPart("payment[" + rawData + "][data_value]", new StringBody(data.dataValue));

            // The PIN block reuses the data block's algorithm, version and context value, but
            // sends its own KSN and always includes padding.
            if (card.hasPIN()) {
                requestEntity.addPart("payment[cnp_pin_data][encryption_context_algorithm]", new StringBody(card.getEncryptionContextAlgorithm()));
                requestEntity.addPart("payment[cnp_pin_data][encryption_context_version]", new StringBody(card.getEncryptionContextVersion()));
                requestEntity.addPart("payment[cnp_pin_data][encryption_context_parameter]", new StringBody(card.getPINKSN()));
                requestEntity.addPart("payment[cnp_pin_data][encryption_context_padding]", new StringBody(ENCRYPTION_CONTEXT_PADDING));
                requestEntity.addPart("payment[cnp_pin_data][encryption_context_value]", new StringBody(card.getEncryptionContextValue()));

                requestEntity.addPart("payment[cnp_pin_data][data_encoding]", new StringBody(card.getPinDataEncoding()));
                requestEntity.addPart("payment[cnp_pin_data][data_format]", new StringBody(card.getPinDataFormat()));
                requestEntity.addPart("payment[cnp_pin_data][data_value]", new StringBody(card.getEncryptedPIN()));

                requestEntity.addPart("payment[cnp_pin_input_length_capability]", new StringBody(card.getPinInputCapability()));
            }

            TerminalInfo terminalInfo = AcceptSDK.getTerminalInfo();
            // The serial number field is skipped when there is no terminal info or its serial
            // number is null or empty.
            if (terminalInfo != null && !TextUtils.isEmpty(terminalInfo.serialNumber)) {
                requestEntity.addPart("payment[terminal_serial_number]", new StringBody(terminalInfo.serialNumber));
            }
        } catch (UnsupportedEncodingException e) {
            // The method returns normally after logging, so the caller still posts an entity that
            // may be missing the later fields.
            L.e(AcceptSDK.TAG, "Unsupported encoding while uploading a payment", e);
        }
    }

    /**
     * Adds fields only when AcceptSDK holds a cashback item. The amount is sent in minor units:
     * scaleByPowerOfTen(2) followed by toBigInteger drops any fraction, so 5.5 becomes "550" and
     * 12.345 becomes 1234.5 and then "1234".
     */
    static void addCashBackAttributes(MultipartEntity requestEntity) {
        try {
            if (AcceptSDK.getCashBackItem() != null) {
                requestEntity.addPart("payment[cashback_item][amount]", new StringBody(AcceptSDK.getCashBackItem().getAmount().scaleByPowerOfTen(2).toBigInteger().toString()));
                // The note is sent only when it is non-empty.
                if (!TextUtils.isEmpty(AcceptSDK.getCashBackItem().getNote())) {
                    requestEntity.addPart("payment[cashback_item][note]", new StringBody(AcceptSDK.getCashBackItem().getNote()));
                }
            }
        } catch (UnsupportedEncodingException e) {
            L.e(AcceptSDK.TAG, "Unsupported encoding while uploading a payment", e);
        }
    }

    /**
     * All seven fields are added unconditionally. subMerchantInfo must be non-null, which is why
     * callers check getSubMerchant() first.
     */
    static void addSubMerchantInfo(MultipartEntity requestEntity, SubMerchantInfo subMerchantInfo) {
        try {
            requestEntity.addPart("payment[sub_merchant][id]", new StringBody(subMerchantInfo.getSubMerchantId()));
            requestEntity.addPart("payment[sub_merchant][name]", new StringBody(subMerchantInfo.getSubMerchantName()));
            requestEntity.addPart("payment[sub_merchant][country]", new StringBody(subMerchantInfo.getSubMerchantCountry()));
            requestEntity.addPart("payment[sub_merchant][state]", new StringBody(subMerchantInfo.getSubMerchantState()));
            requestEntity.addPart("payment[sub_merchant][city]", new StringBody(subMerchantInfo.getSubMerchantCity()));
            requestEntity.addPart("payment[sub_merchant][street]", new StringBody(subMerchantInfo.getSubMerchantStreet()));
            requestEntity.addPart("payment[sub_merchant][postal_code]", new StringBody(subMerchantInfo.getSubMerchantPostCode()));
        } catch (UnsupportedEncodingException e) {
            L.e(AcceptSDK.TAG, "Unsupported encoding while uploading a payment", e);
        }
    }

    /**
     * additionalFields itself is dereferenced without a check. Each of the four fields is sent
     * only when non-null, so an empty string is still sent.
     */
    static void addPaymentAdditionalFields(MultipartEntity requestEntity, PaymentAdditionalFields additionalFields){
        try {

            if(additionalFields.getPeFunctionId() != null){
                requestEntity.addPart("payment[pe_function_id]", new StringBody(additionalFields.getPeFunctionId()));
            }

            if(additionalFields.getPeJobId() != null){
                requestEntity.addPart("payment[pe_job_id]", new StringBody(additionalFields.getPeJobId()));
            }

            if(additionalFields.getEeDescriptor() != null){
                requestEntity.addPart("payment[ee_descriptor]", new StringBody(additionalFields.getEeDescriptor()));
            }

            if(additionalFields.getEeOrderNumber() != null){
                requestEntity.addPart("payment[ee_order_number]", new StringBody(additionalFields.getEeOrderNumber()));
            }

        }catch(UnsupportedEncodingException e){
            // The log message includes additionalFields.toString() to show which values were being
            // sent.
            L.e(AcceptSDK.TAG, "Unsupported encoding while uploading "+additionalFields.toString(), e);
        }
    }

}
