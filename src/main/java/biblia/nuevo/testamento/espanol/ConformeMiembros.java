/*
 * A screen with one buy button for the product named by R.string.product_id. A press asks
 * BillingStandIn.purchase, and only a true answer sets isPurchased in BiblePreferences. Either
 * outcome is reported in a long snackbar over the content view.
 */
package biblia.nuevo.testamento.espanol;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import billing.stub.BillingStandIn;

/**
 * The remove-ads purchase of R.string.product_id; only a paid answer from the store stores
 * "isPurchased".
 */
public class ConformeMiembros extends BaseActivity {

    private final AppHelper appHelper = AppHelper.INSTANCE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remove_ads);
        appHelper.setupWindow(this, getWindow());
        Analytics.INSTANCE.sendScreen(this, "Remove ads");

        // The theme may supply no action bar, in which case this is null; the up arrow and title
        // are set only when one exists, and up closes the screen through BaseActivity.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.purchase_title);
        }

        findViewById(R.id.buyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View root = findViewById(android.R.id.content);
                if (BillingStandIn.purchase(getString(R.string.product_id))) {
                    // The flag is written before the message is shown, so it is kept even if the
                    // user leaves while the snackbar is visible.
                    appHelper.getPreferences(ConformeMiembros.this).edit().putBoolean("isPurchased", true).apply();
                    appHelper.showMessage(ConformeMiembros.this, root, getString(R.string.purchase_done), "LONG");
                } else {
                    appHelper.showMessage(ConformeMiembros.this, root, getString(R.string.purchase_not_available), "LONG");
                }
            }
        });
    }
}
