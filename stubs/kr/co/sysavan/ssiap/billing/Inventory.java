// Stand-in for the Play in-app billing v3 helper's inventory (outside code, not served): the
// purchases owned and the product details asked for.
package kr.co.sysavan.ssiap.billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    Map<String, SkuDetails> skuMap = new LinkedHashMap<String, SkuDetails>();
    Map<String, Purchase> purchaseMap = new LinkedHashMap<String, Purchase>();

    public SkuDetails getSkuDetails(String sku) { return skuMap.get(sku); }

    public Purchase getPurchase(String sku) { return purchaseMap.get(sku); }

    public List<Purchase> getAllPurchases() { return new ArrayList<Purchase>(purchaseMap.values()); }
}
