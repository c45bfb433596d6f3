/*
 * Handles "No" in the code test dialog. With no vendor, it clears the IR map and, after one
 * second, returns to brand selection through DeviceDialogTask mode 3. On the last vendor entry, it
 * clears the map and, after one second, ends through ConnectCheckTask mode 3. Otherwise it resets
 * the steps to the first one and sends the next entry's code.
 */
package app.remote;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvabex.bt045q.DeviceConfigureActivity;
import com.obvabex.bt045q.R;
import com.obvabex.bt045q.bean.Protocol;
import com.obvabex.bt045q.bean.Vendor;

import java.util.Map;

public final class NoClickListener implements View.OnClickListener {
    
    public final DeviceConfigureActivity activity;
    public final TextView stepText;
    public final ImageView codeImage;
    public final TextView keyTitleText;
    public final LinearLayout keyLayout;
    public final LinearLayout powerLayout;

    public NoClickListener(ImageView codeImageView, LinearLayout keyLayout, LinearLayout powerLayout,
                           TextView stepTextView, TextView keyTitleTextView, DeviceConfigureActivity activity) {
        this.activity = activity;
        this.stepText = stepTextView;
        this.codeImage = codeImageView;
        this.keyTitleText = keyTitleTextView;
        this.keyLayout = keyLayout;
        this.powerLayout = powerLayout;
    }

    @Override
    public final void onClick(View view) {
        DeviceConfigureActivity configureActivity = activity;
        Vendor vendor = this.activity.vendor;
        Handler handler = this.activity.handler;
        if (vendor == null) {
            configureActivity.cleanIrNormalMap();
            handler.postDelayed(new DeviceDialogTask(this.activity, 3), 1000L);
        } else if (configureActivity.currentIndex == configureActivity.vendorEntries.size() - 1) {
            configureActivity.cleanIrNormalMap();
            handler.postDelayed(new ConnectCheckTask(this.activity, 3), 1000L);
        } else if (configureActivity.currentIndex < configureActivity.vendorEntries.size() - 1) {
            // Restart the steps with the next code
            configureActivity.stateCode = 0;

            stepText.setText(configureActivity.getString(R.string.code_step) + " " + (configureActivity.stateCode + 1) + "/3");
            // The step text, image and hint are reset to match stateCode 0. The key layout is
            // shown again and the power layout hidden, undoing the switch that YesClickListener
            // makes at step 3.
            int[] iconIds = configureActivity.volumeIconIds;
            codeImage.setImageResource(iconIds[configureActivity.stateCode]);
            int buttonIconId = configureActivity.buttonIconIds[configureActivity.stateCode];
            configureActivity.showPressButtonHint(keyTitleText, buttonIconId);
            keyLayout.setVisibility(View.VISIBLE);
            powerLayout.setVisibility(View.GONE);
            // currentIndex is advanced before the lookup, so the fetched entry is the next one.
            // Moving from 1 to 2 sends entry 2's Vendor key and Protocol value.
            ++configureActivity.currentIndex;
            Map.Entry entry = (Map.Entry) configureActivity.vendorEntries.get(configureActivity.currentIndex);
            Vendor nextVendor = (Vendor)entry.getKey();
            Protocol protocol = (Protocol)entry.getValue();
            configureActivity.sendBigData(configureActivity.currentIndex, protocol, nextVendor);
            // The dialog is dismissed only after the next code has been sent.
            configureActivity.dialog.dismiss();
        }
    }
}
