// Stand-in for the Google Mobile Ads SDK (an ad service, not available here): it initializes,
// keeps its request configuration, and never fills an ad.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    @JvmStatic
    var requestConfiguration = RequestConfiguration.Builder().build()
        private set

    @JvmStatic
    var initialized = false
        private set

    @JvmStatic
    fun initialize(context: Context) {
        initialized = true
    }

    @JvmStatic
    fun getRewardedVideoAdInstance(context: Context) = com.google.android.gms.ads.reward.RewardedVideoAd()

    @JvmStatic
    fun setRequestConfiguration(configuration: RequestConfiguration) {
        requestConfiguration = configuration
    }
}

class RequestConfiguration private constructor(val testDeviceIds: List<String>) {
    class Builder {
        private var testDeviceIds: List<String> = emptyList()
        fun setTestDeviceIds(ids: List<String>) = apply { testDeviceIds = ids }
        fun build() = RequestConfiguration(testDeviceIds)
    }
}
