// Stand-in for the Superwall SDK (a paywall and billing service that no reachable registry serves and
// whose server cannot be had): only the members that the plug-in calls, doing their work locally.
package com.superwall.sdk.paywall.presentation.get_paywall

import com.superwall.sdk.Superwall
import com.superwall.sdk.analytics.superwall.SuperwallEvent
import com.superwall.sdk.analytics.superwall.SuperwallEventInfo
import com.superwall.sdk.logger.LogLevel
import com.superwall.sdk.paywall.presentation.PaywallInfo
import com.superwall.sdk.paywall.vc.PaywallView
import com.superwall.sdk.paywall.vc.delegate.PaywallViewCallback

/**
 * Fires the event's trigger and gives a new paywall for it. With no server there are no experiments,
 * so the trigger carries no variant or experiment id, and params and overrides change nothing.
 */
@Suppress("UNUSED_PARAMETER", "RedundantSuspendModifier")
suspend fun Superwall.getPaywall(event: String, params: Map<String, Any>?, paywallOverrides: Any?, callback: PaywallViewCallback): PaywallView {
    delegate?.handleSuperwallEvent(SuperwallEventInfo(SuperwallEvent.TriggerFire(), mapOf("trigger_name" to event)))
    val paywall = PaywallView(activityProvider.getCurrentActivity() ?: context, this, PaywallInfo(), callback)
    log(LogLevel.info, "paywall", "Paywall for $event")
    paywallView = paywall
    return paywall
}
