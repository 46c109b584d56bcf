package de.evlabex.accept.sdk;

/**
 * Holder of the status info in various format.
 */
class StatusCode {
    /**
     * Numeric status code.
     */
    private int mCode;
    /**
     * Description of the problem in text (or previously localized) format.
     */
    private String mDescription = "";

    /**
     * Constructs this object with code only.
     * @param code code
     */
    public StatusCode(int code) {
        // The one-argument form keeps the default empty description, so getDescription does not
        // return null for it.
        setCode(code);
    }

    /**
     * Constructs this object with defined code and description.
     * @param code code
     * @param description description
     */
    public StatusCode(int code, String description) {
        // The two-argument form stores the description as given, including null.
        setCode(code);
        setDescription(description);
    }

    private void setCode(int code) {
        mCode = code;
    }

    private void setDescription(String description) {
        mDescription = description;
    }

    /**
     * Getter for code of the status.
     * @return code
     */
    int getCode() {
        return mCode;
    }

    /**
     * Getter for description of the status.
     * @return description
     */
    String getDescription() {
        return mDescription;
    }
}
