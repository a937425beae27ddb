/*
 * Lists the card frames from FrameCatalog in a grid and opens the chosen one in EditActivity, with
 * limits for users who lack the full version. Full-version users go straight to the editor. Free
 * users first see an interstitial for a free frame, if one has loaded, and a dialog for a premium
 * frame that offers the in-app purchase or a rewarded video. pendingFrame holds the premium frame
 * through those asynchronous flows, and both the purchase listener and the reward-close callback
 * end in launchEditor, which finishes this activity. Ads and billing are set up in onCreate only
 * for free users, and onDestroy releases them.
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

import com.selronix.birthdaycards.R;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import app.cards.core.util.ToastHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FrameSelectActivity extends AppCompatActivity {
    /**
     * Set by showPremiumDialog and read later by onPurchaseComplete and the rewarded-ad close
     * callback, which both open whatever frame it holds.
     */
    FrameDesign pendingFrame;
    /**
     * Null for full-version users and after an interstitial has been closed; showInterstitialThen
     * treats null as no ad.
     */
    private InterstitialAd interstitialAd;
    RewardedVideoAd rewardedAd;
    private BillingClient billingClient;
    /**
     * Set by onRewarded and checked when the video closes, so a video closed before the reward
     * does not open the editor; cleared again after use.
     */
    boolean rewardEarned = false;
    /**
     * Read from the sPremiumIcon preference at the end of onCreate; when true the adapter hides
     * the premium star on every frame.
     */
    boolean premiumIconShown = false;
    private PurchasesUpdatedListener purchaseListener;

    private void loadAdsIfFree() {
        if (!MyApp.getInstance(this).isFullVersion()) { //if this is a free version
            loadInterstitial();
        }
    }

    private void setupBilling() {
        purchaseListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                // A non-empty purchase list and response 7 are each treated as a successful
                // purchase and unlock the pending frame.
                if (purchases != null && !purchases.isEmpty()) {
                    ToastHelper.show(getString(R.string.message_purchase), getApplicationContext(), FrameSelectActivity.this, Toast.LENGTH_LONG);
                    onPurchaseComplete();
                }
                if (responseCode == 7) {               // BILLING_RESPONSE_ITEM_ALREADY_OWNED = 7;
                    ToastHelper.show(getString(R.string.message_purchase), getApplicationContext(), FrameSelectActivity.this, Toast.LENGTH_LONG);
                    onPurchaseComplete();
                }
            }
        };
        BillingClient.Builder builder = BillingClient.newBuilder(this);
        builder.setListener(purchaseListener);
        billingClient = builder.build();
        // The connection is opened once here and closed in onDestroy; the state callbacks take no
        // action.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // Nothing to do once connected.
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Nothing to do when disconnected.
            }
        });
    }

    /**
     * Extras: "a" is the frame's drawable id, "b" its template mode, "c" its color and "d" its
     * name. DisplayActivity.openEditor uses the same keys with 2 in "e". finish() means leaving
     * the editor skips this list.
     */
    private void launchEditor(FrameDesign frame) {
        Intent i = new Intent(this, EditActivity.class);
        i.putExtra("a", frame.getImageResId());
        i.putExtra("b", frame.isTemplateMode());
        i.putExtra("c", frame.getColor());
        i.putExtra("d", frame.getName());
        i.putExtra("e", 1);               //Flag onCreate to know this is a frame and not restored project
        startActivity(i);
        finish();
    }

    /**
     * Saves the full-version flag under preference_fullVersion in the default shared preferences,
     * logs the purchase and opens the frame held in pendingFrame.
     */
    private void onPurchaseComplete() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(getString(R.string.preference_fullVersion), true); //Remember that purchase
        editor.apply();

        Bundle bundle = new Bundle();
        bundle.putString("purchased_from", "frame");
        MyApp.analytics.logEvent("full_version_purchased", bundle);
        launchEditor(pendingFrame);
    }

    private void showRewardedAd() {
        // A new request is made each time the video option is tapped. The ad is not shown here but
        // in onRewardedVideoAdLoaded, after the progress dialog closes.
        rewardedAd = MobileAds.getRewardedVideoAdInstance(getApplicationContext());
        AdRequest request;
        // Setting "npa" to "1" in the AdMob extras bundle requests non-personalized ads, used when
        // personalized ads are not allowed.
        if (!MyApp.getInstance(this).allowsPersonalizedAds()) { // Non-personalized ads
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            AdRequest.Builder b = new AdRequest.Builder();
            b.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            request = b.build();
        } else {
            request = new AdRequest.Builder().build();
        }
        rewardedAd.loadAd("YOUR_REWARDED_AD_UNIT_ID", request);
        //Build the loading dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.progress);
        // Not cancelable, so the progress dialog stays until the ad either loads or fails to load;
        // both callbacks dismiss it.
        builder.setCancelable(false);
        Dialog progressDialog = builder.create();
        progressDialog.show();
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                rewardedAd.destroy(getApplicationContext());
            }
        });
        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdClosed() {
                // Opens the editor once the ad is closed after a reward.
                if (rewardEarned) {
                    // The listener is removed and the ad destroyed before the editor opens, since
                    // launchEditor finishes this activity.
                    rewardedAd.setRewardedVideoAdListener(null);
                    rewardedAd.destroy(getApplicationContext());
                    launchEditor(pendingFrame);
                    rewardEarned = false;
                }
            }

            @Override
            public void onRewardedVideoStarted() {
                //Not used
            }

            @Override
            public void onRewardedVideoAdOpened() {
                // Not used
            }

            @Override
            public void onRewardedVideoCompleted() {
                //Not used
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                //Not used
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                // The progress dialog is closed before the video is shown so it is not left behind
                // the ad.
                progressDialog.dismiss();
                rewardedAd.show();
                ToastHelper.afterRewardedAdShown(getApplicationContext());
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                rewardEarned = true;    //  Checked when the ad is closed.
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                // On failure only a toast and an analytics event follow; the editor is not opened
                // and the frame stays locked.
                progressDialog.dismiss();
                MyApp.analytics.logEvent("ad_reward_failed", null);
                //Mostar mensaje de error, que por alguna razón no se pudo cargar el video.
                ToastHelper.show(getString(R.string.toast_failed_load_ad), getApplicationContext(), FrameSelectActivity.this, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Checks the full-version flag on every tap, so a purchase made earlier in this activity
     * unlocks the remaining frames as well.
     */
    private void onFrameClicked(FrameDesign frame) {
        if (!MyApp.getInstance(this).isFullVersion()) { //if it's a free version...
            //if it's a premium frame, ask to buy or watch a video to save it.
            if (frame.isPremium()) {
                showPremiumDialog(frame);
            } else {              //if it is free, show an interstitial first when one is loaded.
                showInterstitialThen(frame);
            }
        } else {
            launchEditor(frame);
        }
    }

    private void showPremiumDialog(FrameDesign frame) {
        // Stored before either option is offered so the purchase and reward callbacks know which
        // frame to open.
        pendingFrame = frame;
        final View subView = getLayoutInflater().inflate(R.layout.dialog_premium, null, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(subView);
        builder.create();
        final AlertDialog dialog = builder.show();


        TextView textViewVideo = subView.findViewById(R.id.textViewVideo);
        subView.findViewById(R.id.buttonPremium).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes right away; the purchase result comes back later through
                // purchaseListener.
                launchPurchaseFlow();
                dialog.dismiss();
            }
        });
        textViewVideo.setVisibility(View.VISIBLE);
        textViewVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRewardedAd();
                //Launch the ad and close the dialog.
                dialog.dismiss();
            }
        });
    }

    /**
     * Called once from onCreate for free users; after an interstitial is shown and closed the
     * field is cleared and no new ad is requested.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        AdRequest request;
        if (!MyApp.getInstance(this).allowsPersonalizedAds()) { // Non-personalized ads
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            AdRequest.Builder b = new AdRequest.Builder();
            b.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            request = b.build();
        } else {
            request = new AdRequest.Builder().build();
        }
        interstitialAd.loadAd(request);
    }

    /**
     * Requests the one-time in-app product "full_birthday_cards"; the outcome arrives in
     * purchaseListener, not as a return value.
     */
    private void launchPurchaseFlow() {
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
        builder.setSku("full_birthday_cards");
        builder.setType("inapp");
        BillingFlowParams params = builder.build();
        billingClient.launchBillingFlow(this, params);
    }

    private void setupFrameGrid() {
        RecyclerView frameGrid = findViewById(R.id.frames_recycler_view);
        frameGrid.setLayoutManager(new GridLayoutManager(this, getResources().getInteger(R.integer.columns)));
        // The catalog list never changes size while the grid is shown, so fixed size is safe to
        // declare.
        frameGrid.setHasFixedSize(true);

        /* Aquí llamamos a todos los frames */
        List<FrameDesign> frames = new ArrayList<>(FrameCatalog.FRAMES.length);
        // The catalog array is copied into a new list, so the adapter never holds
        // FrameCatalog.FRAMES itself.
        frames.addAll(Arrays.asList(FrameCatalog.FRAMES));
        RecyclerView.Adapter adapter = new FrameSelectActivity.FrameAdapter(frames, this);   // this is the Context of this activity.
        frameGrid.setAdapter(adapter);
    }

    /**
     * Opens the editor at once when there is no interstitial or it has not finished loading, so a
     * slow ad never holds the user up. Otherwise the editor opens only from onAdClosed, after the
     * ad is cleared.
     */
    private void showInterstitialThen(FrameDesign frame) {
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        interstitialAd.setAdListener(null);
                        interstitialAd = null;
                        launchEditor(frame);
                    }
                });
            } else {
                launchEditor(frame);
            }
        } else {
            launchEditor(frame);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_select);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Ads are requested before the grid is built so an interstitial has as much time as
        // possible to load before the first tap.
        loadAdsIfFree();
        setupFrameGrid();
        initEmptyState();
        if (!MyApp.getInstance(this).isFullVersion()) { //Purchases are set-up now
            setupBilling();
        }
        premiumIconShown = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.sPremiumIcon), false);
    }

    @Override
    protected void onDestroy() {
        // billingClient exists only for free users, so the null check skips this for the full
        // version.
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
            purchaseListener = null;
        }
        if (rewardedAd != null) {
            rewardedAd.destroy(getApplicationContext());
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void initEmptyState() {
    }

    /**
     * Keeps the list it is given and the activity as Context for loading drawables.
     */
    class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {       // <MyAdapter.MyViewHolder> contiene nuestro ViewHolder.
        private final LayoutInflater inflater;
        private final Context context;
        private final List<FrameDesign> frames;

        FrameAdapter(List<FrameDesign> data, Context context) {     //In the FrameSelectActivity, we pass in the frames: List<FrameDesign>
            this.frames = data;
            inflater = LayoutInflater.from(context);
            this.context = context;
        }

        private FrameDesign getFrame(int position) {
            return frames.get(position);
        }
        /*
        The following methods are overridden in our adapter definition.
         */

        @Override
        public int getItemCount() {
            return frames.size();
        }

        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //inflate the view. sets the view layout for the ViewHolder object which is returned by this method.
            return new FrameViewHolder(inflater.inflate(R.layout.item_design, parent, false));
        }

        /**
         * The else branch also hides a star left on a recycled holder. The star shows on premium
         * frames only while the sPremiumIcon preference is unset.
         */
        @Override
        public void onBindViewHolder(FrameViewHolder holder, int position) {
            //Adapt the data to the view (frame picutre + premium cover). Called whenever recyclerView needs to update its content.
            if (getFrame(position).isPremium() && !premiumIconShown) {
                holder.premiumStar.setVisibility(View.VISIBLE);
            } else {
                holder.premiumStar.setVisibility(View.GONE);
            }
            holder.frameImage.setImageDrawable(ContextCompat.getDrawable(context, getFrame(position).getImageResId() + 1));
            //The preview drawable is the resource right after the frame's own.
        }

        class FrameViewHolder extends RecyclerView.ViewHolder {       //We will always need a ViewHolder object to update RecyclerViews.
            ImageView frameImage;
            ImageView premiumStar;

            FrameViewHolder(View view) {
                super(view);
                frameImage = view.findViewById(R.id.frame_image);
                premiumStar = view.findViewById(R.id.premium_star);

                view.setOnClickListener(new View.OnClickListener() {        //View is the itemView
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition returns -1 while the item is being removed or not yet
                        // laid out, so those taps are ignored.
                        int position = getAdapterPosition();
                        if (position >= 0) {
                            getOuter().onFrameClicked(getFrame(position));
                        }
                    }
                });
            }
        }
        /**
         * Lets the view holder's anonymous click listener reach the activity's onFrameClicked.
         */
        final FrameSelectActivity getOuter() {
            return FrameSelectActivity.this;
        }
    }
}
