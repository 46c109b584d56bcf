/*
 * Loads the merchant's data with an authorized GET and, unless built with parseResponse false,
 * sets the EMV configuration and stores the merchant data in the SDK preferences. A default
 * currency is required: the merchant's own currency, else the first of its currency set, else
 * parsing fails with a JSONException. After storing, any extension login steps run one by one; the
 * loop ends early if the request is stopped, or if a step reports a network or timeout error,
 * which then replaces this request's result. The returned value is always null.
 */
package de.evlabex.accept.sdk;

import android.text.TextUtils;

import de.evlabex.accept.sdk.extensions.LoginStep;
import de.evlabex.accept.sdk.model.EMVConfig;

import java.text.ParseException;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper class for request to get merchant data and store it in the
 * preferences.
 */
class GetUserRequest extends CustomRequest<Object>
{
    public static final String NAME = "CoreGetUserRequest";
    public final static String PARAM_AID_CONFIGURATIONS = "aid_configurations";
    /**
     * False makes parseResponse return null without storing anything.
     */
    private boolean parseResponse = true;

    /** Creates new GetUser request. */
    GetUserRequest()
    {
        this(true);
    }

    GetUserRequest(boolean parseResponse)
    {
        super(RequestType.GET, RequestCollisionPolicy.CANCEL_OLD);
        addGETParam(RequestParam.AUTH_TOKEN);
        this.parseResponse = parseResponse;
    }

    @Override
    protected String getURI()
    {
        return "user.json";
    }

    @Override
    protected void preExecuteRequest()
    {
    }

    @Override
    protected Object parseResponse(String response) throws JSONException, ParseException
    {
        // This runs before the parseResponse check, so malformed JSON throws even when nothing is
        // to be stored.
        JSONObject responseJson = new JSONObject(response);

        if (!parseResponse)
        {
            return null;
        }

        // Parse the merchant info.
        Merchant merchant = new Merchant(responseJson);

        AcceptSDK.setEMVConfig(EMVConfig.fromUserData(responseJson));

        // Get the default currency or just the list of currencies from the
        // current
        // merchant info.

        // select currency
        String defaultCurrency = merchant.getCurrency();
        if (TextUtils.isEmpty(defaultCurrency))
        {
            Set<String> currencies = merchant.getCurrencies();
            if (!currencies.isEmpty())
            {
                // The first element in the set's iteration order is taken, so which currency wins
                // depends on the Set implementation returned.
                defaultCurrency = currencies.toArray(new String[currencies.size()])[0];
            }
        }

        if (!TextUtils.isEmpty(defaultCurrency))
        { // Save currency, limits and merchant info.
            getAPI().getPreferences().storeMerchantInfo(merchant);
            getAPI().getPreferences().storeAmountPreferences(defaultCurrency, merchant.getAmountLowerLimit(),
                    merchant.getAmountUpperLimit(), merchant.getServiceChargeAmount(),
                    merchant.getCountryTaxRatesArrayString(), merchant.getCurrencies());
            getAPI().getPreferences().setMerchantCategoryCode(merchant.getMerchantCategoryCode());
            getAPI().getPreferences().setMerchantServiceCharge(merchant.getMerchantServiceCharge());
            getAPI().getPreferences().setMerchantServiceChargeTax(merchant.getMerchantServiceChargeTax());
            getAPI().getPreferences().setMerchantServiceChargeFixedAmount(merchant.getMerchantServiceChargeFixedAmount());
            getAPI().getPreferences().setMerchantWait_for_receipt_ms(merchant.getWait_for_receipt_ms());
            getAPI().getPreferences().setMerchantRefreshReceiptFreqMs(merchant.getRefresh_receipt_freq_ms());

            // A resource flag overrides the server here: service charge amount and tax are reset
            // to 0 after the merchant values were stored above.
            if (AcceptSDK
                    .getContext()
                    .getResources()
                    .getBoolean(R.bool.acceptsdk_dont_use_server_service_charge))
            {
                getAPI().getPreferences().setServiceChargeAmount(0f);
                getAPI().getPreferences().setServiceChargeTax(0f);
            }

        }
        else
        {
            // Thrown when there is neither a currency nor a non-empty currency set; no preferences
            // are written, though the EMV configuration set earlier stays in place.
            throw new JSONException("Can't parse currency.");
        }

        // Run extension login steps (if exists).
        List<LoginStep> steps = AcceptSDK.getExtensionLoginSteps();
        if (steps != null)
        {
            for (LoginStep step : steps)
            {
                // The stop state is checked both before and after each step, so a stop during a
                // step discards that step's result.
                if (isStopped())
                {
                    return null;
                }
                ApiResult res = step.execute();
                if (isStopped())
                {
                    return null;
                }

                // Check if we have a Network error and stop the login process.
                if (res != null && res.isSuccess())
                {
                    // ok
                }
                else if (res != null
                        && (res.getCode() == ApiResult.Code.Network || res.getCode() == ApiResult.Code.NetworkTimeOut))
                {
                    // Only network and timeout failures abort login; a null result or any other
                    // error is ignored and the next step runs.
                    setAPIResult(res);
                    return null;
                }
                else
                {
                    // no result or another not handled error
                }
            }
        }

        /* No errors residing, everything went through.. */
        return null;
    }

}
