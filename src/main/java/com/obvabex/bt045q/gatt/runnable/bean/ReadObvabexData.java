/*
 * Carries one received message: its raw bytes and the sender's address and name go to the base
 * class, while the msgInt and irCheck arrays start null here.
 */
package com.obvabex.bt045q.gatt.runnable.bean;

import app.obvabex.data.BaseObvabexData;

/**
 * data read
 */
public class ReadObvabexData extends BaseObvabexData {
    private int[] msgInt = null;
    private int[][] irCheck = null;

    public ReadObvabexData(byte[] msgBytes, String address, String name) {
        super(msgBytes, address, name);
    }
    public int[][] getIrCheck() {
        return irCheck;
    }
    public int[] getMsgInt() {
        return msgInt;
    }
    public void setIrCheck(int[][] irCheck) {
        this.irCheck = irCheck;
    }
}
