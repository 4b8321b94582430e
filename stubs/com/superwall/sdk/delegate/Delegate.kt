// Stand-in for the Superwall SDK (a paywall and billing service that no reachable registry serves and
// whose server cannot be had): only the members that the plug-in calls, doing their work locally.
package com.superwall.sdk.delegate

import android.net.Uri
import com.superwall.sdk.analytics.superwall.SuperwallEventInfo
import com.superwall.sdk.paywall.presentation.PaywallInfo
import java.net.URL

enum class SubscriptionStatus { ACTIVE, INACTIVE, UNKNOWN }

sealed class PurchaseResult {
    class Purchased : PurchaseResult()
    class Cancelled : PurchaseResult()
    class Failed(val errorMessage: String) : PurchaseResult()
}

sealed class RestorationResult {
    class Restored : RestorationResult()
    class Failed(val error: Throwable?) : RestorationResult()
}

interface SuperwallDelegate {
    fun didDismissPaywall(paywallInfo: PaywallInfo)
    fun didPresentPaywall(paywallInfo: PaywallInfo)
    fun handleCustomPaywallAction(name: String)
    fun handleLog(level: String, scope: String, message: String?, info: Map<String, Any?>?, error: Throwable?)
    fun handleSuperwallEvent(eventInfo: SuperwallEventInfo)
    fun subscriptionStatusDidChange(newValue: SubscriptionStatus)
    fun willDismissPaywall(paywallInfo: PaywallInfo)
    fun willPresentPaywall(paywallInfo: PaywallInfo)
    fun paywallWillOpenDeepLink(url: Uri)
    fun paywallWillOpenURL(url: URL)
}

/** The delegate for Java code: set with the same setDelegate, it replaces any other delegate. */
interface SuperwallDelegateJava : SuperwallDelegate
