// Stand-in for the Superwall SDK (a paywall and billing service that no reachable registry serves and
// whose server cannot be had): only the members that the plug-in calls, doing their work locally.
package com.superwall.sdk.paywall.presentation.internal.state

sealed class PaywallResult {
    class Purchased : PaywallResult()
    class Restored : PaywallResult()
    class Declined : PaywallResult()
}

sealed class PaywallSkippedReason {
    class Holdout : PaywallSkippedReason()
    class NoRuleMatch : PaywallSkippedReason()
    class UserIsSubscribed : PaywallSkippedReason()
    class EventNotFound : PaywallSkippedReason()
}
