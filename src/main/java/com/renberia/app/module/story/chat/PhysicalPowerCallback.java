/*
 * Passed to the stamina check; ignores the string it receives and calls PhysicalPowerOver() on the
 * chat activity reached through runnable.listener.
 */
package com.renberia.app.module.story.chat;

import androidx.core.util.Consumer;

class PhysicalPowerCallback implements Consumer<String> {
    final SendTextRunnable runnable;

    PhysicalPowerCallback(SendTextRunnable sendTextRunnable) {
        runnable = sendTextRunnable;
    }

    @Override
    public void accept(String s) {
        runnable.listener.activity.PhysicalPowerOver();
    }
}
