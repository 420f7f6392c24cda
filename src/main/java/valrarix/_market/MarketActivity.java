package valrarix._market;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Abstract activity to use with the market. Provides the minimum common methods so an activity
 * automatically interacts with the market.
 */
public abstract class MarketActivity extends Activity implements MarketListener {
    protected boolean marketSupported = false;

    /**
     * Be sure to call the superclass.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs getPublicKey before the subclass's own onCreate code after its super call, so the
        // key must not depend on state set there.
        Market.register(this, this, getPublicKey());
    }

    /**
     * Be sure to call the superclass.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Inventory is refreshed on every resume, not only at creation.
        Market.refreshInventory(this);
    }

    /**
     * Be sure to call the superclass.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Market.unregister(this);
    }

    /**
     * Passes the activity result to the market so it can handle billing requests.
     * <p>
     * NOTE: Be sure to call the superclass.
     */
    @Override
    protected synchronized void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The market sees the result before the superclass; a false return is currently ignored.
        if (!Market.handleActivityResult(this, requestCode, resultCode, data)) {
            // TODO: Log about it!
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBillingSupportedResponse(boolean supported) {
        marketSupported = supported;
    }

    protected abstract String getPublicKey();
}
