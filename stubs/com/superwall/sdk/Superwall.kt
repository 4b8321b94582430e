// Stand-in for the Superwall SDK (a paywall and billing service that no reachable registry serves and
// whose server cannot be had): only the members that the plug-in calls, doing their work locally.
package com.superwall.sdk

import android.app.Application
import com.superwall.sdk.config.options.SuperwallOptions
import com.superwall.sdk.delegate.SubscriptionStatus
import com.superwall.sdk.delegate.SuperwallDelegate
import com.superwall.sdk.delegate.subscription_controller.PurchaseController
import com.superwall.sdk.logger.LogLevel
import com.superwall.sdk.misc.ActivityProvider
import com.superwall.sdk.paywall.vc.PaywallView
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class Superwall private constructor(
    internal val context: Application,
    internal val purchaseController: PurchaseController,
    private val options: SuperwallOptions,
    internal val activityProvider: ActivityProvider,
) {
    /** One delegate at a time: the one set last replaces the other. */
    @Volatile
    internal var delegate: SuperwallDelegate? = null

    private val status = MutableStateFlow(SubscriptionStatus.UNKNOWN)
    val subscriptionStatus: StateFlow<SubscriptionStatus> get() = status

    var userAttributes: Map<String, Any?> = emptyMap()
        internal set

    /** The paywall last given by getPaywall, until it is destroyed. */
    @Volatile
    var paywallView: PaywallView? = null
        internal set

    fun setDelegate(delegate: SuperwallDelegate?) {
        this.delegate = delegate
    }

    fun setSubscriptionStatus(subscriptionStatus: SubscriptionStatus) {
        if (status.value == subscriptionStatus) return
        status.value = subscriptionStatus
        delegate?.subscriptionStatusDidChange(subscriptionStatus)
    }

    internal fun log(level: LogLevel, scope: String, message: String) {
        if (level >= options.logging.level) {
            delegate?.handleLog(level.name, scope, message, null, null)
        }
    }

    companion object {
        @Volatile
        private var configured: Superwall? = null

        val instance: Superwall
            get() = configured ?: throw IllegalStateException("Superwall.configure has not been called")

        fun configure(applicationContext: Application, apiKey: String, purchaseController: PurchaseController, options: SuperwallOptions, activityProvider: ActivityProvider) {
            val superwall = Superwall(applicationContext, purchaseController, options, activityProvider)
            configured = superwall
            // Setup ends on the main thread, once the caller has set its delegate.
            MainScope().launch { superwall.log(LogLevel.info, "configure", "Configured with key $apiKey") }
        }
    }
}
