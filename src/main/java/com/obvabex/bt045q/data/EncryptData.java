/*
 * Wraps a single data string that callers can read but not set.
 */
package com.obvabex.bt045q.data;

public class EncryptData {
    String data;

    public String getData() {
        return this.data;
    }
}
