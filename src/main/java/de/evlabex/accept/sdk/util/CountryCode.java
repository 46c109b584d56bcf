package de.evlabex.accept.sdk.util;

/**
 * Countries by ISO 3166-1 alpha-2 code with their numeric code, as EMV wants it. DE_WEST is the
 * Federal Republic of Germany before 1990 (280), which some terminals still expect.
 */
public enum CountryCode {
    AT("AT", 40), BE("BE", 56), CH("CH", 756), CZ("CZ", 203), DE("DE", 276), DE_WEST("DE", 280), ES("ES", 724),
    FR("FR", 250), GB("GB", 826), IN("IN", 356), IT("IT", 380), NL("NL", 528), PL("PL", 616), US("US", 840);

    private final String code;
    private final int numeric;

    CountryCode(String code, int numeric) {
        this.code = code;
        this.numeric = numeric;
    }

    /** @return the country of that alpha-2 code (DE for "DE"), or null */
    public static CountryCode getByCode(String code) {
        for (CountryCode country : values()) {
            if (country.code.equalsIgnoreCase(code))
                return country;
        }
        return null;
    }

    public int getNumeric() {
        return numeric;
    }
}
