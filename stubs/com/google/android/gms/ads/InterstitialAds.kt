// Stand-in for the Google Mobile Ads SDK's old interstitial API (an ad service, not available here):
// it loads nothing, so isLoaded() stays false and the listener hears "failed to load".
package com.google.android.gms.ads

import android.content.Context
import android.os.Bundle

open class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
    open fun onAdClosed() {}
}

class AdRequest private constructor(val networkExtras: Map<Class<*>, Bundle>) {
    class Builder {
        private val extras = mutableMapOf<Class<*>, Bundle>()
        fun addNetworkExtrasBundle(adapter: Class<*>, bundle: Bundle) = apply { extras[adapter] = bundle }
        fun build() = AdRequest(extras)
    }

    companion object {
        const val ERROR_CODE_NO_FILL = 3
    }
}

class InterstitialAd(context: Context) {
    private var adListener: AdListener? = null
    var adUnitId: String? = null

    fun setAdListener(listener: AdListener?) {
        adListener = listener
    }

    fun loadAd(request: AdRequest) {
        // Calls the listener before loadAd returns, whereas the SDK reports a failed load later,
        // on the main thread.
        adListener?.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL)
    }

    fun isLoaded() = false

    /** Nothing is loaded, so there is nothing to show. */
    fun show() {}
}
