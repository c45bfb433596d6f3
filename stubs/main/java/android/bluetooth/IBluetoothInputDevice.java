/*
 * A null device throws NullPointerException here, whereas an AIDL-generated proxy writes 0 in
 * place of the 1 marker and sends no device.
 */
package android.bluetooth;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the hidden HID-host binder interface (gone from android-all 15), with the one call
 * KwGattManager's pre-API-28 path makes: the input-profile connection state of a device.
 */
public interface IBluetoothInputDevice extends IInterface {
    String DESCRIPTOR = "android.bluetooth.IBluetoothInputDevice";

    int getConnectionState(BluetoothDevice device) throws RemoteException;

    abstract class Stub {
        static final int TRANSACTION_getConnectionState = IBinder.FIRST_CALL_TRANSACTION;

        public static class Proxy implements IBluetoothInputDevice {
            private final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int getConnectionState(BluetoothDevice device) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(1);
                    device.writeToParcel(data, 0);
                    remote.transact(TRANSACTION_getConnectionState, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
