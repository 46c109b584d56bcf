/*
 * Holds the offline risk management settings: a floor limit, a threshold, and a target percentage
 * beside its maximum. An on/off switch starts off and is the only field that can change after
 * construction. toString prints the values one per line.
 */
package de.evlabex.accept.sdk.cnp;

import java.math.BigDecimal;

/**
 * Configuration Entity for Offline Risk Management
 */
public class RiskManagment {


    /**
     * whether offline risk management is enabled
     */
    private boolean enabled = false;

    /**
     * the max terminal target percentage which targets can be set
     */
    private final long maxTargetPercentage;

    /**
     * the currently set target percentage
     */
    private final long targetPercentage;

    /**
     * the floor limit
     */
    private final BigDecimal floorLimit;

    /**
     * the threshold value
     */
    private final BigDecimal thresholdValue;


    /**
     * Treats targetPercentage as a fraction of the maximum and truncates the product. Maximum 80
     * with 0.5f stores 40, and with 0.333f it stores 26, from about 26.64. An int argument selects
     * the long constructor instead and is stored as is.
     */
    public RiskManagment(long maxTargetPercentage, float targetPercentage, BigDecimal floorLimit, BigDecimal thresholdValue) {
        this.maxTargetPercentage = maxTargetPercentage;
        this.targetPercentage = (long) (maxTargetPercentage * targetPercentage);
        this.floorLimit = floorLimit;
        this.thresholdValue = thresholdValue;
    }


    /**
     * Stores target unchanged, without relating it to maxTarget.
     */
    public RiskManagment(long maxTarget, long target, BigDecimal floorLimit, BigDecimal threshold) {
        this.maxTargetPercentage = maxTarget;
        this.targetPercentage = target;
        this.floorLimit = floorLimit;
        this.thresholdValue = threshold;
    }

    public void enableOffline(boolean enable) {
        this.enabled = enable;
    }


    /*************
     * GETTER
     ***************************************************************************************/
    public boolean isOfflineEnabled() {
        return this.enabled;
    }

    public BigDecimal getFloorLimit() {
        return floorLimit;
    }

    public long getTargetPercentage() {
        return targetPercentage;
    }


    public long getMaxTargetPercentage() {
        return maxTargetPercentage;
    }

    public BigDecimal getThresholdValue() {
        return thresholdValue;
    }

    public String toString() {
        // floorLimit and thresholdValue must be non-null here, since toPlainString is called on
        // both.
        return "max target: " + maxTargetPercentage + "\n"
                + "target: " + targetPercentage + "\n"
                + "floor limit: " + floorLimit.toPlainString() + "\n"
                + "threshold: " + thresholdValue.toPlainString() + "\n"
                + "enabled: " + enabled;
    }
}
