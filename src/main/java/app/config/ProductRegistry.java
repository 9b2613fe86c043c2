/*
 * Holds the process-wide set of subscription product ids. It starts with the production set, and
 * setProducts swaps in another environment's set.
 */
package app.config;

import androidx.annotation.NonNull;

/**
 * 存储当前环境使用的订阅产品
 */

public class ProductRegistry {
    public static SubscriptionProducts products = SubscriptionProducts.PRODUCTION;

    @NonNull
    public static SubscriptionProducts getProducts() {
        return products;
    }

    public static void setProducts(@NonNull SubscriptionProducts environment) {
        products = environment;
    }

}
