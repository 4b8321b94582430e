// Stand-in for the Superwall SDK (a paywall and billing service that no reachable registry serves and
// whose server cannot be had): only the members that the plug-in calls, doing their work locally.
package com.superwall.sdk.config.options

import com.superwall.sdk.logger.LogLevel

class SuperwallOptions {
    var logging = Logging()

    class Logging {
        /** Log lines below this level are not handed to the delegate. */
        var level = LogLevel.warn
    }
}
