/*
 * Starts a new, unpooled thread for each task and returns no handle to the caller.
 */
package com.zalvira.dialog.tool;

public final class Go {
    /**
     * Runs the task off the main thread.
     */
    public static void go(Runnable runnable) {
        new Thread(runnable).start();
    }
}
