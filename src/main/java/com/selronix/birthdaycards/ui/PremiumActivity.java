/*
 * Shows premium products fetched from the website and lets the user buy the full version through
 * the billing library. Ownership is recorded in default shared preferences under the
 * preference_fullVersion key. initBuyButtonAndListener must run first, because the purchase
 * listener it creates is handed to the BillingClient that checkPurchases builds later.
 * loadPremiumProducts calls checkPurchases only after a successful response has filled the
 * adapter. checkPurchases then queries owned in-app items and either stores premium and shows the
 * list, or stores non-premium and reveals the buy button. A completed purchase saves the flag,
 * logs analytics and moves on to FrameSelectActivity.
 */
package com.selronix.birthdaycards.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selronix.birthdaycards.R;
import com.selronix.birthdaycards.ui.premium.PremiumAdapter;
import com.selronix.birthdaycards.ui.premium.PremiumProduct;
import com.selronix.birthdaycards.ui.premium.PremiumService;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.cards.core.util.ToastHelper;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class PremiumActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private Button buyButton;

    private PremiumAdapter adapter;

    /**
     * Built in checkPurchases and released in onDestroy, which is why it can be null.
     */
    private BillingClient billingClient;
    private PurchasesUpdatedListener purchasesUpdatedListener;

    /**
     * Once setup finishes, queries the in-app purchases known to the billing client. Any non-empty
     * list is taken as owning the full version, whichever product it holds. The spinner is hidden
     * on every path.
     */
    private void checkPurchases() {

        BillingClient.Builder purchasesBuilder = BillingClient.newBuilder(this);
        purchasesBuilder.setListener(purchasesUpdatedListener);
        billingClient = purchasesBuilder.build();

        billingClient.startConnection(
            new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(int billingResponseCode) {
                    Purchase.PurchasesResult result = billingClient.queryPurchases("inapp");
                    // A null list leaves the stored status and the views unchanged, so only the
                    // spinner is hidden.
                    if (result.getPurchasesList() != null) {
                        if (!result.getPurchasesList().isEmpty()) {
                            savePremiumStatus(true);
                            showRecyclerView();

                            ToastHelper.show(
                                getString(R.string.message_purchase),
                                getApplicationContext(),
                                PremiumActivity.this,
                                1
                            );
                        } else {
                            savePremiumStatus(false);
                            showBuyButton();
                        }
                    }
                    progressBar.setVisibility(View.GONE);
                }
                // A disconnect only hides the spinner and shows the connectivity message. The
                // stored status is left as it was.
                @Override
                public void onBillingServiceDisconnected() {
                    progressBar.setVisibility(View.GONE);
                    ToastHelper.show(
                            getString(R.string.error_connectivity),
                            getApplicationContext(),
                            PremiumActivity.this,
                            1
                    );
                }
            }
        );

    }

    private void openFrameSelectActivity() {
        Intent mainActivityIntent = new Intent(this, FrameSelectActivity.class);
        startActivity(mainActivityIntent);
    }

    /**
     * apply writes in the background. The key comes from the preference_fullVersion string, so any
     * reader must look up that same resource.
     */
    private void savePremiumStatus(boolean premium) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(getString(R.string.preference_fullVersion), premium);
        editor.apply();
    }

    private void initBuyButtonAndListener() {
        buyButton = (Button)findViewById(R.id.buttonBuy);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchPurchaseFlow();
            }
        });

        // The billing client calls this after launchPurchaseFlow. A null or empty purchase list
        // returns with nothing saved, logged or opened.
        purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                if (purchases == null || purchases.isEmpty()) {
                    return;
                }
                savePremiumStatus(true);

                Bundle params = new Bundle();
                params.putString("purchased_from", "main");
                MyApp.analytics.logEvent("full_version_purchased", params);

                ToastHelper.show(
                        getString(R.string.message_purchase),
                        getApplicationContext(),
                        PremiumActivity.this,
                        1
                );

                // Opens frame selection and finishes this screen, so back does not return to the
                // purchase page.
                openFrameSelectActivity();
                finish();
            }
        };
    }

    private void initRecyclerView() {

        progressBar = findViewById(R.id.progressBarPremium);
        progressBar.setVisibility(View.VISIBLE);

        recyclerView = findViewById(R.id.recyclerPremium);
        // A one-column grid, so each product takes a full row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerView.setHasFixedSize(true);

        adapter = new PremiumAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Builds a Gson Retrofit client for the website_link base and requests the product list named
     * by the premium_request string.
     */
    private void loadPremiumProducts() {

        Retrofit.Builder retrofit = new Retrofit.Builder();
        retrofit.baseUrl(getString(R.string.website_link));
        retrofit.addConverterFactory(GsonConverterFactory.create());

        final Retrofit retro = retrofit.build();

        PremiumService service = retro.create(PremiumService.class);

        String request = getString(R.string.premium_request);
        Call<List<PremiumProduct>> products = service.getProducts(request);
        products.enqueue(new Callback<List<PremiumProduct>>() {

            @Override
            public void onResponse(Call<List<PremiumProduct>> call, Response<List<PremiumProduct>> response) {

                // An error status returns without touching the spinner or the views.
                // checkPurchases is reached only from a successful response below.
                if (!response.isSuccessful()) {
                    return;
                }

                List<PremiumProduct> products = response.body();

                // Sorts ascending by order. For orders 2 and 5, the result is 2 - 5 = -3, so order
                // 2 comes first.
                Collections.sort(products, new Comparator<PremiumProduct>() {
                    @Override
                    public int compare(PremiumProduct p1, PremiumProduct p2) {
                        return p1.getOrder() - p2.getOrder();
                    }
                });

                adapter.setItems(products);
                adapter.notifyDataSetChanged();

                // Billing is connected only after the products are in the adapter, so whichever
                // view it reveals already has content.
                checkPurchases();

            }

            @Override
            public void onFailure(Call<List<PremiumProduct>> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                ToastHelper.show(
                        getString(R.string.error_needs_internet),
                        getApplicationContext(),
                        PremiumActivity.this,
                        1
                );
            }
        });

    }

    private void launchPurchaseFlow() {

        // Requests the single in-app product full_birthday_cards. The outcome comes back through
        // purchasesUpdatedListener, not as a return value.
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setSku("full_birthday_cards")
                                .setType("inapp")
                                .build();
        billingClient.launchBillingFlow(this, flowParams);

    }

    /**
     * Non-owners see both the buy button and the product list, while owners see only the list via
     * showRecyclerView.
     */
    private void showBuyButton() {
        buyButton.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void showRecyclerView() {
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium); //XML to use for this activity

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initBuyButtonAndListener();
        initRecyclerView();
        loadPremiumProducts();
    }

    @Override
    protected void onDestroy() {
        // Ends the billing connection and drops the listener, so the client keeps no callback into
        // a finished activity.
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
            purchasesUpdatedListener = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
