/*
 * Sells and restores a lifetime library unlock for whichever system is stored under
 * "selectedSystem" in shared preferences. onCreate builds the billing client with this activity as
 * its purchase listener and connects. Once setup succeeds, the product details are fetched and the
 * price is shown on the purchase button. A tap on that button launches the billing flow, and
 * completed purchases return through onPurchasesUpdated, are acknowledged, and the acknowledgement
 * callback calls successfulPurchase. Restore reaches the same successfulPurchase through the
 * purchase history instead.
 */
package com.teldalia.ultimatenes

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.StrictMode
import android.util.Log
import android.view.MotionEvent
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.teldalia.ultimatenes.models.Paid
import com.teldalia.ultimatenes.shared.Service

/**
 * Acting as its own PurchasesUpdatedListener means the result of every billing flow launched here
 * arrives in onPurchasesUpdated, not at the launch call.
 */
class PurchaseActivity : AppCompatActivity(), PurchasesUpdatedListener {
    private lateinit var billingClient: BillingClient
    /**
     * Taken from the application object in onCreate so that successfulPurchase can call loadGames
     * on it after an unlock.
     */
    private lateinit var mainActivity: MainActivity
    private lateinit var topFrameLayout: ConstraintLayout
    /**
     * Set only inside the details query callback, so it stays uninitialized if that query fails or
     * returns no items.
     */
    private lateinit var selectedSkuDetails: SkuDetails

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase)

        // handlePurchase acts only on the PURCHASED state, so a pending purchase is not
        // acknowledged and does not unlock anything.
        billingClient = BillingClient.newBuilder(this)
            .setListener(this)
            .enablePendingPurchases()
            .build()

        // The connection completes asynchronously, so the price and the purchasable details appear
        // on screen only some time after onCreate returns.
        connectToBillingService()

        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().detectLeakedClosableObjects().penaltyLog().build())

        configureHeader()

        // The cast requires the application class to be UltimateNES.
        val app = application as UltimateNES
        mainActivity = app.mainActivity
    }

    private fun connectToBillingService() {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // With any other response code no product query runs, and the button keeps the
                // text from the layout.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    queryAvailableProducts()
                }
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    private fun queryAvailableProducts() {
        val sharedPref: SharedPreferences = getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val selectedSystem: String = sharedPref.getString("selectedSystem", "nes")!!

        // For example, "snes" maps to "snes_library", while any unrecognised value falls back to
        // the NES product.
        val skuName: String = when (selectedSystem) {
            "nes" -> "nes_library"
            "snes" -> "snes_library"
            else -> "nes_library"
        }

        var purchaseButtonText = "Purchase"
        val purchaseButton = findViewById<Button>(R.id.purchaseButton)

        val skuList = listOf(skuName)
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        billingClient.querySkuDetailsAsync(params.build()) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                if (!skuDetailsList.isNullOrEmpty()) {
                    // Only one SKU is requested, but if several details came back, the last one
                    // would set both the button text and selectedSkuDetails.
                    for (skuDetails in skuDetailsList) {
                        val price: String = skuDetails.price
                        purchaseButtonText = "Purchase $price / Lifetime"
                        purchaseButton.text = purchaseButtonText
                        selectedSkuDetails = skuDetails
                    }
                }
            }
        }
    }

    private fun purchaseProduct(skuDetails: SkuDetails) {
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .build()

        // The outcome of this flow is delivered to onPurchasesUpdated, not returned here.
        billingClient.launchBillingFlow(this, billingFlowParams)
    }

    private fun restoreProduct() {
        queryPurchaseHistoryAsync()
    }

    /**
     * Shared by the acknowledgement and restore paths. For the selected system it stores the paid
     * flag and sends 1 for that system and 0 for the other, so "snes" gives Paid(userId, 0, 1). An
     * unrecognised value writes no flag and sends 0 for both.
     */
    private fun successfulPurchase() {
        val sharedPref: SharedPreferences = getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val selectedSystem: String = sharedPref.getString("selectedSystem", "nes")!!

        var nes: Int = 0;
        var snes:Int = 0;
        val editor = sharedPref.edit()
        when (selectedSystem) {
            "nes" -> {
                editor.putBoolean("paidNES", true)
                nes = 1
            }
            "snes" -> {
                editor.putBoolean("paidSNES", true)
                snes = 1
            }
        }
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply()

        // loadGames is posted to the UI thread, whichever thread called successfulPurchase.
        runOnUiThread {
            mainActivity.loadGames()
        }

        val context = this

        val service: Service = Service(context)
        val userId: String = sharedPref.getString("userId", "")!!
        service.updatePaid(Paid(userId, nes, snes))

        // Uses the same close animation pair as the close button in configureHeader.
        finish();
        overridePendingTransition(R.anim.stationary, R.anim.slide_in_bottom)

        val handler = Handler()
        handler.postDelayed(Runnable {  }, 100)
    }

    /**
     * The BillingResult passed to this listener is not inspected, so successfulPurchase runs on
     * every acknowledgement callback.
     */
    private val acknowledgePurchaseResponseListener =
        AcknowledgePurchaseResponseListener {
            Log.d("JB", "Purchase acknowledged")
            successfulPurchase()
        }

    private fun queryPurchaseHistoryAsync() {
        // Only whether the history list is empty is checked here; responseCode is not read.
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP) { responseCode, purchasesHistoryList ->
            if (!purchasesHistoryList.isNullOrEmpty()) {
                val sharedPref: SharedPreferences = getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
                val selectedSystem: String = sharedPref.getString("selectedSystem", "nes")!!

                val count = purchasesHistoryList.count()
                Log.d("JB", "history INAPP has $count items : $purchasesHistoryList")

                // The history records are matched by the product id in their string form
                val purchasesString = purchasesHistoryList.toString()
                // The product id must match the selected system. For example, a history holding
                // only nes_library while "snes" is selected falls through to the not-purchased
                // dialog.
                if (purchasesString.contains("\"productId\":\"nes_library\"") && selectedSystem == "nes") {
                    successfulPurchase()
                }
                else if (purchasesString.contains("\"productId\":\"snes_library\"") && selectedSystem == "snes") {
                    successfulPurchase()
                } else {
                    // The dialog is built inside runOnUiThread because it creates and shows views.
                    // Here this refers to the activity.
                    runOnUiThread {
                        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
                        builder.setTitle("Not Purchase")
                        builder.setMessage("This product has not been purchased.")

                        builder.setNeutralButton("OK", DialogInterface.OnClickListener { dialog, _ ->
                            dialog.cancel()
                        })

                        val alertDialog: AlertDialog? = builder.create()
                        alertDialog?.show()
                    }
                }
            } else {
                // An empty or null history takes this branch and shows the same dialog as a
                // non-matching history.
                Log.d("JB", "history for INAPP is empty")
                runOnUiThread {
                    val builder: AlertDialog.Builder = AlertDialog.Builder(this)
                    builder.setTitle("Not Purchase")
                    builder.setMessage("This product has not been purchased.")

                    builder.setNeutralButton("OK", DialogInterface.OnClickListener { dialog, _ ->
                        dialog.cancel()
                    })

                    val alertDialog: AlertDialog? = builder.create()
                    alertDialog?.show()
                }
            }
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // Cancelled or failed results, and a null list, are dropped without any message to the
        // user.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                handlePurchase(purchase)
            }
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        // A purchase that is already acknowledged does not reach successfulPurchase through this
        // path. Restore handles that case through the purchase history.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged) {
            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()

            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener)
        }
    }

    /**
     * Wires the purchase, restore and close controls, and tints the header for the selected
     * system. Any value other than "nes" or "snes" leaves the layout's default colours and label.
     */
    private fun configureHeader() {
        val sharedPref: SharedPreferences = getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val selectedSystem: String = sharedPref.getString("selectedSystem", "nes")!!

        val systemLabel: TextView = findViewById(R.id.libraryTextView)
        val purchaseButton: Button = findViewById(R.id.purchaseButton)
        val restoreButton: Button = findViewById(R.id.restoreButton)

        purchaseButton.setOnClickListener {
            // Product details arrive asynchronously; ignore taps until they are loaded
            if (::selectedSkuDetails.isInitialized) {
                purchaseProduct(selectedSkuDetails)
            }
        }

        restoreButton.setOnClickListener {
            restoreProduct()
        }

        topFrameLayout = findViewById(R.id.topFrameLayout)

        if (selectedSystem == "nes") {
            topFrameLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.red))
            systemLabel.text = "NES Library"
            purchaseButton.setBackgroundResource(R.drawable.button_red)
            restoreButton.setTextColor(ContextCompat.getColor(this, R.color.red))
        }
        else if (selectedSystem == "snes") {
            topFrameLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.purple))
            systemLabel.text = "Super NES Library"
            purchaseButton.setBackgroundResource(R.drawable.button_purple)
            restoreButton.setTextColor(ContextCompat.getColor(this, R.color.purple))
        }

        val closeImageView: ImageView = findViewById(R.id.closeImageView);
        // The press dims the icon, and the release restores it and closes the screen. Returning
        // true consumes every touch event, so the view gets no separate click handling.
        closeImageView.setOnTouchListener { _, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    closeImageView.alpha = 0.5f
                }
                MotionEvent.ACTION_UP -> {
                    closeImageView.alpha = 1f
                    finish()
                    overridePendingTransition(R.anim.stationary, R.anim.slide_in_bottom)
                }
            }
            true
        }
    }
}
