package app.obvabex.listener;

import listener.DeviceEventListener;

/**
 * The write side's view of the device events: ReadRunnable hands each reply to it so the cached
 * request of the same type can be cleared.
 */
public interface BleEventListener extends DeviceEventListener {
}
