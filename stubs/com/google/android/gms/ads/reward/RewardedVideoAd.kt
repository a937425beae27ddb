// Stand-in for the Google Mobile Ads SDK's old rewarded video API (an ad service, not available
// here): no video is ever filled, so a load ends in "failed to load".
package com.google.android.gms.ads.reward

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdRequest

class RewardItem(val type: String, val amount: Int)

interface RewardedVideoAdListener {
    fun onRewardedVideoAdLoaded()
    fun onRewardedVideoAdOpened()
    fun onRewardedVideoStarted()
    fun onRewardedVideoAdClosed()
    fun onRewarded(item: RewardItem)
    fun onRewardedVideoAdLeftApplication()
    fun onRewardedVideoAdFailedToLoad(errorCode: Int)
    fun onRewardedVideoCompleted()
}

class RewardedVideoAd {
    private var listener: RewardedVideoAdListener? = null

    fun setRewardedVideoAdListener(listener: RewardedVideoAdListener?) {
        this.listener = listener
    }

    /** Like the SDK, answers later on the main thread, to the listener set by then. */
    fun loadAd(adUnitId: String, request: AdRequest) {
        Handler(Looper.getMainLooper()).post { listener?.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL) }
    }

    fun isLoaded() = false

    fun show() {}

    fun destroy(context: Context) {
        listener = null
    }
}
