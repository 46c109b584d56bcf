/*
 * Holds one shared instance with the app context, a terminal type and a card issuer table read
 * from the cards.json asset by Jackson. Static helpers use that table to label payments, find the
 * issuer of a card number by prefix pattern and length, and recognise RuPay cards. Instance
 * methods check a card against terminal-specific unsupported lists taken from string resources. If
 * init has not created the instance, the static table lookups return the given card type, null or
 * false, so init must run first.
 */
package de.evlabex.accept.sdk.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.evlabex.accept.sdk.AcceptSDK;
import de.evlabex.accept.sdk.L;
import de.evlabex.accept.sdk.R;
import de.evlabex.accept.sdk.model.CardsIssuer;
import de.evlabex.accept.sdk.model.Payment;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Supporting class for card related issues.
 *
 */
public class CardsUtils {

    private static CardsUtils instance;
    private CardsIssuer[] cardsIssuers;
    private Context context;
    private static String TAG = "CardsUtils";
    private String terminalType;
    private static HashMap<String,String> aidMap = new HashMap<>();
	

    /**
     * Reuses the one instance. Each call replaces the context and reloads the table, while the
     * terminal type changes only for a non-empty argument.
     */
    public static CardsUtils init(Context context, String terminalTypeString) {
        if (instance == null) {
            instance = new CardsUtils();
        }
        instance.context = context;
        if(terminalTypeString!=null && terminalTypeString.length()>0){
            instance.terminalType = terminalTypeString;
        }
        ObjectMapper mapper = new ObjectMapper();
        // Unknown JSON fields are ignored, and enums are matched by their toString value.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(DeserializationFeature.READ_ENUMS_USING_TO_STRING, true);
        AssetManager assetManger = context.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = assetManger.open("cards.json");
        } catch (IOException e) {
            L.e(TAG, "Unable to open file cards.json", e);
        }

        // If reading throws an IOException, the issuer table keeps its previous value, which is
        // null on the first call.
        try {
            instance.cardsIssuers = mapper.readValue(inputStream, CardsIssuer[].class);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return instance;
    }

    /**
     * Cash payments return the uppercased transaction type. Card payments prefer a non-empty
     * application label, then the issuer found for the card number. Anything else, including a
     * card payment with no unique issuer, falls back to the payment's card type translated through
     * the table, with its first letter uppercased.
     */
    public static String getCardType(Payment payment) {
        if(payment == null)
            return null;
        L.d(TAG, "getCardType(payment)");
        L.d(TAG, "cardTypeFromPayment: " + payment.getCardType() + ", transactionType: " + payment.getTransactionTypeString());
        if (payment.getTransactionType() == AcceptSDK.TransactionType.CASH_PAYMENT) {
            L.d(TAG, "return" + payment.getTransactionTypeString());
            return payment.getTransactionTypeString().toUpperCase();
        }
        else if (payment.getTransactionType() == AcceptSDK.TransactionType.CARD_PAYMENT) {
            String cnpLabel = payment.getApplicationLabel();
            if(!TextUtils.isEmpty(cnpLabel)) {
                L.d(TAG, "return cnpLabel" + cnpLabel);
                return cnpLabel;
            }
            else {
                CardsIssuer cardsIssuer = getCardIssuer(payment.getCardNumber());
                if(cardsIssuer != null) {
                    L.d(TAG, "return issuer name from json " + cardsIssuer.getIssuer());
                    return cardsIssuer.getIssuer();
                }
            }
        }
        return firstUpperCase(translateAcceptCardType(payment.getCardType()));
    }

    /**
     * Any label containing "diner" or "discover", ignoring case, becomes "Rupay"; null, empty and
     * other labels pass through.
     */
    public static String fixDinnersDiscoverLabelForBijlipay(String cardLabel) {
        if (!TextUtils.isEmpty(cardLabel) && (cardLabel.toLowerCase().contains("diner") || cardLabel.toLowerCase().contains("discover"))) {
            return "Rupay";
        } else {
            return cardLabel;
        }
    }

    private static String firstUpperCase(String word){
        if(TextUtils.isEmpty(word)) return "";
        return word.substring(0, 1).toUpperCase() + word.substring(1);
    }

    /**
     * Returns the issuer of the first table entry whose accept card type matches, ignoring case,
     * or the given type unchanged.
     */
    private static String translateAcceptCardType(String cardType){
        if(instance == null)
            return cardType;
        CardsIssuer[] issuers = instance.cardsIssuers;
        for (CardsIssuer currecntIssuer : issuers) {
            if(currecntIssuer.getAcceptCardType().equalsIgnoreCase(cardType)) {
                L.d(TAG, "translate accept CardType: " + currecntIssuer.getAcceptCardType() + ", getIssuer: " + currecntIssuer.getIssuer());
                return currecntIssuer.getIssuer();
            }
        }
        return cardType;
    }

    /**
     * Each entry's prefix is used as a regex searched in the card number, and the number's length
     * must appear as a string in the entry's length list (16 is checked as "16"). A prefix match
     * that comes after an issuer was selected returns null as ambiguous, even if its length would
     * not fit. A match with the wrong length before any selection is skipped.
     */
    public static CardsIssuer getCardIssuer(String cardNumber) {
        L.d(TAG, "getCardIssuer(cardNumber)");
        if(instance == null)
            return null;
        CardsIssuer[] issuers = instance.cardsIssuers;
        CardsIssuer selectedIssuer = null;
        for (CardsIssuer currecntIssuer : issuers) {
            Matcher matcher = Pattern.compile(currecntIssuer.getPrefix()).matcher(cardNumber);
            if (matcher.find()) {
                if (selectedIssuer != null) {
                    return null;
                }
                final List<String> cardNumberLength = Arrays.asList(currecntIssuer.getLength());
                if (cardNumberLength.contains("" + (cardNumber.length())))
                    selectedIssuer = currecntIssuer;
            }
        }

        return selectedIssuer;
    }

    /**
     * Returns false for a null issuer or an empty list. Otherwise it returns true unless the list
     * holds "issuer|type" for this issuer, ignoring case.
     */
    private boolean isSupportedCardIssuerForTerminal(CardsIssuer cardsIssuers, String[] unsupportedCardsIssuers){
        if(cardsIssuers == null)
            return false;
        if(unsupportedCardsIssuers == null || unsupportedCardsIssuers.length == 0)
            return false;
        for (String issuerString : unsupportedCardsIssuers) {
            if(issuerString.equalsIgnoreCase(cardsIssuers.getIssuer() + "|" + cardsIssuers.getType())){
                return false;
            }
        }
        return true;
    }

    /**
     * Three terminal type names map to resource arrays; any other value, including null, gives
     * null, which isSupportedCardForTerminal treats as no restriction.
     */
    public String[] getUnsupportedList(String terminalType){
        String[] unsupportedCardsIssuers = null;
        if("SpireExtension".equalsIgnoreCase(terminalType)) {
            unsupportedCardsIssuers = instance.context.getResources().getStringArray(R.array.unsupported_cards_types_thyron);
        }
        else if("BBPosExtension".equalsIgnoreCase(terminalType)){
            unsupportedCardsIssuers = instance.context.getResources().getStringArray(R.array.unsupported_cards_types_bbpos);
        }
        else if("UnimagExtension".equalsIgnoreCase(terminalType)){
            unsupportedCardsIssuers = instance.context.getResources().getStringArray(R.array.unsupported_cards_types_unimag);
        }
        return unsupportedCardsIssuers;
    }

    /**
     * Without an unsupported list every card passes. With one, a card number with no unique issuer
     * fails, and otherwise the issuer is checked against the list.
     */
    public boolean isSupportedCardForTerminal(String cardNumber) {
        String[] unsupportedCardsIssuers = null;
        L.e(TAG, "terminal type in cardutils" + CardsUtils.instance.terminalType);
        unsupportedCardsIssuers = getUnsupportedList(CardsUtils.instance.terminalType);
        if(unsupportedCardsIssuers == null || unsupportedCardsIssuers.length == 0)
            return true;
        CardsIssuer cardsIssuers = getCardIssuer(cardNumber);
        if(cardsIssuers == null)
            return false;
        else
            return isSupportedCardIssuerForTerminal(cardsIssuers, unsupportedCardsIssuers);
    }

    public CardsIssuer[] getCardsIssuers() {
        return cardsIssuers;
    }

    public void setCardsIssuers(CardsIssuer[] cardsIssuers) {
        this.cardsIssuers = cardsIssuers;
    }


    public static boolean isRuPayCard(String cardNumber, String aid){
        return isRuPayAID(aid) || isRuPayPAN(cardNumber);
    }

    /**
     * Compares the uppercased AID by prefix against three fixed AIDs, using Locale.US so the case
     * mapping does not depend on the device locale.
     */
    public static boolean isRuPayAID(String aid){
        if(TextUtils.isEmpty(aid))
            return false;
        for (String aidPattern : Arrays.asList("A0000005241010", "A0000000651010", "A0000001523010")) {
            if(aid.toUpperCase(Locale.US).startsWith(aidPattern))
                return true;
        }
        return false;
    }

    /**
     * True when the number matches the prefix pattern of any table entry whose issuer is rupay,
     * discover or diners club, ignoring case.
     */
    public static boolean isRuPayPAN(String cardNumber){
        if(TextUtils.isEmpty(cardNumber))
            return false;
        if(instance == null)
            return false;
        CardsIssuer[] issuers = instance.cardsIssuers;
        for (CardsIssuer currecntIssuer : issuers) {
            final String prefix = currecntIssuer.getPrefix();
            if(currecntIssuer.getIssuer().equalsIgnoreCase("rupay") || currecntIssuer.getIssuer().equalsIgnoreCase("discover") || currecntIssuer.getIssuer().equalsIgnoreCase("diners club")){
                if (Pattern.compile(prefix).matcher(cardNumber).find())
                    return true;
            }
        }
        return false;
    }

    /**
     * Check if PAN is an AMEX card.
     */
    public static boolean isAMEXPAN(String cardNumber){
        if(TextUtils.isEmpty(cardNumber))
            return false;

        for (String pattern : Arrays.asList("37")) {
            if(cardNumber.startsWith(pattern))
                return true;
        }
        return false;
    }

    /**
     * PANs starting with 02, 90 or 80 get one value when connected and another otherwise. Other
     * PANs get the default when connected, a third value when only requested, and the default when
     * neither. For example, a PAN starting 65 with connected false and requested true gives
     * "421712321223".
     */
    public static String getDE61ForRuPayCard(String pan, boolean connected, boolean requested){
        String de61ForOnline = "411712331223";
        if((pan.startsWith("02") || pan.startsWith("90") || pan.startsWith("80"))) {
            if(connected)
                de61ForOnline = "411712230023";
            else
                de61ForOnline = "421712220023";
        } else {
            if(connected)
                de61ForOnline = "411712331223";
            else if(requested)
                de61ForOnline = "421712321223";
        }
        return de61ForOnline;
    }

    /**
     * Entries from rupay_sms_list are checked first and give "1", then rupay_dms_list gives "2". A
     * number matching neither, or a null number, gives null.
     */
    public static String getRuPayPosTerminalId(Context context, String cardNumber){
        if(cardNumber == null)
            return null;
        for (String pattern : Arrays.asList(context.getResources().getStringArray(R.array.rupay_sms_list))) {
            if(cardNumber.startsWith(pattern))
                return "1";
        }
        for (String pattern : Arrays.asList(context.getResources().getStringArray(R.array.rupay_dms_list))) {
            if(cardNumber.startsWith(pattern))
                return "2";
        }
        return null;
    }

}
