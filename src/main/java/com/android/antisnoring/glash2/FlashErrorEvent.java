/*
 * Empty marker event posted on the bus when the camera fails.
 */
package com.android.antisnoring.glash2;

public final class FlashErrorEvent {
}
