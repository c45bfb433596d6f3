/*
 * Callback that receives the full list of Vendor beans once it is loaded.
 */
package listener;

import com.obvabex.bt045q.bean.Vendor;

import java.util.List;

/**
 * Told once VendorModel has read every vendor from the IR database.
 */
public interface RemoteStatusListener {
    void onVendorSqlInitSuccess(List<Vendor> brands);
}
