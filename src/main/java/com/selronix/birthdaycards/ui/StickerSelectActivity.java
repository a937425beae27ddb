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

import androidx.preference.j;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.util.ui.AppUtils;

import com.selronix.birthdaycards.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.o;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StickerSelectActivity extends androidx.appcompat.app.e {

    private RecyclerView recyclerView;
    private StickerAdapter adapter;

    private com.android.billingclient.api.b billingClient;
    private com.android.billingclient.api.g purchaseListener;
    boolean pendingReward = false;
    boolean showPremiumIcon = false;
    com.google.android.gms.ads.c0.c rewardedAd;
    Sticker pendingSticker;

    // ── Lifecycle ────────────────────────────────────────────────────────────────

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_sticker);

        D().s(true);
        D().t(0);

        setupRecyclerView();

        if (!MyApp.getAppSettings(this).isFullVersion()) {
            setupBilling();
        }

        showPremiumIcon = j.b(this)
                .getBoolean(getString(R.string.sPremiumIcon), false);
    }

    // ── RecyclerView setup ───────────────────────────────────────────────────────

    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.stickers_recycler_view);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        List<Sticker> stickers = new ArrayList<>(FrameCatalog.STICKERS.length);
        stickers.addAll(Arrays.asList(FrameCatalog.STICKERS));

        adapter = new StickerAdapter(stickers, this);
        recyclerView.setAdapter(adapter);
    }

    // ── RecyclerView.Adapter ─────────────────────────────────────────────────────

    class StickerAdapter extends RecyclerView.g<StickerAdapter.StickerViewHolder> {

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
        public StickerViewHolder v(ViewGroup parent, int viewType) {
            return new StickerViewHolder(
                    inflater.inflate(R.layout.item_sticker, parent, false));
        }

        @Override
        public void t(StickerViewHolder holder, int position) {
            if (getItem(position).isPremium() && !showPremiumIcon) {
                holder.premiumStar.setVisibility(View.VISIBLE);
            } else {
                holder.premiumStar.setVisibility(View.GONE);
            }
            holder.stickerImage.setImageDrawable(
                    androidx.core.content.a.e(context, getItem(position).getResId()));
        }

        @Override
        public int f() {
            return stickers.size();
        }

        // ── ViewHolder ───────────────────────────────────────────────────────────

        class StickerViewHolder extends RecyclerView.d0 {

            ImageView stickerImage;
            ImageView premiumStar;

            StickerViewHolder(View itemView) {
                super(itemView);
                stickerImage = (ImageView) itemView.findViewById(R.id.sticker_image);
                premiumStar  = (ImageView) itemView.findViewById(R.id.premium_star_sticker);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = j();
                        if (pos < 0) return;
                        StickerSelectActivity.this.onStickerChosen(getItem(pos));
                    }
                });
            }
        }
    }

    // ── Sticker selection logic ──────────────────────────────────────────────────

    private void onStickerChosen(Sticker sticker) {
        if (MyApp.getAppSettings(this).isFullVersion()) {
            returnSticker(sticker);
        } else if (sticker.isPremium()) {
            showPremiumDialog(sticker);
        } else {
            returnSticker(sticker);
        }
    }

    private void showPremiumDialog(final Sticker sticker) {
        pendingSticker = sticker;

        final View dialogView = getLayoutInflater().inflate(
                R.layout.dialog_premium, null, false);

        androidx.appcompat.app.d.a builder = new androidx.appcompat.app.d.a(this);
        builder.t(dialogView);
        builder.a();
        final androidx.appcompat.app.d dialog = builder.u();

        final TextView videoText = (TextView) dialogView.findViewById(R.id.textViewVideo);

        dialogView.findViewById(R.id.buttonPremium).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchPurchaseFlow();
                dialog.dismiss();
            }
        });

        videoText.setVisibility(View.VISIBLE);
        videoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRewardedAd();
                dialog.dismiss();
            }
        });
    }

    private void loadRewardedAd() {
        rewardedAd = o.a(getApplicationContext());

        com.google.android.gms.ads.e request;
        if (MyApp.getAppSettings(this).isPersonalizedAdsEnabled()) {
            request = new com.google.android.gms.ads.e.a().d();
        } else {
            // Request non-personalised ads
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            com.google.android.gms.ads.e.a nonPersonalised = new com.google.android.gms.ads.e.a();
            nonPersonalised.b(AdMobAdapter.class, extras);
            request = nonPersonalised.d();
        }
        rewardedAd.a("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", request);

        androidx.appcompat.app.d.a builder = new androidx.appcompat.app.d.a(this);
        builder.s(R.layout.progress);
        builder.d(false);
        final Dialog progressDialog = builder.a();
        progressDialog.show();

        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                rewardedAd.b(getApplicationContext());
            }
        });

        rewardedAd.c(new com.google.android.gms.ads.c0.d() {

            @Override
            public void O0() {
                progressDialog.dismiss();
                rewardedAd.D();
                AppUtils.onRewardedAdShown(getApplicationContext());
            }

            @Override
            public void P0(com.google.android.gms.ads.c0.b item) {
                pendingReward = true;
            }

            @Override
            public void K0() {}
            @Override
            public void J0() {}
            @Override
            public void K() {}
            @Override
            public void F0() {
                // Hand out the sticker only once the reward was earned
                if (pendingReward) {
                    rewardedAd.c(null);
                    rewardedAd.b(getApplicationContext());
                    returnSticker(pendingSticker);
                    pendingReward = false;
                }
            }

            @Override
            public void M() {}
            @Override
            public void z0(int errorCode) {
                progressDialog.dismiss();
                MyApp.analytics.logEvent("ad_reward_failed", null);
                AppUtils.showMessage(getString(R.string.toast_failed_load_ad),
                        getApplicationContext(),
                        StickerSelectActivity.this, 1);
            }
        });
    }

    // ── Billing ──────────────────────────────────────────────────────────────────

    private void setupBilling() {
        purchaseListener = new com.android.billingclient.api.g() {
            @Override
            public void a(int responseCode, List<com.android.billingclient.api.f> purchases) {
                if (purchases != null && !purchases.isEmpty()) {
                    AppUtils.showMessage(getString(R.string.message_purchase),
                            getApplicationContext(),
                            StickerSelectActivity.this, 1);
                    grantFullVersion();
                }
                // 7: item already owned
                if (responseCode == 7) {
                    AppUtils.showMessage(getString(R.string.message_purchase),
                            getApplicationContext(),
                            StickerSelectActivity.this, 1);
                    grantFullVersion();
                }
            }
        };

        com.android.billingclient.api.b.b builder = com.android.billingclient.api.b.d(this);
        builder.b(purchaseListener);
        billingClient = builder.a();

        billingClient.f(new com.android.billingclient.api.d() {
            @Override
            public void b() {}
            @Override
            public void a(int billingResponse) {}
        });
    }

    private void launchPurchaseFlow() {
        com.android.billingclient.api.e.b params = com.android.billingclient.api.e.p();
        params.b("full_birthday_cards");
        params.c("inapp");
        com.android.billingclient.api.e flowParams = params.a();
        billingClient.c(this, flowParams);
    }

    private void grantFullVersion() {
        SharedPreferences.Editor editor = getSharedPreferences("BirthdayCards", MODE_PRIVATE).edit();
        editor.putBoolean(getString(R.string.sFullVer), true);
        editor.apply();

        Bundle bundle = new Bundle();
        bundle.putString("purchased_from", "sticker");
        MyApp.analytics.logEvent("full_version_purchased", bundle);

        returnSticker(pendingSticker);
    }

    // ── Return result ────────────────────────────────────────────────────────────

    private void returnSticker(Sticker sticker) {
        Intent result = new Intent();
        result.putExtra("extra_sticker_id", sticker.getResId());
        setResult(RESULT_OK, result);
        finish();
    }

    // ── Lifecycle ────────────────────────────────────────────────────────────────

    @Override
    protected void onDestroy() {
        if (billingClient != null && billingClient.b()) {
            billingClient.a();
            billingClient = null;
            purchaseListener = null;
        }
        super.onDestroy();
    }

    // ── Options menu ─────────────────────────────────────────────────────────────

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
