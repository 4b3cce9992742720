// Stand-in for the Play in-app billing v3 helper's product details (outside code, not served).
package kr.co.sysavan.ssiap.billing;

/**
 * Takes its fields directly, whereas the helper's SkuDetails parses the store's JSON and also
 * gives type and description.
 */
public class SkuDetails {
    String sku;
    String title;
    String price;
    String priceAmountMicros;
    String priceCurrencyCode;

    public SkuDetails(String sku, String title, String price, String priceAmountMicros, String priceCurrencyCode) {
        this.sku = sku;
        this.title = title;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() { return sku; }
    public String getTitle() { return title; }
    public String getPrice() { return price; }
    public String getPriceAmountMicros() { return priceAmountMicros; }
    public String getPriceCurrencyCode() { return priceCurrencyCode; }
}
