/*
 * Builds a VendorModel wired back to this presenter and keeps the listener that receives its
 * result.
 */
package presenter;

import android.content.Context;

import listener.RemoteStatusListener;
import peldario.VendorModel;

/**
 * Creates the vendor model over the shared IR database and hands its result to the listener.
 */
public class VendorPresenter implements contract.VendorPresenter {
    public final RemoteStatusListener listener;
    public final VendorModel vendorModel;

    public VendorPresenter(Context context, RemoteStatusListener listener) {
        // The listener is set before the model exists, in case the model reports during its
        // construction.
        this.listener = listener;
        this.vendorModel = new VendorModel(context, this);
    }
}
