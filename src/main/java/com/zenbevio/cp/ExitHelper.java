/*
 * Offers a static setup hook that takes a Context and currently performs no work.
 */
package com.zenbevio.cp;

import android.content.Context;

public class ExitHelper {

    public static void setup(final Context context) {
        // Does nothing.
    }

}
