package de.evlabex.accept.sdk.model;

import java.math.BigDecimal;

/**
 * An amount shown with a note, such as a basket item or a cash-back amount.
 */
public abstract class MoneyDisplayItem {

    protected String note;
    protected BigDecimal amount;

    public String getNote() {
        return note;
    }
}
