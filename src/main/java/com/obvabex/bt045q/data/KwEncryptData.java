/*
 * Thin Java front end to a native library. Blank input, and an empty or null native decrypt
 * result, come back as an empty string instead of going through the native call.
 */
package com.obvabex.bt045q.data;

public class KwEncryptData {

    static {
        // Runs once when the class is first used, and any native call needs it to have succeeded.
        System.loadLibrary("KwEncryptData");
    }

    native public static String kwDecryptData(String str);

    native public static String kwEncryptData(byte[] bytes);

    public static String kwDecode(String str) {
        if (str == null || str.trim().equalsIgnoreCase("")) {
            return "";
        }

        String kwDecryptData = kwDecryptData(str);
        return (kwDecryptData == null || kwDecryptData.isEmpty()) ? "" : kwDecryptData;
    }

    public static String kwEncode(String str) {
        if (str == null || str.trim().equalsIgnoreCase("")) {
            return "";
        }

        // getBytes uses the platform default charset, so the bytes handed to native code depend on
        // it.
        byte[] bytes = str.getBytes();
        String kwEncryptData = kwEncryptData(bytes);
        return !kwEncryptData.isEmpty() ? kwEncryptData : "";
    }

}
