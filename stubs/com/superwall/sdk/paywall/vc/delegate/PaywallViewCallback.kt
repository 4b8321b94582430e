// Stand-in for the Superwall SDK (a paywall and billing service that no reachable registry serves and
// whose server cannot be had): only the members that the plug-in calls, doing their work locally.
package com.superwall.sdk.paywall.vc.delegate

import com.superwall.sdk.paywall.presentation.internal.state.PaywallResult
import com.superwall.sdk.paywall.vc.PaywallView

interface PaywallViewCallback {
    fun onFinished(paywall: PaywallView, result: PaywallResult, shouldDismiss: Boolean)
}

/** Named by the plug-in's callbacks only. */
sealed class PaywallLoadingState
