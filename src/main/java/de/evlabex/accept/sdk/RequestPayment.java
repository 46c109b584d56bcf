/*
 * Holds the data for one payment (items, currency, tip or tip percent, service charge, card data,
 * location and note) and turns it into a multipart form body for upload. Callers fill it through
 * the setters, call validate to check the required fields in a fixed order, and then call
 * getFormEntity. getFormEntity reads these fields along with global settings from AcceptSDK
 * (gratuity type, payment method, discount, signature bytes and terminal info) and adds one
 * "payment[...]" part per value. Amounts are BigDecimal values in currency units and are scaled by
 * 100 to the smallest unit when written. The item list and the total are guarded by paymentLock,
 * and the callback URL is static, so every instance shares it.
 */
package de.evlabex.accept.sdk;

import android.location.Location;
import android.text.TextUtils;

import de.evlabex.accept.sdk.AcceptSDK.GratuityType;
import de.evlabex.accept.sdk.AcceptSDK.PaymentMethod;
import de.evlabex.accept.sdk.AcceptSDK.TransactionType;
import de.evlabex.accept.sdk.model.CashBackItem;
import de.evlabex.accept.sdk.model.PaymentItem;
import de.evlabex.accept.sdk.model.TerminalInfo;
import de.evlabex.accept.sdk.swiper.Card;
import de.evlabex.accept.sdk.util.CardsUtils;
import de.evlabex.accept.sdk.util.TaxUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * RequestPayment: accumulates payment items, location (optional) and a payment method (EFT or CC card or cash)
 *
 */
class RequestPayment {
	
	/**
	 * Form keys for the chip-card values read from cardDetails. Each key is wrapped by payBracket
	 * before use, so TSI_KEY becomes "payment[cnp_tsi]".
	 */
	private static final String PIN_INPUT_CAPABILITY  = "cnp_pin_input_length_capability";
	private static final String TERMINAL_SERIAL_NUMBER= "terminal_serial_number";
	private static final String TERMINAL_ID_KEY 	  = "cnp_terminal_id";
	private static final String TSI_KEY 			  = "cnp_tsi";
	private static final String POS_ENTRY_MODE        = "cnp_entry_mode";
	private static final String TVR_KEY 			  = "cnp_tvr";
	private static final String APPLICATION_ID 		  = "cnp_application_id";
	private static final String APPLICATION_LABEL 	  = "cnp_application_label";
	private static final String MERCHANT_ID 		  = "cnp_merchant_id";
	private static final String ISSUER_RESPONSE_CODE  = "cnp_issuer_response_code"; 
	private static final String CAPTURE_ACTION  	  = "capture_action";
	private static final String TRANSACTION_CERTIFICATE   = "cnp_transaction_certificate";
	/**
	 * The two capture_action values. getFormEntity sends the "1" value only for an online
	 * transaction on a card where isMaestroCard() is true, and the "0" value for every other card.
	 */
	private static final String VALUE_CAPTURE_ACTION_CAPTURE = "0";
	private static final String VALUE_CAPTURE_ACTION_TRANSACTION_UPDATE = "1";
	
	
	/**
	 * Sent only for the SWIPER and TERMINAL payment methods, and only when a reader description is
	 * available.
	 */
	private static final String DEVICE_TYPE = "device_type";		// to get to know which reader is being used for payment
	
    // API keys
    public static final String TRANSACTION_TYPE = "transaction_type";
    /**
     * The three service-charge keys are added only when the gratuity type is SERVICE_CHARGE or
     * TIP_AND_SERVICE_CHARGE.
     */
    private static final String SERVICE_CHARGE = "service_charge_amount";
    private static final String SERVICE_CHARGE_TAX_RATE = "service_charge_tax_rate";
    private static final String SERVICE_CHARGE_HIDDEN = "service_charge_hidden";
    private static final String TAX_HIDDEN = "tax_hidden";
    private static final String AUTHORIZATION_METHOD = "authorization_method";
    /**
     * Package-visible rather than private, so other classes in this package can use the same key
     * names.
     */
    static final String EXPECTS_TC = "expects_tc";
    public static final String AMOUNT = "amount";
    private static final String UNIQUE_ID = "unique_id";
    public static final String CURRENCY = "currency";
    private static final String LAT = "lat";
    private static final String LNG = "lng";
    private static final String CALLBACK_URL = "callback_url";
    private static final String TIP = "tip";
    private static final String TIP_TAX_RATE = "tip_tax_rate";
    private static final String NET_TAXATION = "net_taxation";
    public static final String SIGNATURE = "signature";
    private static final String CARD_ENCODED_DATA = "card_encoded_data";
    private static final String ALIPAY_CONSUMER_ID = "ali_consumerid";
    private static final String COUNTRY_CODE = "country_code";
    private static final String CARD_NUMBER = "card_number";
    private static final String CARD_HOLDER_FIRST_NAME = "card_holder_first_name";
    private static final String CARD_HOLDER_LAST_NAME = "card_holder_last_name";
    private static final String ALIPAY = "alipay";
    private static final String CREDIT_CARD = "credit_card";
    private static final String DISCOUNT = "discount";
    
    /**
     * Name and MIME type given to the signature byte part; getFormEntity adds that part only when
     * AcceptSDK has signature bytes.
     */
    public static final String SIGNATURE_FILE_NAME = "signature.png";
    public static final String SIGNATURE_MIME_TYPE = "image/png";
    
    /**
     * Used for individual items as well as transactions
     */
    private static final String NOTE = "note";
    /**
     * Value sent as transaction_type for EFT cards; SEPA payments send the same text through a
     * literal.
     */
    private static final String EFT_CARD = "eft_card";
    /**
     * Sent as "1" when there are no card details or the card reports an online transaction, and as
     * "0" otherwise.
     */
    static final String ONLINE_INDICATOR = "online_indicator";

    /**
     * the actual callback url
     */
    protected static String callbackURL = null;	

    /**
     * a lock to make sure we pick the correct details
     */
    protected Object paymentLock = new Object();
    
    /**
     * a unique ID that you can provide yourself
     */
    protected String id = null;
    
    /**
     * credit card, Alipay
     */
    protected TransactionType transactionType = null;
    
    /**
     * the items that we are paying for
     */
    protected List<PaymentItem> items = null;
    
    /**
     * once determined, it will be set here
     */
	protected Location location = null;
	
	/**
	 * once determined, it will be here
	 */
	protected String currency = null;
	
	/**
	 * the tip amount (if null, tipPercent * items amount will be used)
	 */
	protected BigDecimal tip = null;

	
	/**
	 * tip as a fraction of the items amount, used when tip is not set
	 */
	protected Float tipPercent = null;
	
	/**
	 * any payment notes
	 */
	protected String note = null;
	
	/**
	 * any service charge value
	 */
	protected BigDecimal serviceCharge = null;
    
	/**
	 * Only read and written through its accessors. Neither getTotalAmount nor getFormEntity uses
	 * it.
	 */
	protected CashBackItem cashBackItem;
	
	/**
	 * any card details, eft card details or null if cash
	 */
	protected Card cardDetails = null;
	
	/**
	 * any tip has a tax rate
	 */
	protected float tipTaxRate = 0f;
	
	/**
	 * whether net taxation is used for the items
	 */
	protected boolean netTaxation = false;
    
	/**
	 * country code sent with the payment
	 */
	protected String countryCode = null;

	
	/**
	 * should the payment only be authorized 
	 */
	protected boolean isAuthorize = false;

    /**
     * Alipay customer login code
     */
    protected String alipayCustomerCode = null;
    
    /**
     * The total amount to be discounted (if any) in %
     */
    protected Float discount = null;
    
    /**
     * Usage text set by the merchant
     */
    protected String usage = null;
    
    /**
     * a payment constructor
     * @param id
     */
	RequestPayment(String id)
	{
		// The caller may pass null or an empty id; in both cases getFormEntity leaves out the
		// unique_id part.
		this.id = id;
		// Starts as CARD_PAYMENT, so validate requires signature bytes and card details until the
		// type is changed.
		this.transactionType = TransactionType.CARD_PAYMENT;
		// Starts with an empty list rather than null, so validate reports ItemsNotSet through the
		// size check, not the null check.
		this.items = new ArrayList<PaymentItem>();
	}
	
	/**
	 * Debug text only. The gratuity type comes from AcceptSDK, not from this object, and each item
	 * is listed with its note and total price.
	 */
	public String toString() {
		
		// Prints the runtime class of the list, not its contents; the items follow one per line.
		String ret = "TransactionType: " + transactionType + "\nGratuityType: " + AcceptSDK.getGratuityType() + "\nitems: (" + (items == null ? null : items.getClass().toString()) + ")\n";
		
		if (items != null) {
			for (PaymentItem item : items) {
				ret += "> " + item.getNote() + " : " + item.getTotalPrice() + "\n";
			}
		}
		
		ret += "location: " + location + "\ncurrency: " + currency + "\ntip: " + tip + "\n";
		
		ret += "serviceCharge: " + serviceCharge + "\ncardDetails: " + cardDetails + "\ttipTaxRate: " + getTipTaxRate();
		
		return ret;
	}
	
	/**
	 * @return the cashBackItem
	 */
	public CashBackItem getCashBackItem() {
		return cashBackItem;
	}

	/**
	 * @param cashBackItem the cashBackItem to set
	 */
	public void setCashBackItem(CashBackItem cashBackItem) {
		// Replaces any earlier value. Nothing else in this class reads the field.
		this.cashBackItem = cashBackItem;
	}

	/**
     * get the local ID that we set ourselves for the payment
     * @return
     */
    protected String getID() {
    	
    	return this.id;
    }
	
	/**
	 * set the items to pay for
	 * @param items
	 */
	protected void setPaymentItems(List<PaymentItem> items) {
		
		// Replaces the list under paymentLock and does not copy it. A null list is later replaced
		// by an empty one in getItems, addPaymentItem or removePaymentItem.
		synchronized (paymentLock) {
			this.items = items;
		}
		
	}
	
	/**
	 * add another payment item
	 * @param item
	 */
	protected void addPaymentItem(PaymentItem item) {
		
		// The lock keeps the null check and the add together, so two threads cannot each create a
		// new list and lose one of the items.
		synchronized (paymentLock) {
			// Items are appended in call order; getFormEntity writes them in that same order, and
			// duplicates are kept.
			if (this.items == null) {
				this.items = new ArrayList<PaymentItem>();
			}
			
			this.items.add(item);
		}
	}
	
	/**
	 * remove a particular payment item
	 * @param item
	 */
	protected void removePaymentItem(PaymentItem item) {
		
		synchronized (paymentLock) {
			// Creating an empty list before the remove means a null list ends up as an empty list
			// and no exception is thrown.
			if (this.items == null) {
				this.items = new ArrayList<PaymentItem>();
			}
			
			// List.remove drops only the first element equal to the item. If the item is not
			// present, nothing changes.
			this.items.remove(item);
		}
	}
	
	/**
	 * get the items that are being paid
	 * @return
	 */
	protected List<PaymentItem> getItems() {
		
		synchronized (paymentLock) {
			if (this.items == null) {
				this.items = new ArrayList<PaymentItem>();
			}
			
			// Returns the stored list itself, not a copy. Changes the caller makes are seen by
			// getAmount, validate and getFormEntity.
			return this.items;
		}
	}
	
	protected void setCardDetails(Card card) {
		
		// Null means there is no card, as with cash. getFormEntity then sends online_indicator "1"
		// and skips every chip-card and encoded-data part.
		this.cardDetails = card;
	}
	
	protected Card getCardDetails() {
		
		return this.cardDetails;
	}
	
	/**
	 * get user note
	 * @return
	 */
	protected String getNote() {
		return this.note;
	}
	
	/**
	 * set optional note attached to payment
	 * @param note
	 */
	protected void setNote(String note) {
		this.note = note;
	}
	
	protected void setLocation(Location location) {
		// getFormEntity sends lat and lng only when this location reports an accuracy.
		this.location = location;
	}
	
	protected Location getLocation() {
		return this.location;
	}
	
	protected static void setCallbackURL(String callbackURL) {
		// Static, so one call sets the URL for every RequestPayment instance. A null value leaves
		// callback_url out of the form.
		RequestPayment.callbackURL = callbackURL;
	}
	
	protected static String getCallbackURL() {
		return RequestPayment.callbackURL;
	}
	
	
	protected void setCurrency(String currency) {
		// An empty or null value is replaced in getFormEntity by AcceptSDK.getCurrency();
		// validate, however, fails on null before that fallback is used.
		this.currency = currency;
	}
	
	protected String getCurrency() {
		return this.currency;
	}
	
	/**
	 * The service needs categorization into Credit card, EFT
	 * @param type
	 */
	protected void setTransactionType(TransactionType type) {
		// A null type fails validate with TransactionTypeNotSet. In getFormEntity, a null type
		// leaves out the transaction_type part.
		this.transactionType = type;
	}
	
	protected TransactionType getTransactionType() {
		return this.transactionType;
	}
	
	protected void setCountryCode(String countryCode) {
		// getFormEntity adds this value unconditionally under country_code.
		this.countryCode = countryCode;
	}
	
	protected String getCountryCode() {
	
		return this.countryCode;
	}
	
	protected void setAuthorizeFlag(boolean authorizeFlag) {
		// When true, getFormEntity adds authorization_method "authorize"; when false, no such part
		// is sent.
		this.isAuthorize = authorizeFlag;
	}
	
	protected boolean getAuthorizeFlag() {
		return this.isAuthorize;
	}

	protected void setAlipayCustomerCode(String alipayCustomerCode) {
		// Stored here, but getFormEntity reads the consumer id from
		// AcceptSDK.getAlipayCustomerCode() instead.
		this.alipayCustomerCode = alipayCustomerCode;
	}

	protected String getAlipayCustomerCode() {
		return this.alipayCustomerCode;
	}

	/**
	 * @return the usage
	 */
	public String getUsage() {
		return usage;
	}

	public void setUsage(String usage) {
		// Sent as "payment[usage]" only when the value is not empty.
		this.usage = usage;
	}

	/**
	 * set tip (overrides tip percent if such is given using setTipPercent)
	 * @param tip
	 */
	protected void setTip(BigDecimal tip) {
		// Clearing tipPercent makes getTip return this fixed value. setTipPercent clears tip in
		// the same way, so the later call wins.
		this.tipPercent = null;
		// The argument must not be null, or setScale throws NullPointerException. With HALF_EVEN
		// rounding, 2.345 becomes 2.34 and 2.355 becomes 2.36.
		this.tip = tip.setScale(2, RoundingMode.HALF_EVEN);
	}
	
	protected void setTipPercent(float tipPercent) {
		this.tip = null;
		// The tip is then derived from the item amount each time getTip runs, so it follows later
		// item changes. A percent of 0.15 means 15%.
		this.tipPercent = tipPercent;
	}
	
	protected float getTipTaxRate() {
		return tipTaxRate;
	}
	
	protected void setTipTaxRate(float taxRate) {
		// Sent as text through Float.toString, for example 19.0 becomes "19.0".
		tipTaxRate = taxRate;
	}
	
	protected boolean getNetTaxation() {
		
		return this.netTaxation;
	}
	
	protected void setNetTaxation(boolean enabled) {
		
		// getAmount passes the opposite of this flag to TaxUtils.getTotalItemsAmount, and the flag
		// is also sent as net_taxation "1" or "0".
		this.netTaxation = enabled;
	}
	
	/**
	 * gets tip or tip percent * total payment amount or 0 if none set
	 * @return
	 */
	protected BigDecimal getTip() {
		
		if (this.tip != null) {
			// Setting the scale again keeps the result at two decimals even though setTip already
			// rounded it.
			return this.tip.setScale(2, RoundingMode.HALF_EVEN);
		} else if (this.tipPercent != null) {
			// new BigDecimal of a float keeps the binary error: 0.15f is 0.15000000596..., so
			// 10.00 times it gives 1.5000000596..., which rounds to 1.50. The base is getAmount(),
			// so the tip never includes the service charge.
			return (getAmount().multiply(new BigDecimal(this.tipPercent)).setScale(2, RoundingMode.HALF_EVEN));
		} else {
			// With no tip and no percent, the result is 0.00, so getTotalAmount and the tip part
			// always have a value.
			return new BigDecimal("0").setScale(2);
		}
	}
	
	/**
	 * 
	 * @param serviceChargeValue
	 */
	protected void setServiceCharge(BigDecimal serviceChargeValue) {
		
		L.v(this, "serviceCharge: " + serviceChargeValue);
		// Rounds toward zero to two decimals, so 3.459 becomes 3.45 and never rounds up. A null
		// argument throws NullPointerException here.
		this.serviceCharge = serviceChargeValue.setScale(2, BigDecimal.ROUND_DOWN);
	}
	
	protected BigDecimal getServiceCharge() {
		if (this.serviceCharge == null) {
			// Returns 0.00 when unset, so the total and the form parts can add it without a null
			// check.
			return new BigDecimal("0").setScale(2);
		}
		
		return this.serviceCharge;
	}
	
	public Float getDiscount() {
		return discount;
	}

	/**
	 * @param withTax if withTax is set to true, total includes tax
	 * @return
	 */
	public BigDecimal getDiscountAmount(boolean withTax) {
		
		// Uses this object's discount field. getAmount and getFormEntity use
		// AcceptSDK.getDiscount() instead.
		if (discount == null) {
			return BigDecimal.ZERO;
		}
		
		// The amount is worked out by TaxUtils from the current item list, with or without tax as
		// withTax says.
		return TaxUtils.getDiscountAmount(discount, withTax, items);
	}
	
	public void setDiscount(Float discount) {
		this.discount = discount;
	}

	/**
	 * get amount for all added items
	 * @return
	 */
	protected BigDecimal getAmount() {
		
		// Starts at 0.00. If items is null, that value is returned after the warning.
		BigDecimal amount = new BigDecimal("0").setScale(2);
		
		if (items == null) {
			L.w(AcceptSDK.TAG, "called RequestPayment.getTotalAmount before setting items list");
		} else {
			BigDecimal discount = null;
			// The discount percent comes from AcceptSDK's global setting and is converted by
			// TaxUtils.discountToDecimal before it is applied to the items.
			Float discountPercent = AcceptSDK.getDiscount();
			if (discountPercent != null) {
				discount = TaxUtils.discountToDecimal(discountPercent.floatValue());
			}
			
			// The second argument is true when net taxation is off. The result is the item sum
			// after the optional discount, with no tip or service charge.
			amount = TaxUtils.getTotalItemsAmount(items, !getNetTaxation(), discount);
		}
		
		return amount;
	}
	
	protected BigDecimal getTotalAmount() {
	 
		// Holds paymentLock so the items cannot be swapped by setPaymentItems while the amount,
		// tip and charge are read.
		synchronized (paymentLock) {
			BigDecimal amountTotal = getAmount();
			BigDecimal tip = getTip();
			BigDecimal scharge = getServiceCharge();
			
			// Only the global gratuity type decides what is added. With items 20.00, tip 2.00 and
			// service charge 1.50, TIP gives 22.00, SERVICE_CHARGE gives 21.50,
			// TIP_AND_SERVICE_CHARGE gives 23.50, and any other type gives 20.00.
			if (AcceptSDK.getGratuityType() == GratuityType.TIP) {
	    		amountTotal = amountTotal.add(tip);
	    	}
	    	else if (AcceptSDK.getGratuityType() == GratuityType.SERVICE_CHARGE) {
	    		amountTotal = amountTotal.add(scharge);
	    	}
	    	else if (AcceptSDK.getGratuityType() == GratuityType.TIP_AND_SERVICE_CHARGE) {
	    		amountTotal = amountTotal.add(tip).add(scharge);
	    	}
			
			
			// Shows the amount together with its value in the smallest unit, for example 23.50 and
			// 2350.
			L.v(AcceptSDK.TAG, "amount: " + amountTotal.toString() + " : " + Integer.toString(amountTotal.scaleByPowerOfTen(2).intValue()));
			
			return amountTotal;
		}
	}
	
	public ApiResult validate() {
		
		// Starts as a success and is switched to a failure by the first check that does not pass.
		// Each check before the tip check returns at once, so only one reason is reported.
		ApiResult res = new ApiResult();
		res.success();
		
		if (items == null) {
			res.fail(ApiResult.Fail.ItemsNotSet);
			return res;
		}
		
		if (currency == null ) {
			res.fail(ApiResult.Fail.CurrencyNotSet);
			return res;
		}
		
		if (items == null || (items.size() <= 0)) {
			res.fail(ApiResult.Fail.ItemsNotSet);
			return res;
		}
		
		if (items != null && items.size() > 0) {
			for (PaymentItem item : items) {
				
				// The price must be strictly above zero: a price of 0.00 makes compareTo return 0
				// and fails with ItemLessThanZero, just as a negative price does.
				if (BigDecimal.ZERO.compareTo(item.getPrice()) >= 0) {
					res.fail(ApiResult.Fail.ItemLessThanZero);
					return res;
				}
				
				// Quantity must be at least 1, and the tax rate below may be zero but not
				// negative. Every one of these item failures uses ItemLessThanZero.
				if (item.getQuantity() <= 0) {
					res.fail(ApiResult.Fail.ItemLessThanZero);
					return res;
				}
				
				if (item.getTaxRate() < 0) {
					res.fail(ApiResult.Fail.ItemLessThanZero);
					return res;
				}
			}
		}
		
		if (transactionType == null) {
			res.fail(ApiResult.Fail.TransactionTypeNotSet);
			return res;
		}
		
		// card payments need a signature
		if (transactionType == TransactionType.CARD_PAYMENT && AcceptSDK.getSignatureBytes() == null) {
			res.fail(ApiResult.Fail.SignatureNotSet);
			return res;
		}
        
		if (transactionType == TransactionType.CARD_PAYMENT && cardDetails == null) {
			res.fail(ApiResult.Fail.CardDataNotSet);
			return res;
		}
		
		// A negative tip, from setTip or a negative percent, records TipLessThanZero. This is the
		// last check, so the result is returned right after it.
		if (getTip().compareTo(BigDecimal.ZERO) < 0) {
			res.fail(ApiResult.Fail.TipLessThanZero);
		}
		
		return res;
	}


    public MultipartEntity getFormEntity() {

	    // BROWSER_COMPATIBLE mode builds the multipart body; parts are added in the order written
	    // below.
	    MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

        try {
        	
        	if (!TextUtils.isEmpty(getID())) {
    	        // Every key goes through payBracket, so this becomes "payment[unique_id]".
    	        reqEntity.addPart(payBracket(UNIQUE_ID), new StringBody(getID()));
        	}

        	// amount in payment model is expected to always be in smallest value possible
	        reqEntity.addPart(payBracket(AMOUNT), new StringBody(getTotalAmount().scaleByPowerOfTen(2).toBigInteger().toString()));

            // currency name
            String currency = getCurrency();
            // TextUtils.isEmpty treats null and "" the same, so both fall back to the SDK-wide
            // currency.
            if (TextUtils.isEmpty(currency)) {
	            currency = AcceptSDK.getCurrency();
            }
	        reqEntity.addPart(payBracket(CURRENCY), new StringBody(currency));

            // longitude / latitude
            Location l = location;
            // A location with no accuracy is left out entirely rather than sent without it.
            if (l != null && l.hasAccuracy()) {
            	reqEntity.addPart(payBracket(LAT), new StringBody(Double.toString(l.getLatitude())));
            	reqEntity.addPart(payBracket(LNG), new StringBody(Double.toString(l.getLongitude())));
            }
            
            
            // callback url
            if (callbackURL != null) {
            	L.d(this, "adding callback url: " + callbackURL);
            	reqEntity.addPart(payBracket(CALLBACK_URL), new StringBody(callbackURL));
            }
            
            // tip is always set, be it 0
            reqEntity.addPart(payBracket(TIP), new StringBody(Integer.toString(getTip().scaleByPowerOfTen(2).intValue())));

            reqEntity.addPart(payBracket(TIP_TAX_RATE), new StringBody(Float.toString(getTipTaxRate())));

            // net taxation
            reqEntity.addPart(payBracket(NET_TAXATION), new StringBody(getNetTaxation() ? "1" : "0"));
            
            // transaction note
            if (note != null) {
            	reqEntity.addPart(payBracket(NOTE), new StringBody(note));
            }
			
            L.d("SC", "AcceptSDK.getGratuityType(): " + AcceptSDK.getGratuityType());
            
            // Service-charge parts are sent only when the global gratuity type includes a service
            // charge; otherwise none of the three keys appears.
            if (AcceptSDK.getGratuityType() == GratuityType.SERVICE_CHARGE || AcceptSDK.getGratuityType() == GratuityType.TIP_AND_SERVICE_CHARGE) {
            	
            	L.d("SC", "AcceptSDK.getPaymentNetTaxation(): " + AcceptSDK.getPaymentNetTaxation());
            	
                // when automatically added (due to merchant category code), the service charge tax rate is specific and stored in AcceptSDK as "merchant service charge tax"
                if (AcceptSDK.shouldAddServiceChargeBecauseOfMerchantCategoryCode()) {
                	reqEntity.addPart(payBracket(SERVICE_CHARGE_TAX_RATE), new StringBody(String.valueOf(AcceptSDK.getMerchantServiceChargeTax())));
                	
                	if (AcceptSDK.getPaymentNetTaxation()) {
	                	// With net taxation on, the charge stored here is converted to its net
	                	// value with the merchant rate before it is scaled to the smallest unit.
	                	BigDecimal serviceChargePure = TaxUtils.getPaymentItemNetto(getServiceCharge(), AcceptSDK.getMerchantServiceChargeTax(), true);
	                    reqEntity.addPart(payBracket(SERVICE_CHARGE), new StringBody(Integer.toString(serviceChargePure.scaleByPowerOfTen(2).intValue())));
                	}
                	else {
	                    reqEntity.addPart(payBracket(SERVICE_CHARGE), new StringBody(Integer.toString(getServiceCharge().scaleByPowerOfTen(2).intValue())));
                	}
                }
                else {
                	// Without net taxation, the stored gross charge is sent as it is, for example
                	// 1.50 becomes 150.
                	if (!AcceptSDK.getPaymentNetTaxation()) {
	                    reqEntity.addPart(payBracket(SERVICE_CHARGE), new StringBody(Integer.toString(getServiceCharge().scaleByPowerOfTen(2).intValue())));
                	}
                	else {
                        // The net charge is recalculated from the SDK's service charge percent and
                        // global items. This branch runs only when net taxation is on, so the
                        // third argument is always false here.
                        reqEntity.addPart(payBracket(SERVICE_CHARGE), new StringBody(Integer.toString(TaxUtils.getServiceChargeNetAmount(AcceptSDK.getServiceChargePercent(),  
                        																													AcceptSDK.getPaymentItems(), 
                        																													AcceptSDK.getPaymentNetTaxation() ? false : true, 
                        																													AcceptSDK.getPrefTaxArray()).scaleByPowerOfTen(2).intValue())));
                	}
                }
                
            	// Inside this block the gratuity type is SERVICE_CHARGE or TIP_AND_SERVICE_CHARGE,
            	// so the part sent here is "false".
            	if (AcceptSDK.getGratuityType() == GratuityType.NONE) {
                    reqEntity.addPart(payBracket(SERVICE_CHARGE_HIDDEN), new StringBody("true"));
                } else if (AcceptSDK.getGratuityType() == GratuityType.TIP) {
                	reqEntity.addPart(payBracket(SERVICE_CHARGE_HIDDEN), new StringBody("true"));
                } else if (AcceptSDK.getGratuityType() == GratuityType.SERVICE_CHARGE || AcceptSDK.getGratuityType() == GratuityType.TIP_AND_SERVICE_CHARGE) {
                	reqEntity.addPart(payBracket(SERVICE_CHARGE_HIDDEN), new StringBody("false"));
                }
            	
            	L.d("SC", "SC amount: " + getServiceCharge() + ", AcceptSDK.getGratuityType(): " + AcceptSDK.getGratuityType());
            }
            
            // Only the SWIPER and TERMINAL methods add a device type; other methods send none.
            if (AcceptSDK.getPaymentMethod() == PaymentMethod.SWIPER) {
            	String reader = AcceptSDK.getSwiper().getSwiperInfo();
            	
            	// A swiper reader is reported only when its info text contains "optima".
            	if (reader != null && reader.contains("optima")) {
            		reqEntity.addPart(payBracket(DEVICE_TYPE), new StringBody(reader));
            	}
            	
            } else if (AcceptSDK.getPaymentMethod() == PaymentMethod.TERMINAL) {
            	
            	String reader = null;
            	// The CNP controller may be absent. In that case, or when it reports no device
            	// type, the part is left out.
            	if (AcceptSDK.getCNPController() != null) {
            		reader = AcceptSDK.getCNPController().getDeviceType();
            	}

            	if (reader != null) {
            		reqEntity.addPart(payBracket(DEVICE_TYPE), new StringBody(reader));
            	}
            }
			
			// add the Terminal serial number to identify the card reader used
			TerminalInfo ti = AcceptSDK.getTerminalInfo();
			// The serial number is sent only when terminal info exists and has a non-empty serial.
			if (ti != null && !TextUtils.isEmpty(ti.serialNumber)) {
				reqEntity.addPart(payBracket(TERMINAL_SERIAL_NUMBER), new StringBody(ti.serialNumber));
			}
			
			// if prices are taken as if tax were included in the total amount
			if (AcceptSDK.isTaxIncluded()) {
                reqEntity.addPart(payBracket(TAX_HIDDEN), new StringBody("true"));	
			}

            // Each item adds four parts under the same array-style keys, such as
            // "payment[items][][quantity]", always in the same order, so the nth value of each
            // array belongs to the nth item.
            if (items.size() > 0) {

                for (PaymentItem item : items) {

                    // send the gross price
                    reqEntity.addPart(payBracket("items") + "[][gross_price]",
                            new StringBody(item.getPrice().scaleByPowerOfTen(2).toBigInteger().toString()));

                    // quantity
                    reqEntity.addPart(payBracket("items") + "[][quantity]", new StringBody(Integer.toString(item.getQuantity())));
                    
                    // add item notes
                    String itemNote = item.getNote();
                    
                    
                    if (transactionType != null) {
                        // Only ALIPAY_PAYMENT items with an empty note get the fallback string
                        // resource, and only when that resource is not empty.
                        if (AcceptSDK.TransactionType.ALIPAY_PAYMENT.equals(transactionType) && TextUtils.isEmpty(itemNote)) {
                        	String note = AcceptSDK.getContext().getString(R.string.acceptsdk_alipay_payment_note_fallback);
                        	if (!TextUtils.isEmpty(note)) {
                        		itemNote = note;
                        	}
                        }
                    }
                    
                    // Notes and tax rates are encoded as UTF-8. The other parts use StringBody's
                    // default charset.
                    reqEntity.addPart(payBracket("items") + "[][note]", new StringBody(itemNote, Charset.forName("UTF-8")));
                    reqEntity.addPart(payBracket("items") + "[][tax_rate]", new StringBody(Float.toString(item.getTaxRate()), Charset.forName("UTF-8")));
                }
            }
            
            // Stays null when transactionType is null, and then no transaction_type part is added.
            StringBody paymentType = null;
            
            if (transactionType != null) {
            	
            	// by default the transaction type name is sent
            	String type = transactionType.toString().toLowerCase();
            	// The default value is the lower-case enum name, so CARD_PAYMENT is sent as
            	// "card_payment".
            	paymentType = new StringBody(type);
            	
            	// eft cards are sent as eft_card
            	if (cardDetails != null
            		&& cardDetails.isEft()) {
                    
                	paymentType = new StringBody(EFT_CARD);
            	}
            	
            	// SEPA payments are sent as eft_card too
            	if (TransactionType.SEPA_PAYMENT.equals(transactionType)) {
                	paymentType = new StringBody("eft_card");
            	}
            	
            	// alipay
            	if (TransactionType.ALIPAY_PAYMENT.equals(transactionType)) {
                	paymentType = new StringBody(ALIPAY);
                	
                	// The consumer id comes from AcceptSDK rather than this object's
                	// alipayCustomerCode field.
                	reqEntity.addPart(payBracket(ALIPAY_CONSUMER_ID), new StringBody(AcceptSDK.getAlipayCustomerCode()));
            	}
            	
            	// amex overrides everything
            	if (cardDetails != null && cardDetails.isAmex()) {
            		paymentType = new StringBody(CREDIT_CARD);
            	}

                // add the proper transaction_type
            	reqEntity.addPart(payBracket(TRANSACTION_TYPE), paymentType);
            }
            

            // CHIP: add lots of keys if card is chip card and has properly filled data
            if (cardDetails != null) {
            	
            	if (!TextUtils.isEmpty(cardDetails.getApplicationID())) {
	            	// The application id is upper-cased before it is sent.
	            	reqEntity.addPart(payBracket(APPLICATION_ID), new StringBody(cardDetails.getApplicationID().toUpperCase()));
            	}
            	
            	if (!TextUtils.isEmpty(cardDetails.getApplicationLabel())) {
	            	reqEntity.addPart(payBracket(APPLICATION_LABEL), new StringBody(cardDetails.getApplicationLabel()));
            	}
            	
            	if (!TextUtils.isEmpty(cardDetails.getMerchantID())) {
	            	reqEntity.addPart(payBracket(MERCHANT_ID), new StringBody(cardDetails.getMerchantID()));
            	}
            	
            	if (!TextUtils.isEmpty(cardDetails.getTerminalVerificationResult())) {
	            	reqEntity.addPart(payBracket(TVR_KEY), new StringBody(cardDetails.getTerminalVerificationResult()));
            	}
            	
            	if (!TextUtils.isEmpty(cardDetails.getTerminalID())) {
	            	reqEntity.addPart(payBracket(TERMINAL_ID_KEY), new StringBody(cardDetails.getTerminalID()));
            	}
            	
            	if (!TextUtils.isEmpty(cardDetails.getTransactionStatusInfo())) {
	            	reqEntity.addPart(payBracket(TSI_KEY), new StringBody(cardDetails.getTransactionStatusInfo()));
            	}
            	
            	if (!TextUtils.isEmpty(cardDetails.getPinInputCapability())) {
	            	reqEntity.addPart(payBracket(PIN_INPUT_CAPABILITY), new StringBody(cardDetails.getPinInputCapability()));
            	}

            	if (!TextUtils.isEmpty(cardDetails.getPOSEntryMode())) {
	            	reqEntity.addPart(payBracket(POS_ENTRY_MODE), new StringBody(cardDetails.getPOSEntryMode()));
            	}
            	
            	// This value is the same for every payment that has card details.
            	reqEntity.addPart(payBracket(ISSUER_RESPONSE_CODE), new StringBody("Y1"));
            	
            	// "1" is sent only for an online transaction on a card that reports
            	// isMaestroCard(); every other card, online or not, sends "0".
            	if (cardDetails.isOnlineTransaction() && cardDetails.isMaestroCard()) {
                	reqEntity.addPart(payBracket(CAPTURE_ACTION), new StringBody(VALUE_CAPTURE_ACTION_TRANSACTION_UPDATE));
            	} else {
                	reqEntity.addPart(payBracket(CAPTURE_ACTION), new StringBody(VALUE_CAPTURE_ACTION_CAPTURE));
            	}
            	
            	if (!TextUtils.isEmpty(cardDetails.getTransactionCertificate())) {
	            	reqEntity.addPart(payBracket(TRANSACTION_CERTIFICATE), new StringBody(cardDetails.getTransactionCertificate()));
            	}
            }

            // send part of the PAN (5 digits after the first 3) if eft card and not a cash payment
            if(transactionType != TransactionType.CASH_PAYMENT && cardDetails != null && cardDetails.isEft() && ! cardDetails.isEncrypted()){
               // Sends the five characters after the first three. The card number must be at least
               // eight characters long: "1234567890" sends "45678", while a shorter number throws
               // StringIndexOutOfBoundsException.
               reqEntity.addPart(payBracket("pan"),         new StringBody(cardDetails.getCardNumber().substring(3).substring(0,5)));
            }

            if (transactionType != TransactionType.CASH_PAYMENT) {

                // When there is no card or no holder name, these placeholder names are sent
                // instead.
                String cardHolderFirstName = "a.";
                String cardHolderLastName = "n.";
                String cardNumber = "";


                // if there is a card holder name, use its first and last name
                if (cardDetails != null) {
                    if (cardDetails.getCardHolderName() != null
                            && cardDetails.getCardHolderName().length() > 0) {
                        cardHolderFirstName = cardDetails.getCardHolderFirstName();
                        cardHolderLastName = cardDetails.getCardHolderLastName();
                    }
                }

                reqEntity.addPart(payBracket(CARD_HOLDER_FIRST_NAME), new StringBody(cardHolderFirstName));
                reqEntity.addPart(payBracket(CARD_HOLDER_LAST_NAME), new StringBody(cardHolderLastName));

                // For an EFT card the EFT number is used, falling back to the plain card number
                // when it is empty; other cards use the card number. With no usable number, "" is
                // sent.
                if (cardDetails != null) {
                    // eft cards use the eft card number, falling back to the card number
                    if ((cardDetails.getCardNumber() != null && !cardDetails.isEft())
                            || (cardDetails.getEftCardNumber() != null && cardDetails.isEft())) {

                        if (cardDetails.isEft()) {
                            cardNumber = cardDetails.getEftCardNumber();
                        }

                        if (cardNumber == null || cardNumber.length() == 0) {
                            cardNumber = cardDetails.getCardNumber();
                        }
                    }
                }
                reqEntity.addPart(payBracket(CARD_NUMBER), new StringBody(cardNumber));
            }

            // country code
            reqEntity.addPart(payBracket(COUNTRY_CODE), new StringBody(getCountryCode()));

            if (transactionType != TransactionType.CASH_PAYMENT) {
            	// encoded card data if any are set
	            if (cardDetails != null && cardDetails.isEncrypted()) {
	            	
	                reqEntity.addPart(payBracket(CARD_ENCODED_DATA), new StringBody(cardDetails.getMaskedString()));
	                
	                // for RuPay Cards, the custom field RuPayPosDataCode must be added
	                String appID = cardDetails.getApplicationID();
                    {
                        // The card type is decided by CardsUtils from the card number and
                        // application id. Only cards it accepts get the card_type and custom field
                        // parts.
                        if (CardsUtils.isRuPayCard(cardDetails.getCardNumber(), appID)) {
                        	reqEntity.addPart(payBracket("card_type"), new StringBody("rupay"));
                        	
	                    	String ruPayPosDataCode = null;
	
	                    	// The custom field value comes from the POS entry mode, from whether
	                    	// global signature bytes exist, and from whether the card has a PIN.
	                    	boolean signature = AcceptSDK.getSignatureBytes() != null;
	                    	boolean entryMode = false; // whether the card has a PIN
	                    	
	                    	if (cardDetails != null) {
	                    		entryMode = cardDetails.hasPIN();
	                    	}
	                    	
	                    	ruPayPosDataCode = CardsUtils.getDE61ForRuPayCard(cardDetails.getPOSEntryMode(), signature, entryMode);
	                    	// Custom fields use a named key inside the bracket, giving
	                    	// "payment[custom_fields][RuPayPosDataCode]".
	                    	reqEntity.addPart(payBracket("custom_fields") + "[RuPayPosDataCode]", new StringBody(ruPayPosDataCode));
	                    }	
                    }
	            } 
            }

            // add online_indicator; without card details the transaction counts as online
            reqEntity.addPart(payBracket(ONLINE_INDICATOR), new StringBody(cardDetails == null ? "1" : (cardDetails.isOnlineTransaction() ? "1" : "0")));
            
        	byte[] signature = AcceptSDK.getSignatureBytes();
        	
        	if (signature != null) {
        		L.e(this, "SIGNATURE INCLUDED");
        		// The signature is attached as a PNG file part rather than as text.
        		ByteArrayBody signatureBody = new ByteArrayBody(signature, SIGNATURE_MIME_TYPE, SIGNATURE_FILE_NAME);
                reqEntity.addPart(payBracket(SIGNATURE), signatureBody);
        	}
            
            // only authorize the transaction if requested
            if (getAuthorizeFlag()) {
            	reqEntity.addPart(payBracket(AUTHORIZATION_METHOD), new StringBody("authorize"));
            }
            
			// add expects tc for card payments
			if (transactionType == TransactionType.CASH_PAYMENT || transactionType == TransactionType.ALIPAY_PAYMENT) {
				// nothing to do for cash or Alipay
			} else {
				reqEntity.addPart(payBracket(EXPECTS_TC), new StringBody("1"));
			}

			// The global discount percent is sent as float text, so 10 becomes "10.0"; it is left
			// out when no discount is set.
			Float percentage = AcceptSDK.getDiscount();
			if (percentage != null) {
				reqEntity.addPart(payBracket(DISCOUNT), new StringBody(String.valueOf(percentage)));
			}
			
			/////////////////// USAGE //////////////
			if (!TextUtils.isEmpty(getUsage())) {
				// This key is written directly, but it equals payBracket("usage").
				reqEntity.addPart("payment[usage]", new StringBody(usage));
			}
        } catch (UnsupportedEncodingException e) {
            L.e(AcceptSDK.TAG, "Unsupported encoding while uploading a payment", e);
        }

	    return reqEntity;
    }

	/**
	 * Wraps a key in the payment form namespace, so "amount" becomes "payment[amount]". Item keys
	 * add "[][field]" after this result.
	 */
	public static String payBracket(String key) {
		return "payment[" + key + "]";
	}
}
