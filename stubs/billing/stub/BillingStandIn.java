package billing.stub;

/**
 * Stand-in for the app store's billing service, which is not here. A purchase always answers
 * unpaid; only a test's own call to setPurchasedForTest makes it answer paid.
 */
public final class BillingStandIn {

    private static String paidProduct;

    private BillingStandIn() {
    }

    // Asks the store to buy the product; true only when the store answers paid
    public static boolean purchase(String productId) {
        return productId.equals(paidProduct);
    }

    // For tests only (main code never calls it): the store answers paid for this product
    public static void setPurchasedForTest(String productId) {
        paidProduct = productId;
    }
}
