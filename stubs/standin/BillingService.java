// Stand-in for the stores' billing services (Google Play billing, ONE store IAP), one instance per
// store. It keeps a catalogue of products and the purchases made, and answers every purchase
// unpaid: nothing here sets it paid (only a test may, on the field, by reflection).
package standin;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingService {
    public static final BillingService GOOGLE = new BillingService("google");
    public static final BillingService ONE = new BillingService("one");

    public static class Product {
        public final String id, title, price, currency;

        Product(String id, String title, String price, String currency) {
            this.id = id;
            this.title = title;
            this.price = price;
            this.currency = currency;
        }
    }

    public static class Receipt {
        public final String orderId, productId, payload, data, signature;

        Receipt(String orderId, String productId, String payload, String data, String signature) {
            this.orderId = orderId;
            this.productId = productId;
            this.payload = payload;
            this.data = data;
            this.signature = signature;
        }
    }

    private final String store;
    private final Map<String, Product> products = new LinkedHashMap<>();
    private final Map<String, Receipt> owned = new LinkedHashMap<>();
    private volatile boolean paid;
    private String publicKey;

    private BillingService(String store) {
        this.store = store;
    }


    public synchronized void addProduct(String id, String title, String price, String currency) {
        products.put(id, new Product(id, title, price, currency));
    }

    public synchronized void connect(Context context, String publicKey) { this.publicKey = publicKey; }

    public synchronized void disconnect() { publicKey = null; }

    public synchronized Product product(String id) { return products.get(id); }

    /** Paid purchases not yet consumed. */
    public synchronized List<Receipt> ownedPurchases() { return new ArrayList<>(owned.values()); }

    /** The receipt of a paid purchase, or null when the store did not charge. */
    public synchronized Receipt buy(Context context, String productId, String payload) {
        if (!paid || publicKey == null || !products.containsKey(productId)) {
            return null;
        }
        String orderId = store + "." + UUID.randomUUID();
        String data = "{\"orderId\":\"" + orderId + "\",\"productId\":\"" + productId + "\"}";
        Receipt receipt = new Receipt(orderId, productId, payload, data, Integer.toHexString((data + publicKey).hashCode()));
        owned.put(orderId, receipt);
        return receipt;
    }

    public synchronized void consume(String orderId) { owned.remove(orderId); }
}
