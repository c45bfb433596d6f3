/*
 * Runnable that drives DeviceConfigureActivity's UI by operation. Operation 0 builds or reshows
 * the full-screen three-step code test dialog and wires its Yes and No buttons. Operation 1 loops
 * the progress bar, 2 shows the learning failure text, and any other value returns to brand
 * selection. The dialog, stateCode, currentIndex and vendorEntries are shared with
 * YesClickListener and NoClickListener, which advance the steps and the codes.
 */
package app.remote;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvabex.bt045q.BrandSelectActivity;
import com.obvabex.bt045q.DeviceConfigureActivity;
import com.obvabex.bt045q.R;

public final class DeviceDialogTask implements Runnable {
    
    // Activity whose configuration dialog and progress this task drives
    public final DeviceConfigureActivity myActivity;
    // Selects which action run() performs
    public final int operation; 

    public DeviceDialogTask(DeviceConfigureActivity activity, int operation) {
        this.operation = operation;
        this.myActivity = activity;
    }

    @Override
    public final void run() {
        switch(this.operation) {
            case 0:
                // Sets up and shows the step-by-step code test dialog.
                if (this.myActivity.dialog == null) {
                    // Window feature 1 is Window.FEATURE_NO_TITLE. It has to be requested before
                    // setContentView, so it is set only when the dialog is first built.
                    this.myActivity.dialog = new Dialog(this.myActivity);
                    this.myActivity.dialog.requestWindowFeature(1);
                    this.myActivity.dialog.setContentView(R.layout.dialog_fullscreen);
                } else {
                    // A dialog from an earlier run is shown again, then rebound below to the
                    // current step.
                    this.myActivity.dialog.show();
                }

                this.myActivity.dialog.setCancelable(false);
                if (this.myActivity.dialog.getWindow() != null) {
                    // -1 is MATCH_PARENT for width and height, so the dialog fills the screen. The
                    // transparent window background leaves only the layout's own drawing visible.
                    this.myActivity.dialog.getWindow().setLayout(-1, -1);
                    this.myActivity.dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                }

                // Each run installs fresh key and click listeners bound to this dialog's views.
                this.myActivity.dialog.setOnKeyListener(new DialogKeyListener(this.myActivity));
                final ImageView codeImage = (ImageView)this.myActivity.dialog.findViewById(R.id.image);
                final TextView codeIndexText = (TextView)this.myActivity.dialog.findViewById(R.id.code_index);
                final TextView stepText = (TextView)this.myActivity.dialog.findViewById(R.id.step);
                if (this.myActivity.vendor != null) {
                    // Shows a 1-based position. For example, currentIndex 0 with 4 vendor entries
                    // reads "(1 of 4)" between the string resources. This text is set only when a
                    // vendor is chosen.
                    codeIndexText.setText(this.myActivity.getString(R.string.code_num_tip) + " (" + (this.myActivity.currentIndex + 1) + " " + this.myActivity.getString(R.string.code_num_tip_of) + " " + this.myActivity.vendorEntries.size() + ")");
                }

                // stateCode is 0-based over three steps, so 0 shows step 1/3. It also indexes
                // volumeIconIds and buttonIconIds, which must have an entry at that index.
                stepText.setText(this.myActivity.getString(R.string.code_step) + " " + (this.myActivity.stateCode + 1) + "/3");
                codeImage.setImageResource(this.myActivity.volumeIconIds[this.myActivity.stateCode]);
                final TextView keyTitleText = (TextView)this.myActivity.dialog.findViewById(R.id.key_title_tip);
                this.myActivity.showPressButtonHint(keyTitleText, this.myActivity.buttonIconIds[this.myActivity.stateCode]);
                final LinearLayout keyLayout = (LinearLayout)this.myActivity.dialog.findViewById(R.id.keylayout);
                final LinearLayout powerLayout = (LinearLayout)this.myActivity.dialog.findViewById(R.id.powerlayout);
                ((Button)this.myActivity.dialog.findViewById(R.id.btn_yes)).setOnClickListener(new YesClickListener(codeImage, keyLayout, powerLayout, stepText, keyTitleText, this.myActivity));
                ((Button)this.myActivity.dialog.findViewById(R.id.btn_no)).setOnClickListener(new NoClickListener(codeImage, keyLayout, powerLayout, stepText, keyTitleText, this.myActivity));
                // The dialog is shown only after every view and listener has been bound.
                if (this.myActivity.dialog != null) {
                    this.myActivity.dialog.show();
                }
                break;
            case 1: {
                // Cycles the progress bar from 0 to 100, one step every 500 ms, until the
                // activity finishes or is destroyed, or the thread is interrupted.
                // One cycle posts 21 values (0 to 100 in steps of 5), about 10.5 s at 500 ms each.
                while (!this.myActivity.isFinishing() && !this.myActivity.isDestroyed()) {
                    int progress = 0;
                    do {
                        try {
                            // The sleep comes before each post, so the value 0 appears 500 ms
                            // after start. An interrupt ends the task with no further update.
                            Thread.sleep(500L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }

                        // Each value is posted to the UI thread as a ProgressUpdateTask. Because
                        // the loop sleeps between posts, it must not run on the UI thread itself.
                        this.myActivity.runOnUiThread(new ProgressUpdateTask(this.myActivity, progress));
                        progress += 5;
                    } while (progress <= 100 && !this.myActivity.isFinishing() && !this.myActivity.isDestroyed());
                }
                break;
            }
            case 2:
                // Shows the learning failure message.
                this.myActivity.progressBar.setVisibility(View.GONE);
                this.myActivity.titleView.setText(this.myActivity.getString(R.string.auto_fail_learning));
                break;
            default: {
                // Returns to brand selection.
                this.myActivity.kwManager.setExit(false);
                this.myActivity.unregisterListeners();
                // The dialog is used without a null check, so this mode expects the dialog built
                // by mode 0.
                this.myActivity.dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(this.myActivity, BrandSelectActivity.class);
                this.myActivity.finish();
                this.myActivity.startActivity(intent);
                break;
            }
        }
    }
}
