/*
 * Adapter that shows each Vendor's brand as a TextView row inflated from item_brand. It reads the
 * caller's list directly, so changes to that list appear once the adapter is notified.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvabex.bt045q.BrandSelectActivity;
import com.obvabex.bt045q.R;
import com.obvabex.bt045q.bean.Vendor;

import java.util.List;

/**
 * One row per vendor of the live list it is given, showing the brand.
 */
public final class BrandListAdapter extends BaseAdapter {
    public final BrandSelectActivity activity;
    /**
     * Stored by reference, so the adapter always reads the owner's current contents.
     */
    public final List<Vendor> vendors;

    public BrandListAdapter(BrandSelectActivity activity, List<Vendor> vendors) {
        this.activity = activity;
        this.vendors = vendors;
    }

    @Override
    public int getCount() {
        return vendors.size();
    }

    @Override
    public Object getItem(int position) {
        return vendors.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused as is, and the cast assumes the root of item_brand is a
        // TextView.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.item_brand, parent, false));
        row.setText(vendors.get(position).getBrand());
        return row;
    }
}
