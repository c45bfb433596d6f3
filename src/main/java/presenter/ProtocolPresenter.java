/*
 * Builds a ProtocolModel wired back to this presenter and keeps the listener that receives its
 * result.
 */
package presenter;

import android.content.Context;

import listener.DeviceServiceListener;
import peldario.ProtocolModel;

/**
 * Creates the protocol model over the shared IR database and hands its result to the listener.
 */
public class ProtocolPresenter implements contract.ProtocolPresenter {
    public final DeviceServiceListener listener;
    public final ProtocolModel protocolModel;

    public ProtocolPresenter(Context context, DeviceServiceListener listener) {
        // The listener is set before the model exists, in case the model reports during its
        // construction.
        this.listener = listener;
        this.protocolModel = new ProtocolModel(context, this);
    }
}
