/*
 * Supplies a Runnable that ends the whole process when it runs.
 */
package com.zenbevio.cp;

final class ExitTask implements Runnable {
    @Override
    public void run() {
        // Status zero reports a normal exit, and this call does not return.
        System.exit(0);
    }
}
