/*
 * Shows the sticker catalog in a three-column grid and returns the tapped sticker's drawable
 * resource id to the calling activity as an OK result, then finishes. Free stickers, or any
 * sticker once the app is the full version, are returned at once. A premium sticker in the free
 * version opens a dialog offering either a Play Billing purchase or a rewarded video ad. Both
 * paths remember the sticker in pendingSticker and return it later, from the purchase listener or
 * from the ad's close callback. The billing connection, opened in onCreate only for the free
 * version, and any loaded ad are released in onDestroy.
 */
package com.selronix.birthdaycards.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cards.core.util.ToastHelper;

import com.selronix.birthdaycards.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StickerSelectActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private StickerAdapter adapter;

    private BillingClient billingClient;
    private PurchasesUpdatedListener purchaseListener;
    /**
     * Set only by onRewarded and checked when the ad closes, so closing a video before the reward
     * is earned returns nothing and leaves the picker open.
     */
    boolean pendingReward = false;
    /**
     * Loaded from the default shared preferences in onCreate; while true, the adapter hides the
     * premium star on every item.
     */
    boolean showPremiumIcon = false;
    RewardedVideoAd rewardedAd;
    /**
     * The premium sticker last tapped in showPremiumDialog; both grantFullVersion and the
     * rewarded-ad close callback return it, so it has to be set before either unlock path starts.
     */
    Sticker pendingSticker;

    // ── Lifecycle ────────────────────────────────────────────────────────────────

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_sticker);

        // The up arrow enabled here is handled in onOptionsItemSelected, where it acts like the
        // back button.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);

        setupRecyclerView();

        // billingClient stays null in the full version, which onDestroy checks; the purchase flow
        // is reachable only through the premium dialog, and onStickerChosen opens that dialog only
        // in the free version.
        if (!MyApp.getInstance(this).isFullVersion()) {
            setupBilling();
        }

        showPremiumIcon = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(getString(R.string.sPremiumIcon), false);
    }

    // ── RecyclerView setup ───────────────────────────────────────────────────────

    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.stickers_recycler_view);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // The catalog array is copied into a list sized to its length, so the adapter holds its
        // own list rather than the shared array.
        List<Sticker> stickers = new ArrayList<>(FrameCatalog.STICKERS.length);
        stickers.addAll(Arrays.asList(FrameCatalog.STICKERS));

        adapter = new StickerAdapter(stickers, this);
        recyclerView.setAdapter(adapter);
    }

    // ── RecyclerView.Adapter ─────────────────────────────────────────────────────

    class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

        private final List<Sticker> stickers;
        private final Context context;
        private final LayoutInflater inflater;

        StickerAdapter(List<Sticker> stickers, Context context) {
            this.stickers = stickers;
            this.context  = context;
            this.inflater = LayoutInflater.from(context);
        }

        private Sticker getItem(int position) {
            return stickers.get(position);
        }

        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StickerViewHolder(
                    inflater.inflate(R.layout.item_sticker, parent, false));
        }

        @Override
        public void onBindViewHolder(StickerViewHolder holder, int position) {
            // Visibility is set in both branches because holders are recycled; for example, a
            // premium sticker with showPremiumIcon false gets VISIBLE, while a free sticker, or
            // any sticker with showPremiumIcon true, gets GONE.
            if (getItem(position).isPremium() && !showPremiumIcon) {
                holder.premiumStar.setVisibility(View.VISIBLE);
            } else {
                holder.premiumStar.setVisibility(View.GONE);
            }
            // The drawable is looked up from the sticker's resource id on every bind, so each
            // recycled holder shows the sticker at its new position.
            holder.stickerImage.setImageDrawable(
                    ContextCompat.getDrawable(context, getItem(position).getResId()));
        }

        @Override
        public int getItemCount() {
            return stickers.size();
        }

        // ── ViewHolder ───────────────────────────────────────────────────────────

        class StickerViewHolder extends RecyclerView.ViewHolder {

            ImageView stickerImage;
            ImageView premiumStar;

            StickerViewHolder(View itemView) {
                super(itemView);
                stickerImage = (ImageView) itemView.findViewById(R.id.sticker_image);
                premiumStar  = (ImageView) itemView.findViewById(R.id.premium_star_sticker);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition gives -1 when the holder is no longer bound to a
                        // position, and the next line drops such clicks instead of calling
                        // get(-1).
                        int pos = getAdapterPosition();
                        if (pos < 0) return;
                        StickerSelectActivity.this.onStickerChosen(getItem(pos));
                    }
                });
            }
        }
    }

    // ── Sticker selection logic ──────────────────────────────────────────────────

    private void onStickerChosen(Sticker sticker) {
        // Full version returns any sticker; in the free version only premium stickers are stopped
        // and routed to the unlock dialog.
        if (MyApp.getInstance(this).isFullVersion()) {
            returnSticker(sticker);
        } else if (sticker.isPremium()) {
            showPremiumDialog(sticker);
        } else {
            returnSticker(sticker);
        }
    }

    private void showPremiumDialog(final Sticker sticker) {
        // Stored before the dialog is shown because the purchase and ad callbacks run later and
        // only have this field to tell them which sticker to return.
        pendingSticker = sticker;

        final View dialogView = getLayoutInflater().inflate(
                R.layout.dialog_premium, null, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.create();
        // show() returns the dialog it displays, and the two click listeners below use that
        // instance to close it.
        final AlertDialog dialog = builder.show();

        final TextView videoText = (TextView) dialogView.findViewById(R.id.textViewVideo);

        dialogView.findViewById(R.id.buttonPremium).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The purchase result arrives asynchronously in purchaseListener, not here; the
                // dialog closes straight away while the billing screen opens.
                launchPurchaseFlow();
                dialog.dismiss();
            }
        });

        videoText.setVisibility(View.VISIBLE);
        videoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loading is asynchronous; the ad is shown from onRewardedVideoAdLoaded once it
                // arrives, and a progress dialog covers the wait.
                loadRewardedAd();
                dialog.dismiss();
            }
        });
    }

    private void loadRewardedAd() {
        // The field is reassigned on each call, so the listener and onDestroy always work on the
        // most recently requested instance.
        rewardedAd = MobileAds.getRewardedVideoAdInstance(getApplicationContext());

        AdRequest request;
        // The choice between personalised and non-personalised requests is made on every load, so
        // a consent change takes effect on the next ad.
        if (MyApp.getInstance(this).allowsPersonalizedAds()) {
            request = new AdRequest.Builder().build();
        } else {
            // Request non-personalised ads
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            AdRequest.Builder nonPersonalised = new AdRequest.Builder();
            nonPersonalised.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            request = nonPersonalised.build();
        }
        rewardedAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", request);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.progress);
        // Back presses and outside touches do not close the spinner; it closes only from the
        // loaded or failed-to-load callbacks.
        builder.setCancelable(false);
        final Dialog progressDialog = builder.create();
        progressDialog.show();

        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                rewardedAd.destroy(getApplicationContext());
            }
        });

        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {

            @Override
            public void onRewardedVideoAdLoaded() {
                // The spinner is dismissed before show() so it does not remain over the activity
                // after the video closes.
                progressDialog.dismiss();
                rewardedAd.show();
                ToastHelper.afterRewardedAdShown(getApplicationContext());
            }

            @Override
            public void onRewarded(RewardItem item) {
                pendingReward = true;
            }

            @Override
            public void onRewardedVideoAdOpened() {}
            @Override
            public void onRewardedVideoStarted() {}
            @Override
            public void onRewardedVideoCompleted() {}
            @Override
            public void onRewardedVideoAdClosed() {
                // Hand out the sticker only once the reward was earned
                if (pendingReward) {
                    // The listener is detached and the ad destroyed before returning the sticker,
                    // so no later callback can act on this activity after finish().
                    rewardedAd.setRewardedVideoAdListener(null);
                    rewardedAd.destroy(getApplicationContext());
                    returnSticker(pendingSticker);
                    pendingReward = false;
                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {}
            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                // On failure the spinner closes, the event is logged and a long toast appears; the
                // picker stays open and the user can tap the sticker again.
                progressDialog.dismiss();
                MyApp.analytics.logEvent("ad_reward_failed", null);
                ToastHelper.show(getString(R.string.toast_failed_load_ad),
                        getApplicationContext(),
                        StickerSelectActivity.this, Toast.LENGTH_LONG);
            }
        });
    }

    // ── Billing ──────────────────────────────────────────────────────────────────

    private void setupBilling() {
        purchaseListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                // A non-empty purchase list is treated as success whatever the response code is.
                if (purchases != null && !purchases.isEmpty()) {
                    ToastHelper.show(getString(R.string.message_purchase),
                            getApplicationContext(),
                            StickerSelectActivity.this, Toast.LENGTH_LONG);
                    grantFullVersion();
                }
                // 7: item already owned
                if (responseCode == 7) {
                    ToastHelper.show(getString(R.string.message_purchase),
                            getApplicationContext(),
                            StickerSelectActivity.this, Toast.LENGTH_LONG);
                    grantFullVersion();
                }
            }
        };

        BillingClient.Builder builder = BillingClient.newBuilder(this);
        builder.setListener(purchaseListener);
        billingClient = builder.build();

        // Both connection callbacks are empty; the flow below calls launchBillingFlow without
        // checking the connection state.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {}
            @Override
            public void onBillingSetupFinished(int billingResponse) {}
        });
    }

    private void launchPurchaseFlow() {
        BillingFlowParams.Builder params = BillingFlowParams.newBuilder();
        // The product is a one-time in-app item, not a subscription, identified by this SKU.
        params.setSku("full_birthday_cards");
        params.setType("inapp");
        BillingFlowParams flowParams = params.build();
        billingClient.launchBillingFlow(this, flowParams);
    }

    private void grantFullVersion() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // apply() writes the flag in memory at once and saves it to disk in the background, so the
        // write does not block the UI thread.
        editor.putBoolean(getString(R.string.preference_fullVersion), true);
        editor.apply();

        Bundle bundle = new Bundle();
        // The purchased_from parameter records that the purchase started from the sticker picker.
        bundle.putString("purchased_from", "sticker");
        MyApp.analytics.logEvent("full_version_purchased", bundle);

        // After unlocking, the sticker that opened the dialog is returned right away, so the user
        // does not have to tap it again.
        returnSticker(pendingSticker);
    }

    // ── Return result ────────────────────────────────────────────────────────────

    private void returnSticker(Sticker sticker) {
        Intent result = new Intent();
        // Only the drawable resource id goes back to the caller, under the key extra_sticker_id;
        // the caller must read that key from the result intent.
        result.putExtra("extra_sticker_id", sticker.getResId());
        setResult(RESULT_OK, result);
        finish();
    }

    // ── Lifecycle ────────────────────────────────────────────────────────────────

    @Override
    protected void onDestroy() {
        // The null check covers the full version, where setupBilling never ran; fields are cleared
        // so the listener no longer refers to this activity.
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
            purchaseListener = null;
        }
        // Destroys the ad instance if one was requested, including one that is still loading or
        // was never shown.
        if (rewardedAd != null) {
            rewardedAd.destroy(getApplicationContext());
        }
        super.onDestroy();
    }

    // ── Options menu ─────────────────────────────────────────────────────────────

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Because back finishes without setResult, the caller receives RESULT_CANCELED and no
            // sticker id.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
