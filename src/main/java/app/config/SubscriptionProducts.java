/*
 * Groups the five subscription tier product ids for one environment: stream-for-free, basic,
 * premium, professional and professional plus. One prebuilt set exists for each of production,
 * acceptance and test. ProductRegistry tracks which set is active, starting with PRODUCTION. The
 * ids are opaque strings, and the getters return them unchanged.
 */
package app.config;

public class SubscriptionProducts {
    /**
     * Each factory builds a new instance, so the three sets share no objects.
     */
    public static final SubscriptionProducts PRODUCTION = createProductionProducts();
    public static final SubscriptionProducts ACCEPTANCE = createAcceptanceProducts();
    public static final SubscriptionProducts TEST = createTestProducts();


    /**
     * These fields are public and mutable. Changing one on a shared constant changes it for every
     * holder of that constant, including the set ProductRegistry hands out.
     */
    public String streamForFreeProductId;
    public String basicProductId;
    public String premiumProductId;
    public String professionalProductId;
    public String professionalPlusProductId;


    /**
     * All five parameters are strings, so each factory below must keep the order streamForFree,
     * basic, premium, professional, professionalPlus. A swap compiles but maps ids to the wrong
     * tier.
     */
    public SubscriptionProducts(String streamForFreeProductId, String basicProductId,
                                 String premiumProductId, String professionalProductId,
                                 String professionalPlusProductId) {

        this.streamForFreeProductId = streamForFreeProductId;
        this.basicProductId = basicProductId;
        this.premiumProductId = premiumProductId;
        this.professionalProductId = professionalProductId;
        this.professionalPlusProductId = professionalPlusProductId;
    }


    public static SubscriptionProducts createProductionProducts() {
        return new SubscriptionProducts(
                "2c92a0f94f734499014f8b15bed746f8",
                "2c92a0ff5c63fae2015c9baba7b51db9",
                "2c92a0fb4f7356aa014f8b1fffd8373f",
                "2c92a0f94f734497014f8b28690c1f0f",
                "2c92a0fb4fdedfbc014fdfacd08e72e3"

        );
    }


    public static SubscriptionProducts createAcceptanceProducts() {
        return new SubscriptionProducts(
                "2c92c0f95bae621a015bb90596db2a15",
                "2c92c0f95c65768c015c827ccc031c64",
                "2c92c0f95bae621a015bb90596b72a0f",
                "2c92c0f95bae621a015bb90596e52a17",
                "2c92c0f95bae621a015bb90596d22a13"

        );
    }

    public static SubscriptionProducts createTestProducts() {
        return new SubscriptionProducts(
                "2c92c0f94eb42cb2014eba2cc8a04dd5",
                "2c92c0f95c65768c015c680091bb367f",
                "2c92c0f84f0540f3014f078f71a065d6",
                "2c92c0f94f054902014f0799732a668b",
                "2c92c0f84fd7e46a014fdfd53fdf5cc0"

        );
    }

    public String getBasicProductId() {
        return basicProductId;
    }

    public String getPremiumProductId() {
        return premiumProductId;
    }

    public String getProfessionalPlusProductId() {
        return professionalPlusProductId;
    }

    public String getProfessionalProductId() {
        return professionalProductId;
    }

    public String getStreamForFreeProductId() {
        return streamForFreeProductId;
    }
}
