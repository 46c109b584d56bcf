package de.evlabex.accept.sdk.util;

import de.evlabex.accept.sdk.model.PaymentItem;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * Basket sums with tax. Tax rates and discounts are percentages (19 for 19 %); amounts are
 * rounded half up to cents.
 */
public class TaxUtils {

    private static final BigDecimal HUNDRED = new BigDecimal(100);

    /** @return 10 % as 0.10 */
    public static BigDecimal discountToDecimal(float percent) {
        return new BigDecimal(Float.toString(percent)).divide(HUNDRED);
    }

    private static BigDecimal rate(float percent) {
        return BigDecimal.ONE.add(new BigDecimal(Float.toString(percent)).divide(HUNDRED));
    }

    /**
     * @param gross    whether the items' prices include their tax; net prices get it added
     * @param discount a fraction taken off the total, or null
     * @return what the items cost the customer
     */
    public static BigDecimal getTotalItemsAmount(List<PaymentItem> items, boolean gross, BigDecimal discount) {
        BigDecimal total = BigDecimal.ZERO;
        for (PaymentItem item : items) {
            total = total.add(gross ? item.getTotalPrice()
                    : item.getTotalPrice().multiply(rate(item.getTaxRate())).setScale(2, RoundingMode.HALF_UP));
        }
        if (discount != null)
            total = total.multiply(BigDecimal.ONE.subtract(discount));
        return total.setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * @param withTax whether the discount is taken of the gross prices, else of the net ones
     * @return the amount the discount takes off
     */
    public static BigDecimal getDiscountAmount(float percent, boolean withTax, List<PaymentItem> items) {
        BigDecimal base = BigDecimal.ZERO;
        for (PaymentItem item : items)
            base = base.add(withTax ? item.getTotalPrice() : getPaymentItemNetto(item.getTotalPrice(), item.getTaxRate(), true));
        return base.multiply(discountToDecimal(percent)).setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * @param percent whether taxRate is a percentage (19), else a fraction (0.19)
     * @return the gross amount without its tax
     */
    public static BigDecimal getPaymentItemNetto(BigDecimal gross, float taxRate, boolean percent) {
        BigDecimal divisor = percent ? rate(taxRate) : BigDecimal.ONE.add(new BigDecimal(Float.toString(taxRate)));
        return gross.divide(divisor, 2, RoundingMode.HALF_UP);
    }

    /**
     * @param gross    whether the items' prices include their tax
     * @param taxRates the merchant's tax rates; items with another rate carry no service charge
     * @return the service charge, percent of the items' net amount
     */
    public static BigDecimal getServiceChargeNetAmount(float percent, List<PaymentItem> items, boolean gross, List<Float> taxRates) {
        BigDecimal net = BigDecimal.ZERO;
        for (PaymentItem item : items) {
            if (taxRates.contains(item.getTaxRate()))
                net = net.add(gross ? getPaymentItemNetto(item.getTotalPrice(), item.getTaxRate(), true) : item.getTotalPrice());
        }
        return net.multiply(discountToDecimal(percent)).setScale(2, RoundingMode.HALF_UP);
    }
}
