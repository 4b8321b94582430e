// Stand-in for the Superwall SDK (a paywall and billing service that no reachable registry serves and
// whose server cannot be had): only the members that the plug-in calls, doing their work locally.
package com.superwall.sdk.paywall.vc

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.android.billingclient.api.ProductDetails
import com.superwall.sdk.Superwall
import com.superwall.sdk.delegate.PurchaseResult
import com.superwall.sdk.delegate.RestorationResult
import com.superwall.sdk.paywall.presentation.PaywallInfo
import com.superwall.sdk.paywall.presentation.internal.state.PaywallResult
import com.superwall.sdk.paywall.vc.delegate.PaywallViewCallback
import java.lang.ref.WeakReference
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.future.future

class LoadingView(context: Context) : View(context)

class ShimmerView(context: Context) : View(context)

class PaywallView internal constructor(
    context: Context,
    private val superwall: Superwall,
    val info: PaywallInfo,
    private val callback: PaywallViewCallback,
) : FrameLayout(context) {
    private var encapsulatingActivity = WeakReference<Activity>(null)

    fun setEncapsulatingActivity(activity: WeakReference<Activity>) {
        encapsulatingActivity = activity
    }

    fun setupWith(shimmer: ShimmerView, loading: LoadingView) {
        setupShimmer(shimmer)
        setupLoading(loading)
    }

    fun setupShimmer(shimmer: ShimmerView) = adopt(shimmer)

    fun setupLoading(loading: LoadingView) = adopt(loading)

    /** The same shimmer and loading views are handed to each new paywall: take them from the last one. */
    private fun adopt(view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
        addView(view)
    }

    fun beforeViewCreated() {
        superwall.delegate?.willPresentPaywall(info)
    }

    fun onViewCreated() {
        superwall.delegate?.didPresentPaywall(info)
    }

    fun beforeOnDestroy() {
        superwall.delegate?.willDismissPaywall(info)
    }

    fun destroyed() {
        if (superwall.paywallView === this) {
            superwall.paywallView = null
        }
        superwall.delegate?.didDismissPaywall(info)
    }

    // The taps of the paywall's user: the purchase controller runs off the main thread.

    fun purchase(productDetails: ProductDetails, basePlanId: String?, offerId: String?): CompletableFuture<PurchaseResult> =
        CoroutineScope(Dispatchers.IO).future {
            val result = superwall.purchaseController.purchase(encapsulatingActivity.get()!!, productDetails, basePlanId, offerId)
            if (result is PurchaseResult.Purchased) {
                callback.onFinished(this@PaywallView, PaywallResult.Purchased(), true)
            }
            result
        }

    fun restore(): CompletableFuture<RestorationResult> =
        CoroutineScope(Dispatchers.IO).future {
            val result = superwall.purchaseController.restorePurchases()
            if (result is RestorationResult.Restored) {
                callback.onFinished(this@PaywallView, PaywallResult.Restored(), true)
            }
            result
        }

    fun customAction(name: String) {
        superwall.delegate?.handleCustomPaywallAction(name)
    }
}
