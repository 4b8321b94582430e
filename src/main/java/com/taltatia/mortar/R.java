package com.taltatia.mortar;

public final class R {
    /**
     *  Convenience constructor to prevent instantiation.
     */
    private R() {
        // nop
    }
}
