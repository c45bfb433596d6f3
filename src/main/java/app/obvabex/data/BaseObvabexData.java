/*
 * Holder for one link packet. Address and name are final, while data and type stay non-final so
 * they can change after construction.
 */
package app.obvabex.data;

/**
 * One packet of the remote link: the bytes, the remote's address and name, and the packet type.
 * The protocol library fills data and type: it replaces data with the framed bytes of a command,
 * and sets type from the frame it parses or builds.
 */
public class BaseObvabexData {
    private byte[] data;
    /**
     * Stays 0 until something assigns it.
     */
    private int type;
    private final String macAddress;
    private final String name;

    public BaseObvabexData(byte[] msgBytes, String address, String name) {
        this.data = msgBytes;
        this.macAddress = address;
        this.name = name;
    }

    /**
     * Returns the stored array itself, so a caller's changes show in the packet.
     */
    public byte[] getData() {
        return data;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getMacAddress() {
        return macAddress;
    }
}
