/*
 * Carries four optional text fields for a payment through plain getters and setters, and validate
 * checks them against length and character limits. Nothing is checked when a value is set;
 * problems surface only in the string that validate returns.
 */
package de.evlabex.accept.sdk.model;

import java.util.regex.Pattern;

public class PaymentAdditionalFields {
    private String peFunctionId;
    private String peJobId;
    private String eeDescriptor;
    private String eeOrderNumber;

    public String getPeFunctionId() {
        return peFunctionId;
    }

    public void setPeFunctionId(String peFunctionId) {
        this.peFunctionId = peFunctionId;
    }

    public String getPeJobId() {
        return peJobId;
    }

    public void setPeJobId(String peJobId) {
        this.peJobId = peJobId;
    }

    public String getEeDescriptor() {
        return eeDescriptor;
    }

    public void setEeDescriptor(String eeDescriptor) {
        this.eeDescriptor = eeDescriptor;
    }

    public String getEeOrderNumber() {
        return eeOrderNumber;
    }

    public void setEeOrderNumber(String eeOrderNumber) {
        this.eeOrderNumber = eeOrderNumber;
    }

    @Override
    public String toString() {
        return "PaymentAdditionalFields{" +
                "peFunctionId='" + peFunctionId + '\'' +
                ", peJobId='" + peJobId + '\'' +
                ", eeDescriptor='" + eeDescriptor + '\'' +
                ", eeOrderNumber='" + eeOrderNumber + '\'' +
                '}';
    }

    /**
     * Collects every failed check into one string instead of stopping at the first, and returns an
     * empty string when all checks pass. Null or empty fields are skipped. Both ids allow at most
     * 32 letters or digits; descriptor and order number allow up to 64 characters of any kind.
     */
    public String validate() {
        String errorString = "";

        // Matches any character that is not an ASCII letter or digit, the case flag letting a-z
        // cover upper case as well; find succeeds on the first such character, so "job-1" or "a b"
        // fails.
        Pattern pattern = Pattern.compile("[^a-z0-9]", Pattern.CASE_INSENSITIVE);

        if (peFunctionId != null && !peFunctionId.isEmpty()) {
            // A 40-character id containing '#' adds both messages to the result.
            if (peFunctionId.length() > 32) {
                errorString += "Function id can't be longer than 32 characters. ";
            }
            if (pattern.matcher(peFunctionId).find()) {
                errorString += "Function id contains non aplhanumeric characters. ";
            }
        }

        if (peJobId != null && !peJobId.isEmpty()) {
            if (peJobId.length() > 32) {
                errorString += "Job id can't be longer than 32 characters. ";
            }
            if (pattern.matcher(peJobId).find()) {
                errorString += "Job id contains non aplhanumeric characters. ";
            }
        }
        if (eeDescriptor != null && !eeDescriptor.isEmpty() && eeDescriptor.length() > 64) {
            errorString += "Descriptor can't be longer than 64 characters. ";
        }
        if (eeOrderNumber != null && !eeOrderNumber.isEmpty() && eeOrderNumber.length() > 64) {
            errorString += "Order number can't be longer than 64 characters.";
        }

        return errorString;
    }
}
