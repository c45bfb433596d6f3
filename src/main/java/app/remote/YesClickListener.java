/*
 * Handles "Yes" in the code test dialog. It advances the activity's stateCode through three steps.
 * After the third step it opens the confirm screen with SUCCESS true and the current vendor;
 * before that it updates the dialog for the next step. NoClickListener resets the same counter to
 * 0 when it moves to another code.
 */
package app.remote;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvabex.bt045q.DeviceConfigureActivity;
import com.obvabex.bt045q.DeviceConfigureConfirmActivity;
import com.obvabex.bt045q.R;

public final class YesClickListener implements View.OnClickListener {
    
    public final TextView codeStepText;
    public final ImageView codeImage;
    public final LinearLayout keyLayout;
    public final LinearLayout powerLayout;
    public final TextView keyTitleText;
    public final DeviceConfigureActivity activity;

    public YesClickListener(ImageView codeImageView, LinearLayout keyLayout, LinearLayout powerLayout, TextView codeStepView, TextView keyTitleView, DeviceConfigureActivity activity) {
        this.activity = activity;
        this.codeStepText = codeStepView;
        this.codeImage = codeImageView;
        this.keyLayout = keyLayout;
        this.powerLayout = powerLayout;
        this.keyTitleText = keyTitleView;
    }

    @Override
    public final void onClick(View view) {
        DeviceConfigureActivity activity = this.activity;
        // The counter is incremented before the checks, so the first Yes goes from step 1 to step
        // 2 (stateCode 0 to 1).
        ++activity.stateCode;
        // stateCode 3 means all three steps passed. The exit flag is cleared and listeners are
        // removed before the confirm screen opens.
        if (activity.stateCode == 3) {
            activity.kwManager.setExit(false);
            this.activity.unregisterListeners();
            this.activity.dialog.dismiss();
            Intent intent = new Intent(this.activity, DeviceConfigureConfirmActivity.class);
            intent.putExtra("SUCCESS", true);
            intent.putExtra("brand", this.activity.currentVendor);
            this.activity.startActivity(intent);
            this.activity.finish();
        } else {
            final TextView stepText = this.codeStepText;
            final ImageView image = this.codeImage;
            int[] iconIds = this.activity.volumeIconIds;
            // Step 3 (stateCode 2) shows the power layout in place of the key layout and sets no
            // key hint, unlike steps 1 and 2.
            if (this.activity.stateCode == 2) {
                stepText.setText(this.activity.getString(R.string.code_step) + " " + (this.activity.stateCode + 1) + "/3");
                image.setImageResource(iconIds[this.activity.stateCode]);
                this.keyLayout.setVisibility(View.GONE);
                this.powerLayout.setVisibility(View.VISIBLE);
            } else {
                stepText.setText(this.activity.getString(R.string.code_step) + " " + (this.activity.stateCode + 1) + "/3");
                // The bound check keeps stateCode inside volumeIconIds; past the end, the dialog
                // is only dismissed. buttonIconIds is read at the same index, so it must be at
                // least as long.
                if (this.activity.stateCode < iconIds.length) {
                    image.setImageResource(iconIds[this.activity.stateCode]);
                    int buttonIconId = this.activity.buttonIconIds[this.activity.stateCode];
                    this.activity.showPressButtonHint(this.keyTitleText, buttonIconId);
                } else {
                    this.activity.dialog.dismiss();
                }
            }
        }
    }

}
