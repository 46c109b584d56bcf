/*
 * Turns a JSON error body from the API into an error code and a localised message. parseErrors
 * starts from the validation code. It then takes code and body from the first source present, in
 * this order: amount array, base array, plain code, cashback array, top-level payment error.
 * setCode stores each code and at once picks the message through setMessage. setMessage maps known
 * codes to string resources and other numeric codes through WCDCode.
 */
package de.evlabex.accept.sdk;

import android.text.TextUtils;

import de.evlabex.accept.sdk.model.WCDCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ApiErrorResponse extends ErrorResponse
{
	/**
	 * JSON keys read from the error body.
	 */
	private static final String AMOUNT = "amount";
	private static final String BASE = "base";
	private static final String CODE = "code";
	private static final String BODY = "body";
	private static final String ERROR_CODE = "error_code";
	private static final String ERRORS = "errors";
	private final String CASHBACK_AMOUNT = "cashback_amount";
	private final String TECHNICAL_MESSAGE = "technical_message";
	// cash back error constants
	private final String INVALID_RUPAY_PARAMETER = "-701";
	private final String INVALID_VISA_MASTERCARD_PARAMETER = "-702";
	private final String MULTIPLE_TRANSACTIONS_DEFINED = "-703";
	private final String CASBACK_WITH_SALE_NOT_SUPPORTED = "-704";
	private final String LOW_CASHBACK_AMOUNT = "-705";
	private final String HIGH_CASHBACK_AMOUNT = "-706";
	/**
	 * Technical message from a payment error; setMessage prefers it over the resource text only
	 * for the low and high cashback codes.
	 */
	String special_message = null;
	
	
	// error codes
	static String SMS_ERROR = "-400";
	static String SMS_GATEWAY_ERROR = "-401";
	static String INVALID_EMAIL_ERROR = "-402";
	static String VALIDATION_ERROR = "-300";
	static final String MERCHANT_DISABLED = "-201";
	static final String MERCHANT_LIMIT_EXCEEDED = "-202";
	static final String NOT_SUPPORTED_SCHEME = "-709";
	
	/**
	 * Body text of the last errors entry read, returned by getMessageBody; stays null if no entry
	 * was read.
	 */
	private String mBody;
	
	ApiErrorResponse()
	{
	}
	
	@Override
	void parseErrors(String errorResponse)
	{
		// Set first so that any early return or JSON failure leaves code -300 and the validation
		// message.
		setCode(VALIDATION_ERROR);
		try
		{
			JSONObject errorRoot = new JSONObject(errorResponse);
			JSONObject errorsObj = errorRoot.optJSONObject(ERRORS);
			
			if(null == errorsObj)
			{
				// With no errors object the top-level error_code is never examined, and the code
				// stays -300.
				return;
			}
			
			JSONArray amountJsonArray = errorsObj.optJSONArray(AMOUNT);
			JSONArray baseJsonArray = errorsObj.optJSONArray(BASE);
			JSONArray cashbackJsonArray = errorsObj.optJSONArray(CASHBACK_AMOUNT);
			
			String code = null;
			
			// optString returns an empty string, not null, for a missing key. So the final branch
			// below runs whenever no earlier branch matches, and parsePaymentErrors then ignores
			// empty values.
			String errorCode = errorRoot.optString(ERROR_CODE);
			
			// The loop keeps overwriting, so the last entry's code and body win; an entry without
			// a body key sets mBody to an empty string.
			if(null != amountJsonArray)
			{
				for(int i = 0 ; i < amountJsonArray.length() ; i++)
				{
					JSONObject errorJsonObject = amountJsonArray.optJSONObject(i);
					if(null != errorJsonObject)
					{
						code = errorJsonObject.optString(CODE);
						if(null != errorJsonObject.optString(BODY))
						{
							mBody = errorJsonObject.optString(BODY);
						}
					}
				}
			}
			else if(null != baseJsonArray)
			{
				for(int i = 0 ; i < baseJsonArray.length() ; i++)
				{
					JSONObject errorJsonObject = baseJsonArray.optJSONObject(i);
					if(null != errorJsonObject)
					{
						code = errorJsonObject.optString(CODE);
						if(null != errorJsonObject.optString(BODY))
						{
							mBody = errorJsonObject.optString(BODY);
						}
					}
				}
			}			
			else if(errorsObj.has(CODE))
			{
				code = errorsObj.optString(CODE);
			}
			else if(cashbackJsonArray != null) {
				for (int i = 0; i < cashbackJsonArray.length(); i++) {
					JSONObject errorJsonObject = (JSONObject) cashbackJsonArray.get(i);
					if (null != errorJsonObject) {
						code = errorJsonObject.optString(CODE);
						if (null != errorJsonObject.optString(BODY)) {
							mBody = errorJsonObject.optString(BODY);
						}
					}
				}
			} else if(errorCode != null){
				 parsePaymentErrors(errorRoot);

			}
			// An entry without a code key gives "", which setCode stores; setMessage then falls
			// through to the unknown message, and hasErrors returns false.
			if(code != null)
			{
				setCode(code);
			}
		} catch(JSONException ex)
		{
			// Malformed JSON is only logged; the code set earlier stays in place.
			L.e(this, "Error while processing api response", ex);
		}
		
	}

	void parsePaymentErrors(JSONObject errorsObj){
		String errorCode = errorsObj.optString(ERROR_CODE);
		// Skips an empty error_code and the literal text "null", leaving the current code.
		if(!TextUtils.isEmpty(errorCode) && !errorCode.equalsIgnoreCase("null"))
		{
			String errorMessage = errorsObj.optString(TECHNICAL_MESSAGE);
			// The technical message is stored before setCode, so setMessage can already use it for
			// -705 or -706.
			if(!TextUtils.isEmpty(errorMessage) && !errorMessage.equalsIgnoreCase("null"))
			{
				special_message = errorMessage;
			}
			setCode(errorCode);
		}
	}
	
	boolean hasErrors()
	{
		// After parseErrors this is true unless an empty code was stored.
		return !TextUtils.isEmpty(mCode);
	}
	
	String getMessageBody(){
		return mBody;
	}
	
	private void setCode(String code)
	{
		mCode = code;
		setMessage(code);
	}
	
	private void setMessage(String errorCode)
	{
		if(errorCode.equalsIgnoreCase(VALIDATION_ERROR))
		{
			mMessage = AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_api_validation);
		} else if(errorCode.equalsIgnoreCase(SMS_ERROR))
		{
			mMessage = AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_api_smserror);
		} else if(errorCode.equalsIgnoreCase(SMS_GATEWAY_ERROR))
		{
			mMessage = AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_api_smsgatewayerror);
		} else if(errorCode.equalsIgnoreCase(INVALID_EMAIL_ERROR))
		{
			mMessage = AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_api_invalidemail);
		} else if(errorCode.equalsIgnoreCase(MERCHANT_DISABLED))
		{
			mMessage = AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_api_merchantdisabled);
		} else if(errorCode.equalsIgnoreCase(MERCHANT_LIMIT_EXCEEDED))
		{
			mMessage = AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_api_merchantlimitexceeded);
		}
		else if(errorCode.equalsIgnoreCase(INVALID_RUPAY_PARAMETER))
		{
			mMessage = AcceptSDK.getContext().getString(R.string.acceptsdk_cashback_error_invalid_rupay_param);
		}
		else if(errorCode.equalsIgnoreCase(INVALID_VISA_MASTERCARD_PARAMETER))
		{
			mMessage = AcceptSDK.getContext().getString(R.string.acceptsdk_cashback_error_invalid_visa_mc_param);
		}
		else if(errorCode.equalsIgnoreCase(MULTIPLE_TRANSACTIONS_DEFINED))
		{
			mMessage = AcceptSDK.getContext().getString(R.string.acceptsdk_cashback_error_multiple_transactions_defined);
		}
		else if(errorCode.equalsIgnoreCase(CASBACK_WITH_SALE_NOT_SUPPORTED))
		{
			mMessage = AcceptSDK.getContext().getString(R.string.acceptsdk_cashback_error_sale_not_supported);
		}
		else if(errorCode.equalsIgnoreCase(LOW_CASHBACK_AMOUNT))
		{
			mMessage = AcceptSDK.getContext().getString(R.string.acceptsdk_cashback_error_amount_to_low);
			// For example, a -705 payment error with a technical message shows that message
			// instead of the resource text.
			if(!TextUtils.isEmpty(special_message)){
				mMessage = special_message;
			}
		}
		else if(errorCode.equalsIgnoreCase(HIGH_CASHBACK_AMOUNT))
		{
			mMessage = AcceptSDK.getContext().getString(R.string.acceptsdk_cashback_error_amount_to_high);
			if(!TextUtils.isEmpty(special_message)){
				mMessage = special_message;
			}
		}
		else if(errorCode.equalsIgnoreCase(NOT_SUPPORTED_SCHEME))
		{
			mMessage = AcceptSDK.getContext().getString(R.string.acceptsdk_api_scheme_not_supported);
		}
		else {
			try
			{
				// Any other code is parsed as an int and looked up in WCDCode. A non-numeric code
				// throws NumberFormatException, which is an IllegalArgumentException; like a
				// failed lookup, it ends at the unknown message.
				WCDCode dcd = WCDCode.forValue(Integer.parseInt(errorCode));
				if(null != dcd)
				{
					mMessage = dcd.getDescription(AcceptSDK.getContext());
					return;
				}
			} catch(IllegalArgumentException ex)
			{
				// nothing to log
			}
			mMessage = AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_api_unknown);
		}
	}
}
