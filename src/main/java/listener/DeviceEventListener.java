/*
 * Callback contract for everything the remote reports. Some methods are bare acknowledgements with
 * no arguments, others carry parsed numbers, and several pass the raw message bytes along with the
 * remote's name and address.
 */
package listener;

/**
 * Events the remote reports over its GATT link. Every layer between the read loop and the screens
 * (KwGattManager, GattDeviceManager, KwManager, the activities) passes them on through this one
 * interface.
 */
public interface DeviceEventListener {
    void onBattery(int battery, int status, String remoteDeviceName, String macAddress);

    void onBigDataSendComplete();

    void onCheckIrData(int[][] irCheck, byte[] msgBytes);

    void onCleanIrNormalMapSuccess();

    void onDeviceVersion(byte[] msgBytes, String remoteDeviceName, String macAddress);

    void onDisableBleKeySuccess();

    void onEnableBleKeySuccess();

    void onGetKeySuccess();

    void onKeyCodeStatus(int keyCode, int status);

    void onSaveIrNormalMapSuccess();

    void onStartSearchIrSuccess();

    void onUpLoadKeyData(byte[] msgBytes);

    /**
     * The byte sum is a long, so large sums are not cut to an int.
     */
    void onUpLoadKeyDataLost(int checkLength, long byteSum);

    void onUpLoadKeyDataStart();

    void onUpLoadKeyDataSucess(byte[] msgBytes);
}
