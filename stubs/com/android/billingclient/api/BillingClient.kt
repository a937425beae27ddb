// Stand-in for Google Play Billing's old API (a billing service, not available here). It answers
// unpaid: the connection succeeds, no purchase is owned, and a billing flow ends without one.
// Only a test's own call to setOwnedPurchases may make a purchase exist.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context

class Purchase(val sku: String) {
    class PurchasesResult(val responseCode: Int, val purchasesList: List<Purchase>)
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(responseCode: Int)
    fun onBillingServiceDisconnected()
}

class BillingFlowParams private constructor(val sku: String?, val type: String?) {
    class Builder {
        private var sku: String? = null
        private var type: String? = null
        fun setSku(sku: String) = apply { this.sku = sku }
        fun setType(type: String) = apply { this.type = type }
        fun build() = BillingFlowParams(sku, type)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener?) {
    private var ready = false

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun build() = BillingClient(listener)
    }

    fun startConnection(stateListener: BillingClientStateListener) {
        ready = true
        stateListener.onBillingSetupFinished(BillingResponse.OK)
    }

    fun isReady() = ready

    fun endConnection() {
        ready = false
    }

    /**
     * skuType is ignored: every client gets the one shared list, where Play Billing reports only
     * the purchases of that type.
     */
    fun queryPurchases(skuType: String) = Purchase.PurchasesResult(BillingResponse.OK, ownedPurchases)

    /** The user leaves the flow without paying. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): Int {
        // Calls the listener before launchBillingFlow returns, whereas Play Billing answers only
        // after its purchase screen closes.
        listener?.onPurchasesUpdated(BillingResponse.USER_CANCELED, null)
        return BillingResponse.OK
    }

    object BillingResponse {
        const val OK = 0
        const val USER_CANCELED = 1
        const val ITEM_ALREADY_OWNED = 7
    }

    companion object {
        private var ownedPurchases: List<Purchase> = emptyList()

        @JvmStatic
        fun newBuilder(context: Context) = Builder()

        /** For tests only: the purchases queryPurchases reports. */
        @JvmStatic
        fun setOwnedPurchases(purchases: List<Purchase>) {
            ownedPurchases = purchases
        }
    }
}
