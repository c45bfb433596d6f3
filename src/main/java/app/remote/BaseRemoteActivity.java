/*
 * Base activity for screens that talk to a Bluetooth remote through KwManager. Once the
 * permissions are granted, initData registers it for device and connection events and starts an
 * update check. Every device command here goes to the first device in the manager's list, and only
 * while that device's connect status is 5. loadProtocols runs ProtocolQuery off the main thread
 * and passes its map to ProtocolResultHandler, which fills vendorEntries and the counters and
 * sends the first protocol. Disconnects come back through handler as a toast and, outside
 * MainActivity, a return to MainActivity.
 */
package app.remote;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LogUtils;

import app.bluetooth.GattDeviceWrapper;
import constants.AppConstants;
import listener.DeviceEventListener;
import listener.GattConnectListener;
import permission.PermissionRequester;
import app.task.RunnableTask;

import com.obvabex.bt045q.MainActivity;
import com.obvabex.bt045q.R;
import com.obvabex.bt045q.bean.Protocol;
import com.obvabex.bt045q.bean.Vendor;
import com.obvabex.bt045q.gatt.bean.BaseKwDevice;
import com.obvabex.bt045q.manager.KwManager;
import com.obvabex.bt045q.update.UpdateManager;

import java.util.ArrayList;
import java.util.LinkedList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BaseRemoteActivity extends AppCompatActivity implements GattConnectListener, DeviceEventListener {
    public static final int initialState;
    public String tag = "BaseActivity ";
    public KwManager kwManager = null;
    public UpdateManager updateManager = null;
    /**
     * Number of protocol entries still to send. ProtocolResultHandler sets it to the entry count
     * and onBigDataSendComplete lowers it by one each time.
     */
    public int irCodeCount = 0;
    /**
     * Last status reported for key code 0. onKeyCodeStatus only ever stores 11 or 12, and it
     * starts at 12.
     */
    public int muteKeyStatus = 12;
    /**
     * Total entries in the current query result. It is set together with irCodeCount and not
     * lowered.
     */
    public int maxCount = 0;
    /**
     * Position in vendorEntries of the entry being sent. It is reset to 0 for each new result.
     */
    public int currentIndex = 0;
    @SuppressLint({"HandlerLeak"})
    public final Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseRemoteActivity activity = BaseRemoteActivity.this;
            if (msg.what == 10000) {
                // MainActivity only shows the toast. Any other screen also drops its listeners,
                // finishes, and opens MainActivity.
                if (activity instanceof MainActivity) {
                    LogUtils.toast(activity, activity.getString(R.string.remote_control_disconnected));
                    return;
                }
                LogUtils.toast(activity, activity.getString(R.string.remote_control_disconnected));
                activity.unregisterListeners();
                activity.finish();
                Intent intent = new Intent();
                intent.setClass(activity, MainActivity.class);
                activity.startActivity(intent);
            }
        }
    };
    /**
     * Time in ms of the back press that opened the double-press window. 0 means there has been no
     * press yet.
     */
    public long lastBackPressTime = 0;
    /**
     * Vendor-to-Protocol entries from the last protocol query, kept in the map's iteration order.
     */
    public ArrayList vendorEntries = null;
    /**
     * Vendor of the entry currently being sent. ProtocolResultHandler sets it to the first entry's
     * key.
     */
    public Vendor currentVendor = null;

    static {
        initialState = 0;
    }

    @Override
    public final void onCheckIrData(int[][] irData, byte[] rawData) {
    }

    @Override
    public final void onCleanIrNormalMapSuccess() {
    }

    @Override
    public final void onDisableBleKeySuccess() {
    }

    @Override
    public final void onEnableBleKeySuccess() {
        // When the device confirms its keys are enabled again, this activity stops receiving
        // device and connection events.
        unregisterListeners();
    }

    @Override
    public final void onGetKeySuccess() {
    }

    @Override
    public final void onSaveIrNormalMapSuccess() {
    }

    @Override
    public void onStartSearchIrSuccess() {
    }

    @Override
    public final void onUpLoadKeyData(byte[] keyData) {
        LogUtils.i("获取按键 onUpLoadKeyData -------------------------");
        LogUtils.logHex(keyData);
    }

    @Override
    public final void onUpLoadKeyDataLost(int checkLength, long byteSum) {
    }

    @Override
    public final void onUpLoadKeyDataStart() {
    }

    @Override
    public final void onUpLoadKeyDataSucess(byte[] keyData) {
    }

    @Override
    public void onBigDataSendComplete() {
        // Counts one finished transfer down from the total that ProtocolResultHandler set.
        this.irCodeCount--;
        LogUtils.i(this.tag + "onBigDataSendComplete irCodeCount=" + this.irCodeCount + " muteKeyStatus=" + this.muteKeyStatus + " maxCount=" + this.maxCount);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int sdkInt = Build.VERSION.SDK_INT;
        // On API 31 and above, Bluetooth access needs BLUETOOTH_CONNECT. Older versions ask for
        // location and storage instead. initData() runs here only if all are granted. Otherwise it
        // waits for onRequestPermissionsResult.
        if (sdkInt >= Build.VERSION_CODES.S) {
            if (AppConstants.checkPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED && AppConstants.checkPermission(this, "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED) {
                LogUtils.i("InitData1111111");
                initData();
                return;
            }
            LogUtils.i("InitData11122222");
            PermissionRequester.request(this, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.BLUETOOTH_CONNECT"});
        } else if (AppConstants.checkPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED && AppConstants.checkPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED && AppConstants.checkPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED && AppConstants.checkPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            LogUtils.i("InitData22222");
            initData();
        } else {
            LogUtils.i("InitData22111");
            PermissionRequester.request(this, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"});
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.i(this.tag + "onDestroy");
        unregisterListeners();
    }

    @Override
    public void onDeviceGattConnectStatus(int connectStatus, GattDeviceWrapper device) {
        LogUtils.i(this.tag + "onDeviceGattConnectStatus status=" + connectStatus);
        if (device != null) {
            BaseKwDevice baseKwDevice = device.device;
            String str = this.tag + "onDeviceGattConnectStatus status=" + connectStatus + " name=";
            LogUtils.i(str + (baseKwDevice != null ? baseKwDevice.getRemoteDeviceName() : "") + " macAddress=" + (baseKwDevice != null ? baseKwDevice.getMacAddress() : ""));
            // Status 5 is the same value isDeviceConnected treats as connected, and on it the
            // device's BLE key is disabled. Status 0 posts the disconnect message; other statuses
            // are only logged.
            if (connectStatus == 5) {
                disableBleKey();
            } else if (connectStatus == 0) {
                // The message goes through handler, so the toast and the activity switch run on
                // the handler's thread and not in the Bluetooth callback.
                Integer num = 10000;
                Message message = new Message();
                message.what = 10000;
                message.obj = num;
                this.handler.sendMessage(message);
            }
        }
    }

    @Override
    public final void onDeviceVersion(byte[] version, String remoteDeviceName, String macAddress) {
        StringBuilder sb = new StringBuilder();
        // Each byte becomes two uppercase hex digits, so bytes 0x1A, 0x02, 0xFF give "1A02FF". The
        // first five characters become the user code, and the whole string becomes the RCU
        // version.
        for (byte b : version) {
            String format = String.format("%02X", Byte.valueOf(b));
            sb.append(format);
        }
        LogUtils.logHex(version);
        // A version shorter than three bytes gives fewer than five characters, and substring then
        // throws StringIndexOutOfBoundsException.
        this.kwManager.setUserCode(sb.toString().substring(0, 5));
        this.kwManager.setRcuVersion(sb.toString());
    }

    @Override
    public final void onKeyCodeStatus(int keyCode, int status) {
        // Only key code 0 with status 12 or 11 changes muteKeyStatus. Every other pair leaves it
        // as it was and is only logged.
        if (keyCode == 0 && status == 12) {
            this.muteKeyStatus = 12;
        } else if (keyCode == 0 && status == 11) {
            this.muteKeyStatus = 11;
        }
        LogUtils.i(this.tag + "onKeyCodeStatus irCodeCount=" + this.irCodeCount + " muteKeyStatus=" + this.muteKeyStatus);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtils.i("onKeyDown keyCode=" + keyCode);
        // A first press of back only records the time. A second press within 2000 ms restores
        // the device keys and posts task 1 after 300 ms.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtils.i("1111111");
            long lastPress = this.lastBackPressTime;
            // Example: presses at 10000 and 11500 ms are 1500 ms apart, so the second takes the
            // exit path. A second press at 12500 ms would only restart the window.
            if (lastPress == 0 || System.currentTimeMillis() - lastPress > 2000) {
                this.lastBackPressTime = System.currentTimeMillis();
            } else {
                KwManager kwManager = this.kwManager;
                if (kwManager != null) {
                    // With a device present, its IR map is cleared and its keys are enabled again,
                    // and onEnableBleKeySuccess later drops the listeners. Without a device,
                    // enableBleKey sends nothing, so the listeners are dropped here.
                    if (kwManager.getDevices() != null && !this.kwManager.getDevices().isEmpty()) {
                        cleanIrNormalMap();
                        enableBleKey();
                    } else {
                        unregisterListeners();
                    }
                }
                RunnableTask task = new RunnableTask(1, this);
                this.handler.postDelayed(task, 300L);
            }
            // Back is always consumed here, so the default back handling never runs for this
            // activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onPause() {
        LogUtils.i(this.tag + "onPause");
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // initData() runs only when every requested permission was granted.
        if (requestCode == PermissionRequester.REQUEST_CODE) {
            // An empty results array leaves this false, so initData is not called. Any result
            // other than 0 (PERMISSION_GRANTED) also clears the flag.
            boolean allGranted = grantResults.length > 0;
            for (int result : grantResults) {
                allGranted &= result == 0;
            }
            if (allGranted) {
                LogUtils.i("----------------------");
                initData();
                return;
            }
            LogUtils.i("ggggggggggggggggggg");
        }
    }

    @Override
    public final void onResume() {
        LogUtils.i(this.tag + "onResume");
        super.onResume();
        // Each return to the foreground disables the device's BLE key again.
        disableBleKey();
    }

    @Override
    public final void onStart() {
        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        LogUtils.i(this.tag + "onStart width=" + wlp.width + " height=" + wlp.height);
        super.onStart();
    }

    @Override
    public final void onUserLeaveHint() {
        super.onUserLeaveHint();
        LogUtils.i("onUserLeaveHint");
        KwManager kwManager = this.kwManager;
        // Runs only when KwManager's exit flag is set. ActionRunnable kind 1 clears that flag
        // before it switches screens.
        if (kwManager != null && kwManager.isExit()) {
            if (this.kwManager.getDevices() != null && !this.kwManager.getDevices().isEmpty()) {
                cleanIrNormalMap();
                enableBleKey();
            } else {
                unregisterListeners();
            }
            LogUtils.i("onUserLeaveHint exit");
            // Listeners are dropped and the enable is requested again whether or not a device was
            // found. enableBleKey does nothing without a connected device.
            unregisterListeners();
            enableBleKey();
            // Kind 0 finishes this activity 300 ms later, after the device commands above have
            // been issued.
            ActionRunnable runnable = new ActionRunnable(0, this);
            this.handler.postDelayed(runnable, 300L);
        }
    }

    /**
     * isDeviceConnected already checks the first device and status 5. The second status check only
     * logs if the status changed in between.
     */
    public final void cleanIrNormalMap() {
        if (isDeviceConnected()) {
            GattDeviceWrapper deviceWrapper = (GattDeviceWrapper) this.kwManager.getDevices().getFirst();
            if (deviceWrapper != null) {
                if (deviceWrapper.getConnectStatus() == 5) {
                    deviceWrapper.device.cleanIrNormalMap();
                } else {
                    LogUtils.i("KwBluetoothDevice cleanIrNormalMap device disconnected");
                }
            }
        }
    }

    /**
     * Does nothing before initData has set kwManager. It is called from several exit paths,
     * including onDestroy.
     */
    public final void unregisterListeners() {
        KwManager kwManager = this.kwManager;
        if (kwManager != null) {
            kwManager.unregisterToAcitivityRemoteDeviceConnectStatusListener(this);
            this.kwManager.unregisterToAcitivityOnDeviceEventListener(this);
        }
    }

    public final void disableBleKey() {
        if (isDeviceConnected()) {
            GattDeviceWrapper deviceWrapper = (GattDeviceWrapper) this.kwManager.getDevices().getFirst();
            if (deviceWrapper != null) {
                if (deviceWrapper.getConnectStatus() == 5) {
                    deviceWrapper.device.disableBleKey();
                } else {
                    LogUtils.i("KwBluetoothDevice disableKeyCode device disconnected");
                }
            }
        }
    }

    public final void enableBleKey() {
        if (isDeviceConnected()) {
            GattDeviceWrapper deviceWrapper = (GattDeviceWrapper) this.kwManager.getDevices().getFirst();
            if (deviceWrapper != null) {
                if (deviceWrapper.getConnectStatus() == 5) {
                    deviceWrapper.device.enableBleKey();
                } else {
                    LogUtils.i("KwBluetoothDevice enableKeyCode device disconnected");
                }
            }
        }
    }

    /**
     * ProtocolQuery runs on the IO scheduler and its single result reaches ProtocolResultHandler
     * on the main thread. A null brand means the lookup uses the manufacturer name from KwManager.
     * kwManager must already be set by initData, and nothing happens without a protocol presenter.
     */
    public final void loadProtocols(String brand, boolean exactBrand) {
        String manufacturerNameByProperty = this.kwManager.getManufacturerNameByProperty();
        if (this.kwManager.getProtocolPresenter() != null) {
            Observable.create(new ProtocolQuery(this, brand, manufacturerNameByProperty, exactBrand)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ProtocolResultHandler(this, brand, exactBrand));
        }
    }

    /**
     * Reached from onCreate or onRequestPermissionsResult once the permissions are granted. It
     * sets kwManager, which loadProtocols and the device commands read.
     */
    public final void initData() {
        LogUtils.i("InitData");
        this.kwManager = KwManager.getInstance(getApplicationContext());
        this.kwManager.registerToAcitivityOnDeviceEventListener(this);
        this.kwManager.registerToAcitivityRemoteDeviceConnectStatusListener(this);
        if (this.updateManager == null) {
            // Double-checked creation of the shared UpdateManager, locked on its class so that
            // concurrent callers create only one instance.
            if (UpdateManager.instance == null) {
                synchronized (UpdateManager.class) {
                    if (UpdateManager.instance == null) {
                        UpdateManager.instance = new UpdateManager(this);
                    }
                }
            }
            UpdateManager instance = UpdateManager.instance;
            this.updateManager = instance;
            LogUtils.i(instance.logTag + "checkApk");
            // Each activity instance starts one update check, the first time initData runs while
            // its updateManager is still null.
            instance.new UpdateChecker().start();
        }
    }

    public final boolean isDeviceConnected() {
        KwManager kwManager = this.kwManager;
        if (kwManager != null) {
            LinkedList<GattDeviceWrapper> deviceList = kwManager.getDevices();
            // Connected means the list is non-null and non-empty and its first entry is non-null
            // with status 5. Later devices in the list are not considered.
            if (deviceList != null && !deviceList.isEmpty() && deviceList.getFirst() != null && deviceList.getFirst().getConnectStatus() == 5) {
                return true;
            }
            LogUtils.i(this.tag + "isDeviceConnected devices disconnected");
        }
        return false;
    }

    public final void saveIrNormalMap() {
        if (isDeviceConnected()) {
            GattDeviceWrapper deviceWrapper = (GattDeviceWrapper) this.kwManager.getDevices().getFirst();
            if (deviceWrapper != null) {
                if (deviceWrapper.getConnectStatus() == 5) {
                    deviceWrapper.device.saveIrNormalMap();
                } else {
                    LogUtils.i("KwBluetoothDevice saveIrNormalMap device disconnected");
                }
            }
        }
    }

    /**
     * index is the position in vendorEntries; ProtocolResultHandler passes currentIndex, which is
     * 0 for the first entry.
     */
    public final void sendBigData(int index, Protocol protocol, Vendor vendor) {
        if (isDeviceConnected()) {
            GattDeviceWrapper deviceWrapper = (GattDeviceWrapper) this.kwManager.getDevices().getFirst();
            if (deviceWrapper != null) {
                if (deviceWrapper.getConnectStatus() == 5) {
                    deviceWrapper.device.sendBigDataByProtocol(index, protocol, vendor, false);
                } else {
                    LogUtils.i("KwBluetoothDevice sendBigDataByProtocol device disconnected");
                }
            }
        }
    }

    @Override
    public final void onBattery(int battery, int status, String remoteDeviceName, String macAddress) {
        LogUtils.i(this.tag + "onBattery deviceName=" + remoteDeviceName + " macAddress=" + macAddress + " \nbattery=" + battery + " status=" + status);
    }
}
