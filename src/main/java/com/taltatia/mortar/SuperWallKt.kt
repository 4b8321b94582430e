/*
 * Wraps the Superwall paywall SDK in static calls, drawing each paywall inside a view tree this
 * class owns. configure stores the activity, builds a full-screen container holding a vertical
 * viewer plus shimmer and loading views, and starts the SDK with a purchase controller that
 * forwards to the caller's handlers. register fetches a paywall, places it in the viewer and
 * attaches the container to the activity, reporting through PaywallEvents; dismiss undoes that.
 * All state lives in companion fields shared by every caller, so configure must run before
 * register, and dismiss expects register to have attached the container.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.taltatia.mortar

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.android.billingclient.api.ProductDetails
import com.superwall.sdk.Superwall
import com.superwall.sdk.config.options.SuperwallOptions
import com.superwall.sdk.delegate.PurchaseResult
import com.superwall.sdk.delegate.RestorationResult
import com.superwall.sdk.delegate.SubscriptionStatus
import com.superwall.sdk.delegate.SuperwallDelegate
import com.superwall.sdk.delegate.SuperwallDelegateJava
import com.superwall.sdk.delegate.subscription_controller.PurchaseController
import com.superwall.sdk.identity.setUserAttributes
import com.superwall.sdk.logger.LogLevel
import com.superwall.sdk.paywall.presentation.PaywallInfo
import com.superwall.sdk.paywall.presentation.get_paywall.getPaywall
import com.superwall.sdk.paywall.presentation.internal.state.PaywallResult
import com.superwall.sdk.paywall.presentation.internal.state.PaywallSkippedReason
import com.superwall.sdk.paywall.vc.LoadingView
import com.superwall.sdk.paywall.vc.PaywallView
import com.superwall.sdk.paywall.vc.ShimmerView
import com.superwall.sdk.paywall.vc.delegate.PaywallLoadingState
import com.superwall.sdk.paywall.vc.delegate.PaywallViewCallback
import java.lang.ref.WeakReference
import java.util.concurrent.CompletableFuture
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.future.await
import kotlinx.coroutines.launch

class SuperWallKt {
    interface PaywallEvents {
        fun onPresent(info: PaywallInfo)
        fun onSkip(reason: PaywallSkippedReason)
        fun onError(t: Throwable)
        fun didFinishWithResult(paywall: PaywallView, result: PaywallResult, shouldDismiss: Boolean)
        fun launchFeature()

        fun loadingStateDidChange(paywall: PaywallView, state: PaywallLoadingState)
    }

    companion object {
        /**
         * configure fills the container, loading, shimmer and viewer fields and register fills the
         * view field; register and dismiss read them.
         */
        private var m_superwallContainer: ViewGroup? = null
        private var m_superwallLoading: LoadingView? = null
        private var m_superwallShimmer: ShimmerView? = null
        private var m_superwallView: PaywallView? = null
        private var m_superwallViewer: ViewGroup? = null

        /**
         * Weak references let the activity be collected even though it is held statically;
         * register reads m_activity and fails if it is gone.
         */
        private var m_activity = WeakReference<Activity>(null)
        private var m_context = WeakReference<Context>(null)
        /**
         * A single match-parent LayoutParams object, reused for the viewer, each paywall view and
         * the container.
         */
        private val m_layoutFullScreen = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )

        @JvmStatic
        fun configure(key: String, activity: Activity, purchaseHandler: ((activity: Activity, productDetails: ProductDetails, offerId: String?, basePlanId: String?) -> CompletableFuture<PurchaseResult>)? = null, restoreHandler: (() -> CompletableFuture<RestorationResult>)? = null, purchaseController: PurchaseController? = null, delegate: SuperwallDelegate? = null, delegateJava: SuperwallDelegateJava? = null, activityProvider: com.superwall.sdk.misc.ActivityProvider? = null, level: LogLevel) {
            m_activity = WeakReference<Activity>(activity);
            m_context = WeakReference<Context>(activity.applicationContext);

            val container = FrameLayout(activity)
            container.layoutParams = m_layoutFullScreen
            // The float form of Color.argb takes alpha first, so this is white at half opacity
            // behind the paywall.
            container.setBackgroundColor(Color.argb(0.5f, 1f, 1f, 1f));

            val viewer = LinearLayout(activity)
            viewer.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1.0f
            )
            viewer.orientation = LinearLayout.VERTICAL
            container.addView(viewer, m_layoutFullScreen);

            // The shimmer starts visible and the loading view hidden; register hands both to every
            // paywall view.
            val shimmer = ShimmerView(activity);
            shimmer.visibility = View.VISIBLE;

            val loading = LoadingView(activity);
            loading.visibility = View.GONE;

            m_superwallContainer = container;
            m_superwallLoading = loading;
            m_superwallViewer = viewer;
            m_superwallShimmer = shimmer;

            val application = activity.application
            // Prefers the future-based handlers, then the given controller, else reports not implemented
            val controller = object: PurchaseController {
                override suspend fun purchase(activity: Activity, productDetails: ProductDetails, basePlanId: String?, offerId: String?): PurchaseResult {
                    if (purchaseHandler != null) {
                        // The handler takes offerId before basePlanId, so the two ids are swapped
                        // here to match it; await suspends until the future completes.
                        return purchaseHandler.invoke(activity, productDetails, offerId, basePlanId).await()
                    }

                    // Falls back to the given controller, and with neither present returns a
                    // Failed result instead of throwing.
                    return purchaseController?.purchase(activity, productDetails, basePlanId, offerId) ?: PurchaseResult.Failed("Purchase handler not implemented")
                }

                override suspend fun restorePurchases(): RestorationResult {
                    if (restoreHandler != null) {
                        return restoreHandler.invoke().await()
                    }

                    return purchaseController?.restorePurchases() ?: RestorationResult.Failed(NotImplementedError("Restore handler not implemented"))
                }
            }
            val options = SuperwallOptions()
            val logging = SuperwallOptions.Logging()
            logging.level = level
            options.logging = logging
            // The default provider always returns the activity passed to configure, even if the
            // app later shows another one.
            val provider = activityProvider ?: object: com.superwall.sdk.misc.ActivityProvider {
                override fun getCurrentActivity(): Activity {
                    return activity
                }
            }
            // The SDK is configured before any delegate is set, because instance() reads the
            // shared Superwall.instance.
            Superwall.configure(application, key, controller, options, provider)
            val superwall = instance()
            if (delegate != null) {
                superwall.setDelegate(delegate)
            }
            // If both delegates are given, both setDelegate calls run and the Java one runs last.
            if (delegateJava != null) {
                superwall.setDelegate(delegateJava)
            }
        }

        @JvmStatic
        fun setSubscriptionStatus(status: SubscriptionStatus) {
            Superwall.instance.setSubscriptionStatus(status)
        }

        @JvmStatic
        fun setUserAttributes(attributes: Map<String, Any>) {
            Superwall.instance.setUserAttributes(attributes)
        }

        /**
         * name is the placement handed to getPaywall; outcomes reach the caller through callback
         * as onSkip, onError, onPresent and later didFinishWithResult.
         */
        @JvmStatic
        fun register(name: String, parameters: Map<String, Any>?, callback: PaywallEvents) {
            val superwall = Superwall.instance
            // Active subscribers are skipped at once, before any coroutine starts, with reason
            // UserIsSubscribed.
            if (superwall.subscriptionStatus.value == SubscriptionStatus.ACTIVE) {
                callback.onSkip(PaywallSkippedReason.UserIsSubscribed())
                return
            }

            // Read before launching; this throws if configure never ran or the activity has been
            // collected.
            val activity = m_activity.get()!!
            // This context element is keyed as a CoroutineExceptionHandler, so any exception
            // thrown inside the block, including from getPaywall, goes to callback.onError.
            MainScope().launch(object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
                override fun handleException(context: CoroutineContext, exception: Throwable) {
                    callback.onError(exception)
                }
            }) {
                // getPaywall suspends until a paywall view is ready; the PaywallViewCallback only
                // forwards the finish result.
                val paywallView = superwall.getPaywall(name, parameters, null, object: PaywallViewCallback {
                    override fun onFinished(
                        paywall: PaywallView,
                        result: PaywallResult,
                        shouldDismiss: Boolean
                    ) {
                        callback.didFinishWithResult(paywall, result, shouldDismiss)
                    }
                })

                // Passes the weak reference itself, not the activity it holds.
                paywallView.setEncapsulatingActivity(m_activity)

                // Reuses the shimmer and loading views built in configure, so every paywall shares
                // the same two views.
                paywallView.setupWith(m_superwallShimmer!!, m_superwallLoading!!)
                paywallView.setupShimmer(m_superwallShimmer!!)
                paywallView.setupLoading(m_superwallLoading!!)
                paywallView.beforeViewCreated()
                val viewer = m_superwallViewer!!
                // Clearing first keeps at most one paywall in the viewer; beforeViewCreated runs
                // before it is attached and onViewCreated after.
                viewer.removeAllViews()
                viewer.addView(paywallView, m_layoutFullScreen)
                paywallView.onViewCreated()
                m_superwallView = paywallView

                // The container is laid over the activity content at full size, then onPresent
                // receives the paywall's info.
                activity.addContentView(m_superwallContainer!!, m_layoutFullScreen);
                callback.onPresent(paywallView.info)
            }
        }

        @JvmStatic
        fun dismiss() {
            // On the main thread, teardown runs in order: before-destroy hook, detach from the
            // viewer, destroyed, clear the field, then remove the container from its parent.
            MainScope().launch {
                m_superwallView?.beforeOnDestroy()
                m_superwallViewer?.removeView(m_superwallView)
                m_superwallView?.destroyed()
                m_superwallView = null
                (m_superwallContainer?.parent as ViewGroup).removeView(m_superwallContainer)
            }
        }

        /**
         * Returns the SDK's shared instance, which is usable only after configure has run.
         */
        @JvmStatic
        fun instance(): Superwall {
            return Superwall.instance
        }
    }
}
