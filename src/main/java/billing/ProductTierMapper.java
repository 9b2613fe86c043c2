/*
 * Maps a store product id to a subscription plan by comparing it in turn with each id in the
 * registry's current product set.
 */
package billing;

import app.config.ProductRegistry;

import app.config.SubscriptionProducts;

import camera.Subscription;

import androidx.annotation.NonNull;

public class ProductTierMapper {

	@NonNull
	public static Subscription.Plan getTierForProduct(String productId) {
		// The checks run in order and the first equal id wins; a null or unlisted productId
		// matches none of them and yields Plan.Unknown, so the result is never null.
		final SubscriptionProducts products = ProductRegistry.getProducts();
		if (products.getStreamForFreeProductId().equals(productId)) {
			return Subscription.Plan.StreamForFree;
		}
		if (products.getBasicProductId().equals(productId)) {
			return Subscription.Plan.Basic;
		}
		if (products.getPremiumProductId().equals(productId)) {
			return Subscription.Plan.Premium;
		}
		if (products.getProfessionalProductId().equals(productId)) {
			return Subscription.Plan.Professional;
		}
		if (products.getProfessionalPlusProductId().equals(productId)) {
			return Subscription.Plan.ProfessionalPlus;
		}
		return Subscription.Plan.Unknown;
	}
}
