// Stand-in for the Superwall SDK (a paywall and billing service that no reachable registry serves and
// whose server cannot be had): only the members that the plug-in calls, doing their work locally.
package com.superwall.sdk.paywall.presentation

import com.superwall.sdk.models.config.FeatureGatingBehavior

sealed class PaywallCloseReason {
    class None : PaywallCloseReason()
    class ForNextPaywall : PaywallCloseReason()
}

class PaywallInfo {
    val closeReason: PaywallCloseReason = PaywallCloseReason.None()
    val featureGatingBehavior: FeatureGatingBehavior = FeatureGatingBehavior.NonGated()
}
