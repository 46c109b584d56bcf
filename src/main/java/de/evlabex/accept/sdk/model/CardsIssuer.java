package de.evlabex.accept.sdk.model;

/**
 * A card issuer of assets/cards.json: its name, the regular expression its numbers start with,
 * their possible lengths, its card type and the backend's name for that type.
 */
public class CardsIssuer {

    public enum Type {
        credit, debit, prepaid;

        @Override
        public String toString() {
            return name();
        }
    }

    private String issuer;
    private String prefix;
    private String[] length;
    private Type type;
    private String acceptCardType;

    public String getIssuer() {
        return issuer;
    }

    public String getPrefix() {
        return prefix;
    }

    public String[] getLength() {
        return length;
    }

    public Type getType() {
        return type;
    }

    public String getAcceptCardType() {
        return acceptCardType;
    }
}
