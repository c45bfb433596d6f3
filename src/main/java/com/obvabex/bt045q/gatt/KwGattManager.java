/*
 * Keeps GATT connections to Bluetooth devices whose names pass a name filter, and relays their
 * status and data events to the app. The constructor registers a broadcast receiver for adapter
 * state and HID input connection changes, then finds bonded devices that are already connected. On
 * Android P and later it asks through reflection; below P it binds to the HID input service and
 * queries it in onServiceConnected. Each connected match goes to requestGattConnect, which makes a
 * KwDevice and tracks it in connectingDevices until onDeviceGattConnectStatus moves it to
 * connectedDevices or drops it. Device events come back through the DeviceEventListener methods
 * and pass to eventListener.
 */
package com.obvabex.bt045q.gatt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.IBluetoothInputDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import androidx.appcompat.widget.LogUtils;

import com.obvabex.bt045q.gatt.bean.BaseKwDevice;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.task.RunnableTask;
import listener.DeviceEventListener;

public class KwGattManager implements KwBluetoothBroadcastReceiver.Listener,
        BaseKwDevice.DeviceStatusListener, DeviceEventListener {
    /**
     * Used to register the receiver, bind the HID service, get the BluetoothManager and start GATT
     * connections; requestGattConnect refuses to connect when it is null.
     */
    public final Context context;
    public final KwDeviceFilter.DeviceNameFilter deviceFilter;
    /**
     * Outside listener that receives each GATT status after the device lists have been updated; it
     * is null-checked on every use, so leaving it unset just drops the callbacks.
     */
    public BaseKwDevice.DeviceStatusListener statusListener;
    public DeviceEventListener eventListener;
    public BluetoothAdapter bluetoothAdapter;
    public KwBluetoothBroadcastReceiver receiver;
    public boolean receiverRegistered = false;
    /**
     * Devices whose GATT link reported status 5; getKwDeviceByMacAddress searches only this list,
     * so a device still connecting is not found there.
     */
    public final LinkedList<BaseKwDevice> connectedDevices = new LinkedList<>();
    /**
     * Devices with a connect request pending. requestGattConnect checks this list by MAC first, so
     * a second request for the same address is ignored until a 5, 0 or -1 status removes the
     * entry.
     */
    public final LinkedList<BaseKwDevice> connectingDevices = new LinkedList<>();
    public boolean serviceConnected = false;

    public KwGattManager(Context context) {
        this.context = context;
        this.deviceFilter = new KwDeviceFilter.DeviceNameFilter();
        if (!receiverRegistered) {
            receiver = new KwBluetoothBroadcastReceiver(deviceFilter);
            // Gives the receiver a link back to this manager, so its Listener callbacks reach this
            // instance.
            receiver.manager = this;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            // Action string for HID input profile connection changes, so the receiver also hears
            // when an input device connects or disconnects.
            intentFilter.addAction("android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED");
            context.registerReceiver(receiver, intentFilter);
            receiverRegistered = true;
        }
        // Runs after the receiver is registered, so adapter or HID changes during the first scan
        // still reach the manager.
        initConnect(context);

        int sdkInt = 0;
        try {
            // Build.VERSION.SDK is the API level as a string. If parsing fails, the value stays 0
            // and is only logged; nothing else reads it.
            sdkInt = Integer.parseInt(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            LogUtils.i(e.toString());
        }
        LogUtils.i("Android OS Version = " + sdkInt);
    }

    @Override
    public final void onDeviceGattConnectStatus(int connectStatus, BaseKwDevice baseKwDevice) {
        if (baseKwDevice == null) {
            LogUtils.i("KwGattManager onDeviceGattConnectStatus device is null");
            return;
        }
        // The cast assumes every device reported here is a KwDevice, which holds for devices made
        // by requestGattConnect.
        KwDevice myKwDevice = (KwDevice) baseKwDevice;
        // Status 5 means the connection is complete: the device moves from connecting to
        // connected, and the shared call at the end tells statusListener.
        if (connectStatus == 5) {//连接完成
            if (!connectedDevices.contains(myKwDevice)) {
                connectedDevices.add(myKwDevice);
            }
            if (connectingDevices.contains(myKwDevice)) {
                connectingDevices.remove(myKwDevice);
            }
        } else if (connectStatus == 0) {//主动/被动断开
            if (connectingDevices.contains(myKwDevice)) {
                connectingDevices.remove(myKwDevice);
            }
            if (connectedDevices.contains(myKwDevice)) {
                if (statusListener != null) {
                    statusListener.onDeviceGattConnectStatus(connectStatus, myKwDevice);
                }
                if (connectedDevices.contains(myKwDevice)) {
                    connectedDevices.remove(myKwDevice);
                    myKwDevice.unregisterRemoteDeviceConnectStatusListener(this);
                    myKwDevice.closeGatt();
                }
                return;
            }
        } else if (connectStatus == -1) {// 连接失败
            if (connectingDevices.contains(myKwDevice)) {
                connectingDevices.remove(myKwDevice);
            }
        }
        // Reached for status 5, -1, any other value, and for 0 on a device that was never in
        // connectedDevices.
        if (statusListener != null) {
            statusListener.onDeviceGattConnectStatus(connectStatus, myKwDevice);
        }
    }

    public final KwDevice getKwDeviceByMacAddress(String macAddress) {
        // A null or empty address returns null right away, so callers get the same result as for
        // an unknown device.
        if (macAddress == null || macAddress.equalsIgnoreCase("")) {
            LogUtils.i("KwGattManager getKwDeviceByMacaddress is null");
            return null;
        }
        if (connectedDevices != null) {
            for (BaseKwDevice device : connectedDevices) {
                KwDevice myKwDevice = (KwDevice) device;
                if (myKwDevice == null) {
                    LogUtils.i("KwGattManager getKwDeviceByMacAddress myKwDevice is null");
                } else {
                    String deviceMacAddress = myKwDevice.getMacAddress();
                    // The MAC comparison ignores case, so "AA:BB" and "aa:bb" match the same
                    // device.
                    if (deviceMacAddress.equalsIgnoreCase(macAddress)) {
                        return myKwDevice;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The duplicate check covers connected and connecting devices. The new device goes into
     * connectingDevices after the connect request is issued, and a later 5, 0 or -1 status takes
     * it out.
     */
    public final void requestGattConnect(BluetoothDevice device){
        for (BaseKwDevice connecting : connectingDevices) {
            if (connecting.getMacAddress().equalsIgnoreCase(device.getAddress())) {
                LogUtils.i("KwGattManager requestGattConnect device gatt is connecting");
                return;
            }
        }
        // A device already in connectedDevices is not connected again. Only the connect request
        // and the connectingDevices entry happen here; the lists change again only through
        // onDeviceGattConnectStatus.
        if (getKwDeviceByMacAddress(device.getAddress()) == null) {
            KwDevice kwDevice = new KwDevice(device.getName(), device.getAddress());
            if (context != null) {
                // Registers this manager for status and events before the connect request, so a
                // quick status report still reaches onDeviceGattConnectStatus and the lists.
                kwDevice.registerRemoteDeviceConnectStatusListener(this);
                kwDevice.registerOnDeviceEventListener(this);
                kwDevice.requestConnectGatt(context, device);
                connectingDevices.add(kwDevice);
            } else {
                LogUtils.i("KwGattManager requestGattConnect context is null");
            }
        }else{
            LogUtils.i("KwGattManager requestGattConnect device gatt has connected");
        }
    }

    /**
     * Periodic scan scheduler, made only when the adapter is not yet connected; it is shut down
     * and set to null once a matching bonded device is seen.
     */
    public ScheduledThreadPoolExecutor scanExecutor = null;
    public int scanTimes = 0;
    /**
     * Ensures only one periodic task is scheduled at a time; it is cleared when the executor is
     * shut down, so a later failed check can schedule again.
     */
    public boolean scanScheduled = false;

    /**
     * Starts from the adapter-wide connection state read through reflection. Only when it is
     * STATE_CONNECTED are bonded devices checked one by one; any other state schedules the retry
     * task.
     */
    public final void scanConnectedDeviceByMethod() {
        reflectionScan = true;
        try {
            // 这边是通过反射直接获取当前蓝牙的连接状态
            Method method = BluetoothAdapter.class.getDeclaredMethod("getConnectionState");
            //无需每次验证，可以设一个开关
            method.setAccessible(true);
            // getConnectionState is a hidden BluetoothAdapter method, so it is reached through
            // reflection and its int result comes back boxed.
            Object invoke = method.invoke(bluetoothAdapter);
            int state = (int) invoke;
            LogUtils.i("KwGattManager scanConnectedDeviceByMethod getConnectionState state=" + state );
            if (state == BluetoothAdapter.STATE_CONNECTED) {
                Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                LogUtils.i("KwGattManager scanConnectedDeviceByMethod getConnectionState getBondedDevices size:" + bondedDevices.size() + "  times = " + scanTimes);
                for (BluetoothDevice device : bondedDevices) {
                    String deviceName = device.getName();
                    // Devices whose names fail deviceFilter are only logged and skipped.
                    if (deviceFilter.matches(deviceName)) {
                        //通过 BluetoothDevice 中的 isConnected 方法来判断是否连接成功.
                        Method isConnected = BluetoothDevice.class.getDeclaredMethod("isConnected");
                        method.setAccessible(true);
                        // isConnected is another hidden method, read per device through
                        // reflection; only devices that report true get a GATT connect request.
                        boolean connected = (boolean) isConnected.invoke(device);
                        LogUtils.i("KwGattManager scanConnectedDeviceByMethod getConnectionState connected:" + device.getName() + " isConnected=" + connected);
                        if (connected) {
                            requestGattConnect(device);
                        }
                        // The executor stops after the first matching bonded device, whether or
                        // not that device reports connected.
                        if (scanExecutor != null) {
                            scanScheduled = false;
                            scanExecutor.shutdownNow();
                            scanExecutor = null;
                        }
                    } else {
                        LogUtils.i("KwGattManager scanConnectedDeviceByMethod is not keDevices name=" + device.getName());
                    }
                }
            } else {
                LogUtils.i("KwGattManager scanConnectedDeviceByMethod getConnectionState notconnected state=" + state + "  times = " + scanTimes);
                // Example: with the adapter not connected, the first call sets scanScheduled and
                // schedules RunnableTask at once, then every 500 ms. Later calls in that state
                // schedule nothing more until the executor is shut down.
                if (!scanScheduled) {
                    scanScheduled = true;
                    if(scanExecutor == null) {
                        scanExecutor = new ScheduledThreadPoolExecutor(2);
                    }
                    scanExecutor.scheduleAtFixedRate(new RunnableTask(2, this),
                            0, 500, TimeUnit.MILLISECONDS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Checks bonded devices directly without the adapter-wide state gate and never schedules a
     * retry. Apart from that, filtering, the per-device isConnected check and the executor
     * shutdown match scanConnectedDeviceByMethod.
     */
    public final void scanConnectedDeviceByMethod2() {
        reflectionScan = false;
        try {
            // 这边是通过反射直接获取当前蓝牙的连接状态
            Method method = BluetoothAdapter.class.getDeclaredMethod("getConnectionState");
            //无需每次验证，可以设一个开关
            method.setAccessible(true);
            Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
            LogUtils.i("KwGattManager scanConnectedDeviceByMethod2 getConnectionState getBondedDevices size:" + bondedDevices.size() + "  times = " + scanTimes);
            for (BluetoothDevice device : bondedDevices) {
                String deviceName = device.getName();
                if (deviceFilter.matches(deviceName)) {
                    //通过 BluetoothDevice 中的 isConnected 方法来判断是否连接成功.
                    Method isConnected = BluetoothDevice.class.getDeclaredMethod("isConnected");
                    method.setAccessible(true);
                    boolean connected = (boolean) isConnected.invoke(device);
                    LogUtils.i("KwGattManager scanConnectedDeviceByMethod2 getConnectionState connected:" + device.getName() + " isConnected=" + connected);
                    if (connected) {
                        requestGattConnect(device);
                    }
                    if (scanExecutor != null) {
                        scanScheduled = false;
                        scanExecutor.shutdownNow();
                        scanExecutor = null;
                    }
                } else {
                    LogUtils.i("KwGattManager scanConnectedDeviceByMethod2 is not keDevices name=" + device.getName());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean reflectionScan = false;

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; it is queried only in
     * onServiceConnected.
     */
    public IBluetoothInputDevice inputDeviceService = null;
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Called when the connection with the service is established
            LogUtils.w("onServiceConnected");
            // This flag is set here but left as it is in onServiceDisconnected, which clears only
            // inputDeviceService.
            serviceConnected = true;
            // Use the local interface when the binder offers one, otherwise wrap it in a proxy
            IBluetoothInputDevice service;
            if (iBinder == null) {
                service = null;
            } else {
                // queryLocalInterface returns the object itself when the service runs in this
                // process; otherwise the Stub.Proxy sends calls over the binder, which is why
                // getConnectionState can throw RemoteException.
                IInterface localInterface = iBinder.queryLocalInterface("android.bluetooth.IBluetoothInputDevice");
                service = localInterface instanceof IBluetoothInputDevice ? (IBluetoothInputDevice) localInterface
                        : new IBluetoothInputDevice.Stub.Proxy(iBinder);
            }
            inputDeviceService = service;
            if (bluetoothAdapter != null) {
                Set<BluetoothDevice> bList = bluetoothAdapter.getBondedDevices();
                for (BluetoothDevice device : bList) {
                    String deviceName = device.getName();
                    if (!deviceFilter.matches(deviceName)) {
                        continue;
                    }
                    // The 50 ms pause happens only when no service object exists, and the device
                    // is then counted as disconnected.
                    if(inputDeviceService == null) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    int connectStatus = BluetoothProfile.STATE_DISCONNECTED;
                    if (inputDeviceService != null) {
                        try {
                            // HID profile state per device; only STATE_CONNECTED leads to a GATT
                            // connect request, and a RemoteException leaves it as disconnected.
                            connectStatus = inputDeviceService.getConnectionState(device);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    } else {
                        LogUtils.w("mService == null");
                    }
                    boolean isConnected = connectStatus == BluetoothProfile.STATE_CONNECTED;
                    if (isConnected) {
                        requestGattConnect(device);
                    }
                }
            } else {
                // With no adapter yet, this branch only fetches one and scans no devices on this
                // call.
                BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                bluetoothAdapter = bluetoothManager.getAdapter();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Called when the connection to the service is lost
            LogUtils.w("onServiceDisconnected");
            inputDeviceService = null;
        }
    };

    /**
     * Does its work only while bluetoothAdapter is null. The constructor always calls it with a
     * null adapter, so it runs once per manager.
     */
    private void initConnect(Context context) {
        LogUtils.i("KwGattManager initConnect()");
        if (context != null) {
            if (bluetoothAdapter == null) {
                BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                bluetoothAdapter = bluetoothManager.getAdapter();
                // API level decides the path: P and later use the reflection scan, older versions
                // bind to the HID input service and scan from its connection callback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    scanConnectedDeviceByMethod();
                } else {
                    if (inputDeviceService == null) {
                        LogUtils.i("######init com.android.bluetooth.hid");
                        Intent intent = new Intent("android.bluetooth.IBluetoothInputDevice");
                        PackageManager packageManager = context.getPackageManager();
                        ComponentName componentName = null;
                        try {
                            Class<?> intentClass = Intent.class;
                            // resolveSystemService is reached through reflection. If any of the
                            // caught exceptions occurs, componentName stays null and only the
                            // package set below narrows the intent.
                            Method method = intentClass.getMethod("resolveSystemService", PackageManager.class, int.class);
                            componentName = (ComponentName) method.invoke(intent, packageManager, 0);
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }

                        intent.setComponent(componentName);
                        intent.setPackage("com.android.bluetooth.hid");
                        // Flags 0 means no BIND_AUTO_CREATE, so the binding connects only if the
                        // HID service is already running; until then onServiceConnected does not
                        // run.
                        context.bindService(intent, serviceConnection, 0);
                    }
                }

            }
        }
    }

    /**
     * Each event method from here down forwards its arguments unchanged to eventListener and drops
     * the event when no listener is set; nothing is queued for a listener added later.
     */
    @Override
    public final void onBattery(int battery, int status, String remoteDeviceName, String macAddress) {
        if (eventListener != null) {
            eventListener.onBattery(battery, status, remoteDeviceName, macAddress);
        }
    }

    @Override
    public final void onBigDataSendComplete() {
        if (eventListener != null) {
            eventListener.onBigDataSendComplete();
        }
    }

    @Override
    public final void onCheckIrData(int[][] irCheck, byte[] msgBytes) {
        if (eventListener != null) {
            eventListener.onCheckIrData(irCheck, msgBytes);
        }
    }

    @Override
    public final void onCleanIrNormalMapSuccess() {
        if (eventListener != null) {
            eventListener.onCleanIrNormalMapSuccess();
        }
    }

    @Override
    public final void onDeviceVersion(byte[] versionInfo, String remoteDeviceName, String macAddress) {
        if (eventListener != null) {
            eventListener.onDeviceVersion(versionInfo, remoteDeviceName, macAddress);
        }
    }

    @Override
    public final void onDisableBleKeySuccess() {
        if (eventListener != null) {
            eventListener.onDisableBleKeySuccess();
        }
    }

    @Override
    public final void onEnableBleKeySuccess() {
        if (eventListener != null) {
            eventListener.onEnableBleKeySuccess();
        }
    }

    @Override
    public final void onGetKeySuccess() {
        if (eventListener != null) {
            eventListener.onGetKeySuccess();
        }
    }

    @Override
    public final void onKeyCodeStatus(int keyCode, int status) {
        if (eventListener != null) {
            eventListener.onKeyCodeStatus(keyCode, status);
        }
    }

    @Override
    public final void onSaveIrNormalMapSuccess() {
        if (eventListener != null) {
            eventListener.onSaveIrNormalMapSuccess();
        }
    }

    @Override
    public final void onStartSearchIrSuccess() {
        if (eventListener != null) {
            eventListener.onStartSearchIrSuccess();
        }
    }

    @Override
    public final void onUpLoadKeyData(byte[] keyData) {
        if (eventListener != null) {
            eventListener.onUpLoadKeyData(keyData);
        }
    }

    /**
     * The check length and byte sum go to eventListener exactly as the device reported them; this
     * method does not compare them.
     */
    @Override
    public final void onUpLoadKeyDataLost(int checkLength, long byteSum) {
        if (eventListener != null) {
            eventListener.onUpLoadKeyDataLost(checkLength, byteSum);
        }
    }

    @Override
    public final void onUpLoadKeyDataStart() {
        if (eventListener != null) {
            eventListener.onUpLoadKeyDataStart();
        }
    }

    /**
     * Last of the forwarded events; the key data bytes are handed on as received, without a copy.
     */
    @Override
    public final void onUpLoadKeyDataSucess(byte[] keyData) {
        if (eventListener != null) {
            eventListener.onUpLoadKeyDataSucess(keyData);
        }
    }
}
