package s2;

/**
 * Marks the object that receives the link's state reports and packets: KwBluetoothGattCallback
 * keeps its ReadRunnable under this type.
 */
public interface PacketSink {
}
