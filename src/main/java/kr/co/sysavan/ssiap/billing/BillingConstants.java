/*
 * Maps an integer purchase-state code to a PurchaseState constant by its ordinal position.
 */
package kr.co.sysavan.ssiap.billing;

public class BillingConstants {
    public static enum PurchaseState {
        PURCHASED,
        CANCELED,
        REFUNDED;

        public static PurchaseState valueOf(int purchaseState) {
            PurchaseState[] values = PurchaseState.values();
            // Out-of-range codes, such as -1 or 3, fall back to CANCELED.
            return (purchaseState < 0 || purchaseState >= values.length) ? CANCELED : values[purchaseState];
        }
    }
}
