package de.evlabex.accept.sdk.util;

import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Enumeration of known currency codes.
 * The codes included here are defined in ISO 4217.
 */
public enum CurrencyCode {

    /**
     * The declaration order matters for lookups by number: where two constants share a numeric
     * code, the later one wins in valueMap. So 946 resolves to RON, 891 to YUM and 0 to XFU.
     */
    ADP(20, 0),
    AED(784, 2),
    AFA(4, 2),
    AFN(971, 2),
    ALL(8, 2),
    AMD(51, 2),
    ANG(532, 2),
    AOA(973, 2),
    ARS(32, 2),
    ATS(40, 2),
    AUD(36, 2),
    AWG(533, 2),
    AYM(945, 2),
    AZM(31, 2),
    AZN(944, 2),
    BAM(977, 2),
    BBD(52, 2),
    BDT(50, 2),
    BEF(56, 0),
    BGL(100, 2),
    BGN(975, 2),
    BHD(48, 3),
    BIF(108, 0),
    BMD(60, 2),
    BND(96, 2),
    BOB(68, 2),
    BOV(984, 2),
    BRL(986, 2),
    BSD(44, 2),
    BTN(64, 2),
    BWP(72, 2),
    BYB(112, 0),
    BYR(974, 0),
    BZD(84, 2),
    CAD(124, 2),
    CDF(976, 2),
    CHF(756, 2),
    CLF(990, 0),
    CLP(152, 0),
    CNY(156, 2),
    COP(170, 2),
    CRC(188, 2),
    CSD(891, 2),
    CUP(192, 2),
    CUC(931, 2),
    CVE(132, 2),
    CYP(196, 2),
    CZK(203, 2),
    DEM(276, 2),
    DJF(262, 0),
    DKK(208, 2),
    DOP(214, 2),
    DZD(12, 2),
    EEK(233, 2),
    EGP(818, 2),
    ERN(232, 2),
    ESP(724, 0),
    ETB(230, 2),
    EUR(978, 2),
    FIM(246, 2),
    FJD(242, 2),
    FKP(238, 2),
    FRF(250, 2),
    GBP(826, 2),
    GEL(981, 2),
    GHC(288, 2),
    GHS(936, 2),
    GIP(292, 2),
    GMD(270, 2),
    GNF(324, 0),
    GRD(300, 0),
    GTQ(320, 2),
    GWP(624, 2),
    GYD(328, 2),
    HKD(344, 2),
    HNL(340, 2),
    HRK(191, 2),
    HTG(332, 2),
    HUF(348, 2),
    IDR(360, 2),
    IEP(372, 2),
    ILS(376, 2),
    INR(356, 2),
    IQD(368, 3),
    IRR(364, 2),
    ISK(352, 0),
    ITL(380, 0),
    JMD(388, 2),
    JOD(400, 3),
    JPY(392, 0),
    KES(404, 2),
    KGS(417, 2),
    KHR(116, 2),
    KMF(174, 0),
    KPW(408, 2),
    KRW(410, 0),
    KWD(414, 3),
    KYD(136, 2),
    KZT(398, 2),
    LAK(418, 2),
    LBP(422, 2),
    LKR(144, 2),
    LRD(430, 2),
    LSL(426, 2),
    LTL(440, 2),
    LUF(442, 0),
    LVL(428, 2),
    LYD(434, 3),
    MAD(504, 2),
    MDL(498, 2),
    MGA(969, 2),
    MGF(450, 0),
    MKD(807, 2),
    MMK(104, 2),
    MNT(496, 2),
    MOP(446, 2),
    MRO(478, 2),
    MTL(470, 2),
    MUR(480, 2),
    MVR(462, 2),
    MWK(454, 2),
    MXN(484, 2),
    MXV(979, 2),
    MYR(458, 2),
    MZM(508, 2),
    MZN(943, 2),
    NAD(516, 2),
    NGN(566, 2),
    NIO(558, 2),
    NLG(528, 2),
    NOK(578, 2),
    NPR(524, 2),
    NZD(554, 2),
    OMR(512, 3),
    PAB(590, 2),
    PEN(604, 2),
    PGK(598, 2),
    PHP(608, 2),
    PKR(586, 2),
    PLN(985, 2),
    PTE(620, 0),
    PYG(600, 0),
    QAR(634, 2),
    ROL(946, 2),
    RON(946, 2),
    RSD(941, 2),
    RUB(643, 2),
    RUR(810, 2),
    RWF(646, 0),
    SAR(682, 2),
    SBD(90, 2),
    SCR(690, 2),
    SDD(736, 2),
    SDG(938, 2),
    SEK(752, 2),
    SGD(702, 2),
    SHP(654, 2),
    SIT(705, 2),
    SKK(703, 2),
    SLL(694, 2),
    SOS(706, 2),
    SRD(968, 2),
    SRG(740, 2),
    STD(678, 2),
    SVC(222, 2),
    SYP(760, 2),
    SZL(748, 2),
    THB(764, 2),
    TJS(972, 2),
    TMM(795, 2),
    TMT(934, 2),
    TND(788, 3),
    TOP(776, 2),
    TPE(626, 0),
    TRL(792, 0),
    TRY(949, 2),
    TTD(780, 2),
    TWD(901, 2),
    TZS(834, 2),
    UAH(980, 2),
    UGX(800, 2),
    USD(840, 2),
    USN(997, 2),
    USS(998, 2),
    UYU(858, 2),
    UZS(860, 2),
    VEB(862, 2),
    VEF(937, 2),
    VND(704, 2),
    VUV(548, 0),
    WST(882, 2),
    XAF(950, 0), // CFA Franc BEAC
    /**
     * Places of -1 mark units with no decimal-place convention (commodities, funds, testing, no
     * currency). Callers doing arithmetic with getPlaces() must handle the negative value.
     */
    XAG(961, -1), // Silver, a commodity
    XAU(959, -1), // Gold, a commodity
    XBA(955, -1), // Bond Markets Unit European
    XBB(956, -1), // Bond Markets Unit European
    XBC(957, -1), // Bond Markets Unit European
    XBD(958, -1), // Bond Markets Unit European
    XCD(951, 2),
    XDR(960, -1), // IMF Special Drawing Right
    XFO(0, -1), // Gold franc
    XFU(0, -1),
    XOF(952, 0), // CFA Franc BCEAO
    XPD(964, -1), // Palladium, a commodity
    XPF(953, 0), // CFP Franc
    XPT(962, -1), // Platinum, a commodity
    XSU(994, -1), // SUCRE
    XTS(963, -1), // Testing only
    XUA(965, -1), // ADB Unit of Account
    XXX(999, -1), // No currency
    YER(886, 2),
    YUM(891, 2),
    ZAR(710, 2),
    ZMK(894, 2),
    ZWD(716, 2),
    ZWL(932, 2),
    ZWN(942, 2),
    ZWR(935, 2);

    /**
     * These maps are filled once by the static block below. Enum constants are created before the
     * static fields and block of the enum, so values() is already complete there.
     */
    private static LinkedHashMap<String, CurrencyCode> codes = new LinkedHashMap<>();
    /**
     * Keyed by numeric code. Duplicate codes keep only the last constant, because put() replaces
     * the earlier entry.
     */
    private static LinkedHashMap<Integer, CurrencyCode> valueMap = new LinkedHashMap<>();
    private static LinkedHashMap<Integer, CurrencyCode> placesMap = new LinkedHashMap<>();

    static {
        // A LinkedHashMap keeps enum declaration order when iterated, so each map holds the last
        // constant for any repeated key.
        CurrencyCode[] cc = CurrencyCode.values();
        for (int i = 0; i < cc.length; i++) {
            codes.put(cc[i].name(), cc[i]);
            valueMap.put(cc[i].getNumericCode(), cc[i]);
            placesMap.put(cc[i].getPlaces(), cc[i]);
        }
    }

    private int numericCode;
    private int places;

    /**
     * numericCode is the ISO 4217 number, or 0 where none is given. places is the count of
     * minor-unit digits, or -1.
     */
    CurrencyCode(int numericCode, int places) {
        this.numericCode = numericCode;
        this.places = places;
    }

    /**
     * Get the numeric 3-digit code of this currency.
     *
     * @return The 3-digit numeric code of this currency.
     */
    public int getNumericCode() {
        return this.numericCode;
    }

    /**
     * Get the number of decimal places for this currency.
     *
     * @return The number of digits after the decimal point.
     */
    public int getPlaces() {
        return this.places;
    }

    /**
     * Return the currency code matching the name. If no such currency is found, an IllegalArgumentException is thrown.
     * @param name The name of the currency code.
     * @return The matching {@link CurrencyCode} object.
     */
    public static CurrencyCode getCodeByName(String name) {
        // Lookup is case-insensitive. Locale.US keeps the upper-casing independent of the device
        // locale, so "try" still becomes "TRY" under a Turkish locale. A null name throws
        // NullPointerException, not IllegalArgumentException.
        CurrencyCode currencyCode = codes.get(name.toUpperCase(Locale.US));
        if (currencyCode == null) {
            throw new IllegalArgumentException("Can't find currency code " + name);
        }

        return currencyCode;
    }

    /**
     * Return the number of decimal places the currency code has. If no such currency is found, an IllegalArgumentException is thrown.
     * @param name The name of the currency code.
     * @return The number of decimal places the currency has.
     */
    public static int getDecimalPointPlacesCount(String name) {
        // Same lookup as getCodeByName. An unknown name throws, and a null name throws
        // NullPointerException.
        CurrencyCode currencyCode = codes.get(name.toUpperCase(Locale.US));
        if (currencyCode == null) {
            throw new IllegalArgumentException("Can't find currency code " + name);
        }

        return currencyCode.getPlaces();
    }

    /**
     * Return the currency code matching the value. If no such currency is found, an IllegalArgumentException is thrown.
     * @param val The value of the currency code.
     * @return The matching {@link CurrencyCode} object.
     */
    public static CurrencyCode getCodeByValue(int val) {
        // Autoboxing val gives the Integer key. For duplicated numbers only the last declared
        // constant can be returned.
        CurrencyCode currencyCode = valueMap.get(val);
        if (currencyCode == null) {
            throw new IllegalArgumentException("Can't find currency code for value " + val);
        }

        return currencyCode;
    }
}
