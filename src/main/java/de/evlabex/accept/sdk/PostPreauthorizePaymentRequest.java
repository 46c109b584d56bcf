/*
 * Builds the multipart POST that pre-authorises a card payment against payments.json and turns the
 * backend's answer into a PreAuthorisationResult. The constructor starts from the RequestPayment's
 * form entity and adds card, sub-merchant, additional-field and cash-back parts to it.
 * parseResponse builds a Payment from the JSON and picks a failure reason for declined or
 * erroneous payments. It also stores the EMV data, the GUWID, the authorisation code and the
 * transaction ID that later requests read from AcceptSDK. preReturnResult maps the final ApiResult
 * code to a PreAuthResultCodeType, reads issuer data out of the stored EMV TLV string and fills in
 * a default issuer response code. postExecuteRequest then hands the result to the CNP controller
 * if one is set and notifyController is true.
 */
package de.evlabex.accept.sdk;

import android.content.Context;
import android.text.TextUtils;

import de.evlabex.accept.sdk.cnp.CNPController;
import de.evlabex.accept.sdk.cnp.PreAuthResultCodeType;
import de.evlabex.accept.sdk.cnp.PreAuthorisationResult;
import de.evlabex.accept.sdk.model.Payment;
import de.evlabex.accept.sdk.model.WCDCode;
import de.evlabex.accept.sdk.util.emv.BERTLV;
import de.evlabex.accept.sdk.util.emv.EMVUtil;
import de.evlabex.accept.sdk.util.emv.EmvUtils;

import java.io.ByteArrayInputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link Request} for posting payment to Accept Backend.
 */
class PostPreauthorizePaymentRequest extends CustomRequest<PreAuthorisationResult> {
    private static String TAG = PostPreauthorizePaymentRequest.class.getSimpleName();

    /**
     * Lowercased with Locale.US so that it matches technicalMessage, which isInsufficientFund
     * lowercases the same way, whatever the device locale is.
     */
    private static final String INSUFFICIENT_FUNDS_FOR_CREDIT_CARD_PHRASE = "limit is exceeded".toLowerCase(Locale.US);
    /**
     * Payment that was processed by this request. But uses data from backend response as these values might differ from values set in {@link RequestPayment}
     */
    private Payment preauthorisedPayment;

    /**
     * Kept so that parseResponse can write the returned authorisation code back into this
     * payment's card details.
     */
    private RequestPayment payment;
    /**
     * Written by parseResponse and read by preReturnResult. It stays null only if parseResponse
     * never ran, and processEMVICCData then skips all TLV parsing.
     */
    private String EMVICCData = null;
    /**
     * When false, postExecuteRequest does not pass the result to the CNP controller.
     */
    private boolean notifyController = true;

    PostPreauthorizePaymentRequest(Context context, RequestPayment payment, boolean notifyController) {
        super(RequestType.POST, RequestCollisionPolicy.CANCEL_OLD);
        addGETParam(RequestParam.AUTH_TOKEN);

        MultipartEntity formEntity = payment.getFormEntity();

        // Resource flag that decides whether raw CNP card data is sent. The override below can
        // turn it off.
        boolean paymentUseCNPRawData = context.getApplicationContext().getResources().getBoolean(R.bool.use_cnp_raw_data);
        // The ternary binds looser than the && chain, so raw data is forced off only when card
        // details exist, the POS entry mode starts with "90" or "02" and signature bytes are
        // present. Otherwise the resource flag decides. For example, entry mode "051" always falls
        // back to the flag.
        boolean useCNPRawData = (payment.cardDetails != null)
                                && (payment.cardDetails.getPOSEntryMode() != null)
                                && (payment.cardDetails.getPOSEntryMode().startsWith("90") || payment.cardDetails.getPOSEntryMode().startsWith("02"))
                                && AcceptSDK.getSignatureBytes() != null ? false : paymentUseCNPRawData;
        PaymentRequestV3.decoratePaymentRequest(formEntity, payment.getCardDetails(), useCNPRawData);

        if (AcceptSDK.getSubMerchant() != null) {
            PaymentRequestV3.addSubMerchantInfo(formEntity, AcceptSDK.getSubMerchant());
        }
        PaymentRequestV3.addPaymentAdditionalFields(formEntity, AcceptSDK.getPaymentAdditionalFields());
        PaymentRequestV3.addCashBackAttributes(formEntity);
        setPostEntity(formEntity);
        this.payment = payment;
        this.notifyController = notifyController;
    }

    @Override
    protected PreAuthorisationResult parseResponse(String response) throws JSONException, ParseException {
        JSONObject mainObject = new JSONObject(response);

        preauthorisedPayment = new Payment(mainObject);

        // Payment errors are parsed only while the call itself still counts as successful, so a
        // transport failure code already set is not overwritten.
        if (getApiResult().isSuccess()) {
            getApiResult().parsePaymentErrors(mainObject);
        }
        // Checks run in a fixed order and only the first match fails the request: code 55 as
        // IncorrectPIN, then insufficient funds, then "-709" as SchemeNotSupported, then a
        // Evlabex or generic error.
        if (getApiResult().isSuccess() && (getApiResult().getApiErrorResponse().hasErrors() || preauthorisedPayment.getStatus().equals(AcceptSDK.Status.REJECTED))) {
            // Error code 55 is tested before insufficient funds, so a payment with code 55 is
            // never reported as InsufficientFunds.
            if (preauthorisedPayment.getErrorCode() == 55) {
                fail(ApiResult.Fail.IncorrectPIN, null);
            } else if (isInsufficientFund(preauthorisedPayment)) {
                fail(ApiResult.Fail.InsufficientFunds, null);
            } else if ("-709".equals(getApiResult().getApiErrorResponse().getCode())) {
                fail(ApiResult.Fail.SchemeNotSupported, null);
            } else {
                WCDCode wcdCode = null;
                try {
                    // An unknown code either yields null or throws, and both end as
                    // IllegalArguments. Only a code WCDCode recognises becomes EvlabexError.
                    wcdCode = WCDCode.forValue(preauthorisedPayment.getErrorCode());
                    if (wcdCode != null) {
                        fail(ApiResult.Fail.EvlabexError, null);
                    } else {
                        fail(ApiResult.Fail.IllegalArguments, null);
                    }
                } catch (IllegalArgumentException e) {
                    fail(ApiResult.Fail.IllegalArguments, null);
                }
            }
        }

        // optString returns an empty string for a missing key rather than null, so the GUWID and
        // authorisation code stored below are never null.
        String guwid = mainObject.optString("guwid");
        String authCode = mainObject.optString("authorization_code");

        EMVICCData = mainObject.optString("emvicc_data");
        // Requires the request payment to carry card details. This step runs even when the request
        // was failed above.
        payment.getCardDetails().setAuthorozationNumber(authCode);
        AcceptSDK.setLastGuwid(guwid);

        if (preauthorisedPayment != null) {
            // Publishes the transaction ID that PostTransactionCompletionRequest later reads to
            // build its payments/<id>.json URI.
            AcceptSDK.setLastTransactionID(preauthorisedPayment.getTransactionId());
        }

        // The value the caller receives is built in preReturnResult from preauthorisedPayment and
        // EMVICCData, not returned here.
        return null;
    }

    /**
     * Checks if the declined transaction was triggered by insufficient funds on credit card
     *
     * @param preauthorisedPayment preauthorised payment
     * @return true if declined due to insufficient funds
     */
    private boolean isInsufficientFund(Payment preauthorisedPayment) {
        // Code 51 always counts as insufficient funds. Code 5 counts only when the technical
        // message contains the phrase in any letter case. For example, code 5 with "Credit Limit
        // Is Exceeded" matches, but code 5 with no message does not.
        if (preauthorisedPayment.getErrorCode() == 51) {
            return true;
        }
        return preauthorisedPayment.getErrorCode() == 5 && preauthorisedPayment.technicalMessage != null && preauthorisedPayment.technicalMessage.toLowerCase(Locale.US).contains(INSUFFICIENT_FUNDS_FOR_CREDIT_CARD_PHRASE);
    }

    @Override
    protected void preExecuteRequest() {
    }

    @Override
    protected PreAuthorisationResult preReturnResult() {
        // The result code comes from whatever ApiResult code the request ended with, so failures
        // set in parseResponse show up here, mostly as DECLINED.
        PreAuthResultCodeType preAuthResultCodeType = resultFromCode(getApiResult().getCode());
        L.d(TAG, ">>> PreAuthResult code " + preAuthResultCodeType.name() + " / " + getApiResult().getCode().name());
        PreAuthorisationResult preAuthorisationResult = new PreAuthorisationResult(preAuthResultCodeType);
        preAuthorisationResult.setPayment(preauthorisedPayment);
        // Runs after the result code is set, because a TLV parse error can downgrade SUCCESS to
        // DECLINED and the issuer response code default depends on that code.
        processEMVICCData(EMVICCData, preAuthorisationResult);
        return preAuthorisationResult;
    }

    @Override
    protected void postExecuteRequest() {
        CNPController cnpController = AcceptSDK.getCNPController();
        if (cnpController != null && notifyController) {
            // getResult() is the PreAuthorisationResult built by preReturnResult.
            cnpController.setPreauthorizationResult(getResult());
        }
    }

    @Override
    protected String getURI() {
        return "payments.json";
    }

    private void processEMVICCData(String EMVICCData, PreAuthorisationResult result) {
        if (EMVICCData != null) {
            result.setEmvData(EMVICCData);

            // The hex string is decoded to bytes and read one BER-TLV at a time until the stream
            // is empty. Only tags 91, 8a, 71 and 72 affect the result.
            byte[] data = EvlabexAPI.hexStringToByteArray(EMVICCData);

            ByteArrayInputStream stream = new ByteArrayInputStream(data);
            try {
                ArrayList<BERTLV> tlvList = new ArrayList<>();

                while (stream.available() > 0) {
                    BERTLV tlv = EMVUtil.getNextTLV(stream);
                    tlvList.add(tlv);
                    if (tlv.getTag().getId().equals("91")) {
                        result.setIssuerAuthenticationData(EmvUtils.hexFromBytes(tlv.getValueBytes()).toUpperCase());
                    } else if ((tlv.getTag().getId().equals("8a"))) {
                        // The 8a value bytes go through hex and back to bytes, one character per
                        // byte. For example, value bytes 0x30 0x35 give hex "3035" and then "05".
                        // Byte.parseByte rejects pairs above "7f", and the catch below handles
                        // that.
                        String hex = EmvUtils.hexFromBytes(tlv.getValueBytes());
                        StringBuffer issuerResponseCode = new StringBuffer();
                        for (int i = 0; i < hex.length(); i += 2) {
                            byte b = Byte.parseByte(hex.substring(i, i + 2), 16);
                            issuerResponseCode.append(new String(new byte[]{b}));
                        }

                        result.setIssuerResponseCode(issuerResponseCode.toString());
                    }
                    // SCRIPT
                    else if (tlv.getTag().getId().equals("71") || tlv.getTag().getId().equals("72")) { //$NON-NLS-1$ //$NON-NLS-2$
                        // script is passed on as tag + two-digit hex length + value
                        String valueHex = EmvUtils.hexFromBytes(tlv.getValueBytes()).toUpperCase();
                        // The length is written as upper-case hex padded to two digits. For
                        // example, tag 71 with 10 value bytes gives length "0A" and a script
                        // string of "710A" followed by the value hex.
                        String tlvLen = Integer.toHexString(tlv.getValueBytes().length).toUpperCase();

                        if (tlvLen.length() == 0) {
                            tlvLen = "00"; //$NON-NLS-1$
                        } else if (tlvLen.length() == 1) {
                            tlvLen = "0" + tlvLen; //$NON-NLS-1$
                        }

                        result.setIssuerScript(tlv.getTag().getId() + tlvLen + valueHex);
                    }
                }
            } catch (Exception e) {
                // Any failure while parsing the EMV data downgrades a SUCCESS result to DECLINED.
                // Results with other codes keep their code.
                if (result.getPreAuthResultCode() == PreAuthResultCodeType.SUCCESS) {
                    result.setPreAuthResultCode(PreAuthResultCodeType.DECLINED);
                }
            }

        }

        // Except for network-unavailable and timeout results, a missing issuer response code
        // defaults to "05", and this default covers SUCCESS results too.
        if ((result.getPreAuthResultCode() != PreAuthResultCodeType.NETWORK_NOT_AVAILABLE &&
                result.getPreAuthResultCode() != PreAuthResultCodeType.TIMEOUT) &&
                TextUtils.isEmpty(result.getIssuerResponseCode())) {
            result.setIssuerResponseCode("05");
        }

        if (result.getPreAuthResultCode() == PreAuthResultCodeType.SUCCESS &&
                TextUtils.isEmpty(result.getIssuerResponseCode())) {
            result.setIssuerResponseCode("05");
        }

    }

    /**
     * Cancelled maps to CANCEL, Ok to SUCCESS, Network to NETWORK_NOT_AVAILABLE, NetworkTimeOut to
     * TIMEOUT, and InternalServerError and ServerDeploy to UNABLE_TO_GO_ONLINE. Every other code,
     * including any not listed, maps to DECLINED.
     */
    private PreAuthResultCodeType resultFromCode(ApiResult.Code code) {
        PreAuthResultCodeType preAuthResultCodeType;
        switch (code) {
            case Cancelled:
                preAuthResultCodeType = PreAuthResultCodeType.CANCEL;
                break;
            case CardDataNotSet:
                preAuthResultCodeType = PreAuthResultCodeType.DECLINED;
                break;
            case CurrencyNotSet:
                preAuthResultCodeType = PreAuthResultCodeType.DECLINED;
                break;
            case EmailError:
                preAuthResultCodeType = PreAuthResultCodeType.DECLINED;
                break;
            case IllegalArguments:
                preAuthResultCodeType = PreAuthResultCodeType.DECLINED;
                break;
            case IncorrectPIN:
                preAuthResultCodeType = PreAuthResultCodeType.DECLINED;
                break;
            case InsufficientFunds:
                preAuthResultCodeType = PreAuthResultCodeType.DECLINED;
                break;
            case FailureConfigDownload:
                preAuthResultCodeType = PreAuthResultCodeType.DECLINED;
                break;
            case InternalServerError:
                preAuthResultCodeType = PreAuthResultCodeType.UNABLE_TO_GO_ONLINE;
                break;
            case ItemLessThanZero:
                preAuthResultCodeType = PreAuthResultCodeType.DECLINED;
                break;
            case ItemsNotSet:
                preAuthResultCodeType = PreAuthResultCodeType.DECLINED;
                break;
            case MerchantDisabled:
                preAuthResultCodeType = PreAuthResultCodeType.DECLINED;
                break;
            case MerchantLimitExceeded:
                preAuthResultCodeType = PreAuthResultCodeType.DECLINED;
                break;
            case Network:
                preAuthResultCodeType = PreAuthResultCodeType.NETWORK_NOT_AVAILABLE;
                break;
            case NetworkTimeOut:
                preAuthResultCodeType = PreAuthResultCodeType.TIMEOUT;
                break;
            case NoSMSGatewayError:
                preAuthResultCodeType = PreAuthResultCodeType.DECLINED;
                break;
            case Ok:
                preAuthResultCodeType = PreAuthResultCodeType.SUCCESS;
                break;
            case ParameterIsNull:
                preAuthResultCodeType = PreAuthResultCodeType.DECLINED;
                break;
            case PaymentMethodNotSet:
                preAuthResultCodeType = PreAuthResultCodeType.DECLINED;
                break;
            case RefundRejected:
                preAuthResultCodeType = PreAuthResultCodeType.DECLINED;
                break;
            case ReverseRejected:
                preAuthResultCodeType = PreAuthResultCodeType.DECLINED;
                break;
            case SMSError:
                preAuthResultCodeType = PreAuthResultCodeType.DECLINED;
                break;
            case ServerDeploy:
                preAuthResultCodeType = PreAuthResultCodeType.UNABLE_TO_GO_ONLINE;
                break;
            case SignatureNotSet:
                preAuthResultCodeType = PreAuthResultCodeType.DECLINED;
                break;
            case TipLessThanZero:
                preAuthResultCodeType = PreAuthResultCodeType.DECLINED;
                break;
            case TransactionTypeNotSet:
                preAuthResultCodeType = PreAuthResultCodeType.DECLINED;
                break;
            case Unauthorized:
                preAuthResultCodeType = PreAuthResultCodeType.DECLINED;
                break;
            case Unexpected:
                preAuthResultCodeType = PreAuthResultCodeType.DECLINED;
                break;
            case ValidationError:
                preAuthResultCodeType = PreAuthResultCodeType.DECLINED;
                break;
            case EvlabexError:
                preAuthResultCodeType = PreAuthResultCodeType.DECLINED;
                break;
            default:
                preAuthResultCodeType = PreAuthResultCodeType.DECLINED;
                break;
        }
        return preAuthResultCodeType;
    }
}
