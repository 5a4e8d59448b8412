// Stand-in for Google Play Billing (com.android.billingclient), which no registry here serves.
// It holds only the members PurchaseActivity calls and always answers unpaid: the products are
// known with a price, a purchase flow ends with no purchase, and the purchase history is empty.
// Nothing here can unlock a system.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context

class BillingResult(val responseCode: Int)

class SkuDetails(val sku: String, val price: String)

class SkuDetailsParams private constructor(val skus: List<String>, val type: String) {
    class Builder {
        private var skus: List<String> = emptyList()
        private var type = BillingClient.SkuType.INAPP
        fun setSkusList(skus: List<String>): Builder { this.skus = skus; return this }
        fun setType(type: String): Builder { this.type = type; return this }
        fun build() = SkuDetailsParams(skus, type)
    }
    companion object {
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(val skuDetails: SkuDetails?) {
    class Builder {
        private var skuDetails: SkuDetails? = null
        fun setSkuDetails(skuDetails: SkuDetails): Builder { this.skuDetails = skuDetails; return this }
        fun build() = BillingFlowParams(skuDetails)
    }
    companion object {
        fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams private constructor(val purchaseToken: String) {
    class Builder {
        private var purchaseToken = ""
        fun setPurchaseToken(purchaseToken: String): Builder { this.purchaseToken = purchaseToken; return this }
        fun build() = AcknowledgePurchaseParams(purchaseToken)
    }
    companion object {
        fun newBuilder() = Builder()
    }
}

class Purchase(val purchaseState: Int, val isAcknowledged: Boolean, val purchaseToken: String) {
    object PurchaseState {
        const val UNSPECIFIED_STATE = 0
        const val PURCHASED = 1
        const val PENDING = 2
    }
}

class PurchaseHistoryRecord(private val productId: String) {
    override fun toString() = "PurchaseHistoryRecord. Json: {\"productId\":\"$productId\"}"
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?)
}

fun interface PurchaseHistoryResponseListener {
    fun onPurchaseHistoryResponse(billingResult: BillingResult, purchaseHistoryRecordList: List<PurchaseHistoryRecord>?)
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val ITEM_NOT_OWNED = 8
    }

    object SkuType {
        const val INAPP = "inapp"
    }

    class Builder {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener): Builder { this.listener = listener; return this }
        fun enablePendingPurchases(): Builder = this
        fun build() = BillingClient(listener!!)
    }

    companion object {
        /** The price every library product shows; the stand-in sells nothing. */
        const val LIBRARY_PRICE = "$4.99"

        @Suppress("UNUSED_PARAMETER")
        fun newBuilder(context: Context) = Builder()
    }

    fun startConnection(stateListener: BillingClientStateListener) {
        // Reports OK at once on the calling thread; the real client binds to the Play Store
        // service and reports setup later.
        stateListener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))
    }

    fun querySkuDetailsAsync(params: SkuDetailsParams, responseListener: SkuDetailsResponseListener) {
        // Every requested product comes back with LIBRARY_PRICE and the type is ignored; the real
        // client returns only products set up for the app, with their own prices.
        responseListener.onSkuDetailsResponse(BillingResult(BillingResponseCode.OK), params.skus.map { SkuDetails(it, LIBRARY_PRICE) })
    }

    /** The flow always ends without a purchase. */
    @Suppress("UNUSED_PARAMETER")
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val result = BillingResult(BillingResponseCode.USER_CANCELED)
        // The listener is called before launchBillingFlow returns; the real client first shows the
        // purchase screen and reports once the user leaves it.
        listener.onPurchasesUpdated(result, null)
        return result
    }

    /** No purchase was ever made here, so the history is empty. */
    @Suppress("UNUSED_PARAMETER")
    fun queryPurchaseHistoryAsync(skuType: String, responseListener: PurchaseHistoryResponseListener) {
        responseListener.onPurchaseHistoryResponse(BillingResult(BillingResponseCode.OK), emptyList())
    }

    @Suppress("UNUSED_PARAMETER")
    fun acknowledgePurchase(params: AcknowledgePurchaseParams, responseListener: AcknowledgePurchaseResponseListener) {
        responseListener.onAcknowledgePurchaseResponse(BillingResult(BillingResponseCode.OK))
    }
}
