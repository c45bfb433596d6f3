/*
 * Callback that receives the list of Protocol beans once it is loaded.
 */
package listener;

import com.obvabex.bt045q.bean.Protocol;

import java.util.List;

/**
 * Told once ProtocolModel has read the protocol names from the IR database.
 */
public interface DeviceServiceListener {
    void onProtocolSqlInitSuccess(List<Protocol> protocols);
}
