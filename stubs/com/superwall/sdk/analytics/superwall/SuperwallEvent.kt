// Stand-in for the Superwall SDK (a paywall and billing service that no reachable registry serves and
// whose server cannot be had): only the members that the plug-in calls, doing their work locally.
package com.superwall.sdk.analytics.superwall

abstract class SuperwallEvent {
    class TriggerFire : SuperwallEvent()
}

class SuperwallEventInfo(val event: SuperwallEvent, val params: Map<String, Any?>)
