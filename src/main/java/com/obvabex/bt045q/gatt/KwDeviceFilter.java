/*
 * Name filter that rejects null and accepts names that, once trimmed and upper-cased, start with
 * the prefix; for example " bt0451" matches.
 */
package com.obvabex.bt045q.gatt;

public final class KwDeviceFilter {

    /**
     * Accepts the remotes this app sets up: the BT045 family, whatever the case of the name.
     */
    public static final class DeviceNameFilter {
        public static final String NAME_PREFIX = "BT045";

        public boolean matches(String name) {
            return name != null && name.trim().toUpperCase().startsWith(NAME_PREFIX);
        }
    }
}
