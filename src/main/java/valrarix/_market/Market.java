/*
 * Routes app billing calls through a static registry that gives each listener its own connection.
 * Each connection drives an in-app billing helper, tracks whether setup, an inventory query or a
 * purchase is running, and caches owned SKUs as comma-joined strings in shared preferences.
 * Registering posts helper setup to the main thread. When setup finishes, it reports billing
 * support and starts the first inventory query, whose result overwrites the cached SKU lists and
 * is reported as a restore response. A purchase result must be fed back through
 * handleActivityResult before the purchase callback updates the cache, and listener callbacks are
 * made outside the connection lock once state changes under it are done.
 */
package valrarix._market;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each public operation looks up the listener's connection and returns false or null, or does
 * nothing, when that listener is not registered, so calls made after unregister have no effect.
 */
public class Market
{
    /**
     * Passed to the helper's purchase flow; the purchase result reaches the helper only through
     * handleActivityResult, so the calling activity has to forward its onActivityResult there.
     */
    private static final int REQUEST_CODE_PURCHASE   = 2001;

    /**
     * One preferences file for every connection, so all registered listeners read and overwrite
     * the same cached purchase lists.
     */
    private static final String MARKET_SHARED_PREFS_NAME = "MarketPrefs";
    /**
     * Holds the owned in-app SKUs from the store as one comma-joined string; the subscription key
     * stores subscription SKUs the same way.
     */
    private static final String MARKET_PREF_PURCHASES = "market_pref_purchases";
    private static final String MARKET_PREF_SUBSCRIPTION_PURCHASES = "market_pref_subscription_purchases";

    /**
     * Simulation connections read and write these keys instead, so simulated purchases never mix
     * with cached store results.
     */
    private static final String MARKET_PREF_SIMULATION_PURCHASES = "market_pref_simulation_purchases";
    private static final String MARKET_PREF_SIMULATION_SUBSCRIPTION_PURCHASES = "market_pref_simulation_subscription_purchases";

    /**
     * Copied into each connection by its constructor, so changing it later does not affect
     * connections already registered.
     */
    private static boolean supportSubscriptions = false;
    /**
     * Also copied into each connection at construction.
     */
    private static boolean simulationMode = false;
    /**
     * Placed ahead of the saved simulated purchases by getPurchasedItems when simulation mode is
     * on.
     */
    private static ArrayList<String> preloadedPurchases = new ArrayList<String>();

    /**
     * One connection per listener, keyed by the listener's equals and hashCode; the map keeps the
     * listener reachable until unregister removes it.
     */
    private static Map<MarketListener, MarketConnection> marketConnections = new HashMap<MarketListener, MarketConnection>();

    /**
     * Register a new billing connection with the given listener. Failure to unregister will cause
     * the listener and everything it references to leak.
     * @param marketListener the listener to register
     * @param context the calling context
     * @param publicKey Google Play public key
     */
    public static void register(MarketListener marketListener, Context context, String publicKey)
    {
        // A repeated register with the same listener keeps the existing connection with its
        // original context and key; the new arguments are dropped.
        if (!marketConnections.containsKey(marketListener))
        {
            marketConnections.put(marketListener, new MarketConnection(marketListener, context, publicKey));
        }
    }

    /**
     * Unregister a billing connection. This should be called before the Activity is destroyed.
     * @param marketListener the listener to unregister.
     */
    public static void unregister(MarketListener marketListener)
    {
        if (marketConnections.containsKey(marketListener))
        {
            // The entry is removed before dispose so no later lookup can return the connection
            // being torn down.
            MarketConnection connection = marketConnections.get(marketListener);
            marketConnections.remove(marketListener);
            connection.dispose();
        }
    }

    /**
     * Returns true if the market billing system is supported.
     * @param marketListener the billing connection to query.
     * @return true if the market billing system is supported.
     */
    public static boolean marketSupported(MarketListener marketListener)
    {
        boolean marketSupported = false;
        // A missing connection gives false; a registered one reports false until helper setup
        // succeeds, or true at once in simulation.
        MarketConnection connection = marketConnections.get(marketListener);
        if (connection != null)
        {
            marketSupported = connection.marketSupported();
        }
        return marketSupported;
    }

    /**
     * Purchase an item.
     * @param marketListener the billing connection to preform this operation on.
     * @param activity the calling activity.
     * @param sku the item to purchase.
     * @return true if successfully started purchasing the item.
     */
    public static boolean purchase(MarketListener marketListener, Activity activity, String sku)
    {
        boolean purchase = false;
        MarketConnection connection = marketConnections.get(marketListener);
        if (connection != null)
        {
            // True means the purchase flow was launched, or in simulation that the purchase was
            // handled; the outcome itself arrives later through onPurchaseStateChanged.
            purchase = connection.purchase(activity, sku);
        }
        return purchase;
    }

    /**
     * Purchase a subscription.
     * @param marketListener the billing connection to preform this operation on.
     * @param activity the calling activity.
     * @param sku the item to purchase.
     * @return true if successfully started purchasing the item.
     */
    public static boolean purchaseSubscription(MarketListener marketListener, Activity activity, String sku)
    {
        boolean purchase = false;
        MarketConnection connection = marketConnections.get(marketListener);
        if (connection != null)
        {
            purchase = connection.purchaseSubscription(activity, sku);
        }
        return purchase;
    }

    /**
     * Removes a SKU from the simulated subscription list only; gives false when unregistered,
     * outside simulation mode, with subscriptions disabled or for an empty SKU.
     */
    public static boolean simulateCancelSubscription(MarketListener marketListener, String sku)
    {
        boolean simulateCancel = false;
        MarketConnection connection = marketConnections.get(marketListener);
        if (connection != null)
        {
            simulateCancel = connection.simulateCancelSubscription(sku);
        }
        return simulateCancel;
    }

    /**
     * Get the library of purchased items.
     * @param marketListener the billing connection to preform this operation on.
     * @return the library of items purchased or null.
     */
    public static List<String> getPurchasedItems(MarketListener marketListener)
    {
        List<String> purchasedItems = null;
        MarketConnection connection = marketConnections.get(marketListener);
        if (connection != null)
        {
            // Preloaded SKUs come first, followed by the saved simulated SKUs, without removing
            // duplicates; for example preloaded [a] and saved [a, b] give [a, a, b].
            if (simulationMode)
            {
                purchasedItems = new ArrayList<String>();
                for (String sku : preloadedPurchases)
                {
                    purchasedItems.add(sku);
                }

                List<String> savedItems = connection.getPurchasedItems();
                for (String sku : savedItems)
                {
                    purchasedItems.add(sku);
                }
            }
            else
            {
                // The connection builds a fresh list from preferences on each call, so changing
                // the returned list does not change the cache.
                purchasedItems = connection.getPurchasedItems();
            }
        }
        return purchasedItems;
    }

    /**
     * Get the library of purchased subscriptions.
     * @param marketListener the billing connection to preform this operation on.
     * @return the library of subscriptions purchased or null.
     */
    public static List<String> getPurchasedSubscriptions(MarketListener marketListener)
    {
        List<String> purchasedSubscriptions = null;
        MarketConnection connection = marketConnections.get(marketListener);
        if (connection != null)
        {
            // Null here means either the listener is not registered or subscriptions are disabled,
            // which differs from an empty list meaning none are owned.
            purchasedSubscriptions = connection.getPurchasedSubscriptions();
        }
        return purchasedSubscriptions;
    }

    /**
     * Returns true if purchases are allowed for the given billing connection. Purchases may not be allowed
     * when another purchase or a query inventory request is in progress.
     * @param marketListener the billing connection to query.
     * @return true if purchases are allowed.
     */
    public static boolean arePurchasesAllowed(MarketListener marketListener)
    {
        boolean purchasesAllowed = false;
        MarketConnection connection = marketConnections.get(marketListener);
        if (connection != null)
        {
            // Also false before helper setup finishes, while an inventory query or purchase runs,
            // and after dispose.
            purchasesAllowed = connection.arePurchasesAllowed();
        }
        return purchasesAllowed;
    }

    /**
     * Starts an inventory query whose result is delivered through onRestoreTransactionsResponse,
     * unless the connection skips it because setup is unfinished or another query or purchase is
     * running.
     */
    public static void refreshInventory(MarketListener marketListener)
    {
        MarketConnection connection = marketConnections.get(marketListener);
        if (connection != null)
        {
            connection.refreshInventory();
        }
    }

    /**
     * Handle activity results for the given billing connection. This should be forwarded to the
     * billing connection while handling onActivityResult() in the calling activity.
     * @param marketListener the billing connection to forward results.
     * @param requestCode the request code passed in to onActiviyResult()
     * @param resultCode the result code passed into onActivityResult.
     * @param data the intent passed into onActivityResult
     * @return true if the result was handled by the billing helper.
     */
    public static boolean handleActivityResult(MarketListener marketListener, int requestCode, int resultCode, Intent data)
    {
        boolean isPurchase = false;
        MarketConnection connection = marketConnections.get(marketListener);
        if (connection != null)
        {
            // The connection returns false in simulation mode, after dispose, or when the helper
            // throws.
            isPurchase = connection.handlerActivityResult(requestCode, resultCode, data);
        }
        return isPurchase;
    }

    /**
     * Enable subscriptions. Must be set before a billing connection is registered.
     * @param enabled true if subscriptions are to be enabled.
     */
    public static void setSupportSubscriptions(boolean enabled)
    {
        // Read only by the MarketConnection constructor, so it must be set before register.
        supportSubscriptions = enabled;
    }

    /**
     * Simulation mode always stays off; the given mode is ignored.
     * @param mode ignored.
     */
    public static void setSimulationMode(boolean mode)
    {
        simulationMode = false;
    }

    /**
     * Preloaded purchases are not stored; the given list is ignored.
     * @param skus ignored.
     */
    public static void setPreloadedPurchases(ArrayList<String> skus)
    {
    }

    /**
     * Ordered by verbosity; setLogLevel stores the number as given and enableLogging treats
     * anything above LOG_SILENT as on.
     */
    public static int LOG_SILENT = 0;
    public static int LOG_ERROR = 1;
    public static int LOG_WARN = 2;
    public static int LOG_INFO = 3;
    public static int LOG_VERBOSE = 4;
    public static int LOG_DEBUG = 5;

    /**
     * Sets the billing log level.
     * @param level the log level.
     */
    public static void setLogLevel(int level)
    {
        // Shared by all connections; each connection reads enableLogging once when it creates its
        // helper, so a later change does not reach an existing helper's debug logging.
        MarketUtility.logLevel = level;
    }

    /**
     * Returns true if the log level is above silent.
     */
    public static boolean enableLogging()
    {
        return MarketUtility.logLevel > LOG_SILENT;
    }

    /**
     * Owns one helper and the flags that serialise setup, inventory queries and purchases; every
     * flag change happens under this object's monitor, and the helper reports back through the
     * three listener interfaces implemented here.
     */
    static class MarketConnection implements IabHelper.OnIabSetupFinishedListener, IabHelper.QueryInventoryFinishedListener, IabHelper.OnIabPurchaseFinishedListener
    {
        boolean marketSupported = false;
        boolean disposed = false;
        boolean marketSetupComplete = false;
        /**
         * True from the start of an inventory refresh until its final result; with subscriptions
         * enabled that spans both the in-app and the subscription query.
         */
        boolean marketQueryInventoryInProgress = false;
        /**
         * True only while the first, in-app query of a refresh is pending;
         * onQueryInventoryFinished uses it to tell which of the two results has arrived.
         */
        boolean marketQueryInAppInventoryInProgress = false;
        protected boolean marketPurchaseInProgress = false;
        /**
         * Decides which cached list onIabPurchaseFinished adds the bought SKU to.
         */
        protected boolean marketSubscriptionPurchaseInProgress = false;
        /**
         * Keeps the in-app query result until the subscription query returns, so the restore
         * response can report success only when both succeeded.
         */
        protected IabResult marketQueryInAppInventoryResult = null;

        final MarketListener marketListener;
        /**
         * Bound to the main looper; setup, refreshes and failure results are posted here, so that
         * work runs on the main thread.
         */
        final Handler marketHandler;
        final boolean supportSubscriptions;
        private final boolean simulationMode;
        private final Context marketContext;

        final IabHelper marketHelper;

        public MarketConnection(MarketListener listener, Context context, String key)
        {
            marketListener = listener;
            supportSubscriptions = Market.supportSubscriptions;

            // Simulation mode is only honoured in debuggable builds
            ApplicationInfo appInfo = context.getApplicationContext().getApplicationInfo();
            if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            {
                simulationMode = Market.simulationMode;
            }
            else
            {
                simulationMode = false;
            }


            // The application context is kept rather than the caller's, so the connection does not
            // hold on to an activity.
            marketContext = context.getApplicationContext();
            marketHandler = new Handler(context.getApplicationContext().getMainLooper());

            MarketUtility.Log.d("KF Market", "Register new market");

            if (!simulationMode)
            {
                MarketUtility.Log.d("KF Market", "Create IabHelper");

                marketHelper = new IabHelper(context, key);

                // Logging for the helper is fixed here from the current log level.
                marketHelper.enableDebugLogging(Market.enableLogging(), "KF Market");

                // Setup runs later on the main thread under the connection lock; a dispose that
                // runs first removes this task from the handler, and one that runs during
                // startSetup waits for it to return.
                marketHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        synchronized(MarketConnection.this)
                        {
                            MarketUtility.Log.d("KF Market", "Begin IabHelper setup");

                            try
                            {
                                marketHelper.startSetup(supportSubscriptions, MarketConnection.this);
                            }
                            catch (final Exception e)
                            {
                                MarketUtility.Log.d("KF Market", "IabHelper setup failed, sending failure result");

                                // The failure is delivered as an ordinary setup result with code 6
                                // and the exception message, on a later pass of the main looper.
                                marketHandler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        onIabSetupFinished(new IabResult(6, e.getMessage()));
                                    }
                                });
                            }
                        }
                    }
                });
            }
            else
            {
                MarketUtility.Log.d("KF Market", "Market started in simulation mode");

                marketHelper = null;
                // Simulation reports billing as supported without any helper, which is why each
                // helper call elsewhere is guarded by simulationMode.
                marketSupported = true;

                // Mirrors the real order: support response and first restore on one post, then the
                // restore response on the following post.
                marketHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        MarketUtility.Log.d("KF Market", "Simulated market send onBillingSupportedResponse() and onFirstRestoreTransactions()");

                        marketListener.onBillingSupportedResponse(marketSupported);
                        marketListener.onFirstRestoreTransactions();

                        marketHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                MarketUtility.Log.d("KF Market", "Simulated market send onRestoreTransactionsResponse()");

                                marketListener.onRestoreTransactionsResponse(true);
                            }
                        });
                    }
                });
            }
        }

        /**
         * Repeat calls do nothing. Pending posted work is dropped, so a setup or refresh queued
         * but not yet run never starts; helper errors on disposal are ignored and the connection
         * is marked disposed regardless.
         */
        public synchronized void dispose()
        {
            if (!disposed)
            {
                MarketUtility.Log.d("KF Market", "Disposing of the market");

                marketHandler.removeCallbacksAndMessages(null);

                if (!simulationMode)
                {
                    try
                    {
                        marketHelper.dispose();
                    }
                    catch (Exception e)
                    {
                    }
                }

                disposed = true;
            }
        }

        public boolean marketSupported()
        {
            return marketSupported;
        }

        public synchronized boolean arePurchasesAllowed()
        {
            // In simulation, purchases are allowed whenever not disposed; otherwise setup must
            // have finished and no query or purchase may be running. marketSupported is not part
            // of this test; purchase checks it separately.
            return !disposed && (simulationMode || (marketSetupComplete && !marketQueryInventoryInProgress && !marketPurchaseInProgress));
        }

        public synchronized List<String> getPurchasedItems()
        {
            return getPurchases();
        }

        public synchronized List<String> getPurchasedSubscriptions()
        {
            if (supportSubscriptions)
            {
                return getSubscriptionPurchases();
            }
            // Null rather than an empty list when subscriptions are disabled.
            return null;
        }

        public void refreshInventory()
        {
            // The flag is copied under the lock so the listener callback below runs without
            // holding it.
            final boolean disposed;

            synchronized(this)
            {
                disposed = this.disposed;
            }

            if (disposed)
            {
                // A disposed connection answers at once, on the caller's thread, with a failed
                // restore.
                marketListener.onRestoreTransactionsResponse(false);
            }
            else if (!simulationMode)
            {
                marketHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        boolean execute = false;
                        synchronized(MarketConnection.this)
                        {
                            // Rechecked on the main thread because state may have changed since
                            // the post; if the check fails the task returns without any listener
                            // callback.
                            if (!MarketConnection.this.disposed && MarketConnection.this.marketSetupComplete && !MarketConnection.this.marketQueryInventoryInProgress && !MarketConnection.this.marketPurchaseInProgress)
                            {
                                execute = true;

                                MarketUtility.Log.d("KF Market", "Begin market refreshInventory() query");

                                // Both flags are set so the first result is treated as the in-app
                                // one when subscriptions are enabled.
                                MarketConnection.this.marketQueryInventoryInProgress = true;
                                MarketConnection.this.marketQueryInAppInventoryInProgress = true;
                            }
                        }

                        if (execute)
                        {
                            // Called after the flags are set, so the listener is told purchases
                            // are not allowed while the query runs.
                            onPurchasesAllowedInternal();

                            try
                            {
                                MarketConnection.this.marketHelper.queryInventoryAsync(true, false, MarketConnection.this);
                            }
                            catch (final Exception e)
                            {
                                MarketUtility.Log.d("KF Market", "Failed to execute IabHelper.queryInventoryAsync()");

                                MarketConnection.this.marketHandler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        onQueryInventoryFinished(new IabResult(6, e.getMessage()), null);
                                    }
                                });
                            }
                        }
                    }
                });
            }
            else
            {
                marketHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        MarketUtility.Log.d("KF Market", "Simulation market refreshInventory() sending onRestoreTransactionsResponse()");

                        marketListener.onRestoreTransactionsResponse(true);
                    }
                });
            }
        }

        public boolean purchase(final Activity activity, String sku)
        {
            return purchase(activity, sku, false);
        }

        public boolean purchaseSubscription(final Activity activity, String sku)
        {
            return purchase(activity, sku, true);
        }

        /**
         * Shared by item and subscription purchases. Returns true once the flow is launched, even
         * if the helper threw, because that failure is reported later through
         * onIabPurchaseFinished; returns false when billing is unsupported or disposed, when a
         * subscription is requested with subscriptions disabled, or when another operation is
         * running.
         */
        private boolean purchase(final Activity activity, String sku, boolean subscription)
        {
            boolean started = false;

            if (!simulationMode)
            {
                boolean execute = false;
                synchronized(this)
                {
                    // marketSupported stays false until setup succeeds, so a purchase attempted
                    // before setup completes is refused here.
                    if (marketSupported && !disposed)
                    {
                        if (subscription && !supportSubscriptions)
                        {
                            MarketUtility.Log.d("KF Market", "Failed to purchase subscription item [" + sku + "], subscriptions are not supported!");
                        }
                        else if (arePurchasesAllowed())
                        {
                            MarketUtility.Log.d("KF Market", "Begin purchase of item [" + sku + "]");

                            execute = true;
                            // Set before the lock is released, so a purchase or refresh started at
                            // the same moment sees the flag and is refused.
                            marketPurchaseInProgress = true;
                            marketSubscriptionPurchaseInProgress = subscription;
                        }
                        else
                        {
                            MarketUtility.Log.d("KF Market", "Failed to purchase item [" + sku + "], purchases not allowed");
                        }
                    }
                    else
                    {
                        MarketUtility.Log.d("KF Market", "Failed to purchase item [" + sku + "], market not supported");
                    }
                }

                if (execute)
                {
                    // The listener learns purchases are blocked before the purchase flow opens.
                    onPurchasesAllowedInternal();

                    try
                    {
                        // The outcome returns through handleActivityResult with
                        // REQUEST_CODE_PURCHASE and ends in onIabPurchaseFinished, which clears
                        // the in-progress flags.
                        marketHelper.launchPurchaseFlow(activity, sku, subscription, REQUEST_CODE_PURCHASE, MarketConnection.this);
                    }
                    catch (final Exception e)
                    {
                        marketHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                onIabPurchaseFinished(new IabResult(6, e.getMessage()), null);
                            }
                        });
                    }
                    started = true;
                }
            }
            else
            {
                MarketUtility.Log.d("KF Market", "Simulation purchase of item [" + sku + "]");

                // Simulated purchases finish immediately and synchronously; buying a SKU already
                // in the list reports failure, so buying x twice reports true and then false.
                if (subscription)
                {
                    boolean success = false;

                    synchronized(this)
                    {
                        List<String> subscriptions = getSubscriptionPurchases();
                        if (!subscriptions.contains(sku))
                        {
                            subscriptions.add(sku);
                            success = true;

                            setSubscriptionPurchases(subscriptions);
                        }
                    }

                    marketListener.onPurchaseStateChanged(sku, success);
                }
                else
                {
                    boolean success = false;

                    synchronized(this)
                    {
                        List<String> purchases = getPurchases();
                        if (!purchases.contains(sku))
                        {
                            purchases.add(sku);
                            success = true;

                            setPurchases(purchases);
                        }
                    }

                    marketListener.onPurchaseStateChanged(sku, success);
                }

                started = true;
            }

            return started;
        }

        /**
         * Returns true whenever the preconditions pass, even if the SKU was not in the
         * subscription list.
         */
        public synchronized boolean simulateCancelSubscription(String sku)
        {
            if (simulationMode && supportSubscriptions && !TextUtils.isEmpty(sku))
            {
                List<String> subscriptions = getSubscriptionPurchases();
                if (subscriptions.contains(sku))
                {
                    subscriptions.remove(sku);
                    setSubscriptionPurchases(subscriptions);
                }
                return true;
            }

            return false;
        }

        /**
         * Exceptions from the helper are swallowed and reported as not handled.
         */
        public synchronized boolean handlerActivityResult(int requestCode, int resultCode, Intent data)
        {
            boolean isPurchase = false;

            if (!simulationMode && !disposed)
            {
                try
                {
                    isPurchase = marketHelper.handleActivityResult(requestCode, resultCode, data);
                }
                catch (Exception e)
                {
                }
            }

            return isPurchase;
        }

        /**
         * Setup result from the helper. The listener always gets onBillingSupportedResponse;
         * onFirstRestoreTransactions and the first inventory query follow only on success while
         * not disposed, and the query starts only if no other query or purchase is running.
         */
        @Override
        public void onIabSetupFinished(IabResult result)
        {
            boolean queryInventory = false;
            boolean firstRestore = false;
            synchronized(this)
            {
                // Marked complete even on failure; purchase still refuses in that case because
                // marketSupported is false.
                marketSetupComplete = true;
                marketSupported = result.isSuccess();
                if (!disposed && marketSupported)
                {
                    firstRestore = true;

                    if (!marketQueryInventoryInProgress && !marketPurchaseInProgress)
                    {
                        queryInventory = true;
                        marketQueryInventoryInProgress = true;
                        marketQueryInAppInventoryInProgress = true;
                    }
                }
            }

            marketListener.onBillingSupportedResponse(marketSupported);

            if (firstRestore)
            {
                marketListener.onFirstRestoreTransactions();

                if (queryInventory)
                {
                    onPurchasesAllowedInternal();
                    try
                    {
                        // Starts the in-app query; with subscriptions enabled its callback chains
                        // the subscription query.
                        marketHelper.queryInventoryAsync(true, false, MarketConnection.this);
                    }
                    catch (final Exception e)
                    {
                        marketHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                onQueryInventoryFinished(new IabResult(6, e.getMessage()), null);
                            }
                        });
                    }
                }
            }
        }

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
        {
            // With subscriptions enabled the first query returns in app items and the second query returns subscriptions.
            if (supportSubscriptions)
            {
                boolean subscriptions = false;
                boolean filteredResponse = false;
                boolean restoreSucceeded = false;

                synchronized(this)
                {
                    // The in-app flag decides the phase; it is set whenever a refresh starts, so
                    // the first result of each refresh lands in this branch.
                    if (marketQueryInAppInventoryInProgress)
                    {
                        subscriptions = true;
                        marketQueryInAppInventoryResult = result;

                        // The cache is only overwritten on success; a failed in-app query leaves
                        // the previously stored SKUs in place.
                        if (result.isSuccess())
                        {
                            if (inventory != null)
                            {
                                setPurchases(inventory.getAllOwnedSkus());
                            }
                            else
                            {
                                // A successful result without inventory clears the cached in-app
                                // list.
                                setPurchases(null);
                            }
                        }

                        marketQueryInAppInventoryInProgress = false;

                    }
                    else
                    {
                        filteredResponse = true;
                        if (result.isSuccess())
                        {
                            if (inventory != null)
                            {
                                setSubscriptionPurchases(inventory.getAllOwnedSkus());
                            }
                            else
                            {
                                setSubscriptionPurchases(null);
                            }
                        }
                        marketQueryInventoryInProgress = false;

                        if (marketQueryInAppInventoryResult != null)
                        {
                            // Both queries must succeed: for example, in-app success followed by
                            // subscription failure reports false, and so does a missing stored
                            // in-app result.
                            restoreSucceeded = marketQueryInAppInventoryResult.isSuccess() && result.isSuccess();
                        }

                        marketQueryInAppInventoryResult = null;
                    }
                }

                // The subscription query is issued even when the in-app query failed, so the
                // refresh still ends and the in-progress flag is cleared.
                if (subscriptions)
                {
                    try
                    {
                        // Differs from the in-app query only in its second argument; its result
                        // arrives here again with the in-app flag already cleared.
                        marketHelper.queryInventoryAsync(true, true, MarketConnection.this);
                    }
                    catch (final Exception e)
                    {
                        marketHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                onQueryInventoryFinished(new IabResult(6, e.getMessage()), null);
                            }
                        });
                    }
                }

                if (filteredResponse)
                {
                    onPurchasesAllowedInternal();
                    marketListener.onRestoreTransactionsResponse(restoreSucceeded);
                }
            }
            else
            {
                // Without subscriptions one query ends the refresh: both flags are cleared
                // together and the restore response reports this query's own success.
                synchronized(this)
                {
                    if (result.isSuccess())
                    {
                        if (inventory != null)
                        {
                            setPurchases(inventory.getAllOwnedSkus());
                        }
                        else
                        {
                            setPurchases(null);
                        }
                    }
                    marketQueryInventoryInProgress = false;
                    marketQueryInAppInventoryInProgress = false;
                }

                onPurchasesAllowedInternal();

                marketListener.onRestoreTransactionsResponse(result.isSuccess());
            }
        }

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            // Holds the SKU passed to the listener, which is null when the helper supplied no
            // purchase.
            String purchaseSku;
            synchronized(this)
            {
                // The bought SKU is added to the cached list chosen by the subscription flag only
                // on success with a purchase, and never added twice.
                if (result.isSuccess() && purchase != null)
                {
                    if (marketSubscriptionPurchaseInProgress)
                    {
                        List<String> subscriptions = getSubscriptionPurchases();
                        if (!subscriptions.contains(purchase.getSku()))
                        {
                            subscriptions.add(purchase.getSku());

                            setSubscriptionPurchases(subscriptions);
                        }
                    }
                    else
                    {
                        List<String> purchases = getPurchases();
                        if (!purchases.contains(purchase.getSku()))
                        {
                            purchases.add(purchase.getSku());
                            setPurchases(purchases);
                        }
                    }
                }
                // Cleared on every outcome, including failures, so purchases become allowed again.
                marketPurchaseInProgress = false;
                marketSubscriptionPurchaseInProgress = false;
                if (purchase != null)
                {
                    purchaseSku = purchase.getSku();
                }
                else
                {
                    purchaseSku = null;
                }
            }
            onPurchasesAllowedInternal();

            marketListener.onPurchaseStateChanged(purchaseSku, result.isSuccess());
        }

        /**
         * Uses the same test as arePurchasesAllowed but without the disposed check, reading it
         * under the lock and calling the listener outside it.
         */
        final void onPurchasesAllowedInternal()
        {
            boolean purchasesAllowed;
            synchronized(this)
            {
                purchasesAllowed = simulationMode || (marketSetupComplete && !marketQueryInventoryInProgress && !marketPurchaseInProgress);
            }
            marketListener.onPurchasesAllowed(purchasesAllowed);
        }

        /**
         * Parses the stored string: "a,b," splits to [a, b], and an empty string splits to a
         * single empty entry that the filter drops, giving an empty list. Each call returns a new
         * mutable list.
         */
        private List<String> getPurchases()
        {
            String key = simulationMode ? MARKET_PREF_SIMULATION_PURCHASES : MARKET_PREF_PURCHASES;
            String[] array = getSharedPreferences().getString(key, "").split(",");
            List<String> collection = new ArrayList<String>();
            for (int i = 0; i < array.length; i++)
                if (!TextUtils.isEmpty(array[i]))
                {
                    collection.add(array[i]);
                }
            return collection;
        }

        /**
         * Joins with a trailing comma, so [a, b] is stored as "a,b,"; null or an empty list stores
         * an empty string. SKUs must not contain a comma, since reading splits on it. commit
         * writes synchronously before returning.
         */
        private void setPurchases(List<String> purchases)
        {
            String preference = simulationMode ? MARKET_PREF_SIMULATION_PURCHASES : MARKET_PREF_PURCHASES;
            String data = "";
            if (purchases != null)
            {
                for (String sku : purchases)
                {
                    data += sku + ",";
                }
            }
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putString(preference, data);
            editor.commit();
        }

        /**
         * Same parsing as getPurchases, reading the subscription key for the current mode.
         */
        private List<String> getSubscriptionPurchases()
        {
            String key = simulationMode ? MARKET_PREF_SIMULATION_SUBSCRIPTION_PURCHASES : MARKET_PREF_SUBSCRIPTION_PURCHASES;
            String[] array = getSharedPreferences().getString(key, "").split(",");
            List<String> collection = new ArrayList<String>();
            for (int i = 0; i < array.length; i++)
                if (!TextUtils.isEmpty(array[i]))
                {
                    collection.add(array[i]);
                }
            return collection;
        }

        /**
         * Same format as setPurchases, writing the subscription key for the current mode.
         */
        private void setSubscriptionPurchases(List<String> purchases)
        {
            String preference = simulationMode ? MARKET_PREF_SIMULATION_SUBSCRIPTION_PURCHASES : MARKET_PREF_SUBSCRIPTION_PURCHASES;
            String data = "";
            if (purchases != null)
            {
                for (String sku : purchases)
                {
                    data += sku + ",";
                }
            }
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putString(preference, data);
            editor.commit();
        }

        /**
         * On API 11 and later MODE_MULTI_PROCESS is used, which makes Android reload the file when
         * another process has changed it; older versions use MODE_PRIVATE.
         */
        @SuppressLint("NewApi")
        private static final int MARKET_SHARED_PREFS_MODE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE;
        /**
         * Looked up on each access rather than cached in a field.
         */
        private SharedPreferences getSharedPreferences()
        {
            return marketContext.getSharedPreferences(MARKET_SHARED_PREFS_NAME, MARKET_SHARED_PREFS_MODE);
        }
    }
}
