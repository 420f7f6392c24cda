package valrarix._market;

/**
 * Market callback.
 */
public interface MarketListener {
    /**
     * Sent when the BillingSupported response has arrived.
     * 
     * @param supported Returns true if billing is supported for this type of item.
     */
    void onBillingSupportedResponse(boolean supported);

    /**
     * Sent when purchases are allowed or disallowed.
     * 
     * @param purchaseAllowed Tells whether purchases are allowed or not.
     */
    void onPurchasesAllowed(boolean purchaseAllowed);

    /**
     * Called when a purchase state gets changed.
     * 
     * @param productId The ID of the purchase.
     * @param purchased Whether the product is now purchased.
     */
    void onPurchaseStateChanged(String productId, boolean purchased);

    /**
     * Called when a transaction is restored.
     */
    void onFirstRestoreTransactions();

    /**
     * Called when a transactions restore request ends.
     * 
     * @param successful Whether the restore request succeeded.
     */
    void onRestoreTransactionsResponse(boolean successful);
}
