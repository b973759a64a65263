/*
 * Immutable bus event carrying the torch state that applyTorch has just set.
 */
package com.android.antisnoring.glash2;

public final class TorchStateEvent {
    private final boolean enabled;

    public TorchStateEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return enabled;
    }
}
