/*
 * Setup-wizard step that teaches the remote a device's IR codes for the chosen brand. At creation
 * it starts a DeviceDialogTask on a background thread and a ConnectCheckTask every second. Once an
 * IR search succeeds, it loads protocols for the brand from the intent, or for the device's
 * product name when no brand was passed. Back leaves for the confirm screen marked as failed, and
 * key 0 resets the device state and posts another connection check.
 */
package com.obvabex.bt045q;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.LogUtils;

import app.bluetooth.GattDeviceWrapper;
import app.remote.BaseRemoteActivity;
import app.remote.ConnectCheckTask;
import app.remote.DeviceDialogTask;

import com.obvabex.bt045q.bean.Vendor;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DeviceConfigureActivity extends BaseRemoteActivity {

    public static final int defaultCode = 0x0;
    public int stateCode = 0;
    public final int[] volumeIconIds = new int[] {
            R.drawable.yinliangjia,
            R.drawable.yinliangjian,
            R.drawable.dianyuan
    };
    public final int[] buttonIconIds = new int[] {
            R.drawable.jia,
            R.drawable.jian,
            R.drawable.power
    };
    public ProgressBar progressBar = null;
    public TextView titleView;
    public Vendor vendor = null;
    public Dialog dialog = null;
    public ScheduledThreadPoolExecutor executor = null;
    public int tickCount = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_configure);
        progressBar = findViewById(R.id.progressBar);
        titleView = findViewById(R.id.title);
        Intent intent = getIntent();
        if(intent!=null) {
            // vendor stays null when there is no intent or no "brand" extra, and
            // onStartSearchIrSuccess then uses the product name instead.
            vendor = intent.getParcelableExtra("brand");
        }
        // Code 1 runs the dialog task off the main thread here, while onBigDataSendComplete posts
        // code 0 of the same class to the UI thread.
        new Thread(new DeviceDialogTask(this, defaultCode+1)).start();

        if(executor==null) {
            executor = new ScheduledThreadPoolExecutor(2);
        }
        // Code 0 is the periodic connection check, starting at once and repeating every 1000 ms;
        // key 0 posts the one-off code 1 variant after 300 ms.
        executor.scheduleAtFixedRate(new ConnectCheckTask(this, defaultCode),
                defaultCode, 1000, TimeUnit.MILLISECONDS);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        vendor = null;
        // The dialog is dismissed only while showing; a dialog that exists but is hidden keeps its
        // reference.
        if(dialog!=null && dialog.isShowing()){
            dialog.dismiss();
            dialog = null;
        }

        if(executor!=null) {
            executor.shutdownNow();
            executor = null;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtils.i("keyCode = " + keyCode);
        // Unlike the brand screen, there is no focus check here, so key 0 always resets the device
        // state and posts the retry.
        if (keyCode == KeyEvent.KEYCODE_0) {
            if(kwManager != null){
                if(kwManager.getDevices()==null || kwManager.getDevices().isEmpty()) {
                    unregisterListeners();
                }else{
                    cleanIrNormalMap();
                    enableBleKey();
                }
            }
            ConnectCheckTask retryRunnable = new ConnectCheckTask(this, 1);
            handler.postDelayed(retryRunnable, 300L);
        }
        // Back is consumed: it clears the exit flag and opens the confirm screen with SUCCESS
        // false, so that screen shows its failure layout.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtils.i("222222s");
            if (kwManager != null) {
                kwManager.setExit(false);
            }
            unregisterListeners();
            finish();
            Intent intent = new Intent();
            intent.putExtra("SUCCESS", false);
            intent.setClass(DeviceConfigureActivity.this, DeviceConfigureConfirmActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStartSearchIrSuccess() {
        if(vendor!=null) {
            String brandName = vendor.getBrand();
            // The code counter is reset before each protocol load for the selected brand name.
            irCodeCount = 0;
            loadProtocols(brandName, true);
        }else{
            String brandName = kwManager.getProductName();
            irCodeCount = 0;
            loadProtocols(brandName, true);
        }
    }

    @Override
    public void onBigDataSendComplete() {
        // The base handling runs first, then the dialog task is posted to the UI thread with code
        // 0.
        super.onBigDataSendComplete();
        runOnUiThread(new DeviceDialogTask(this, 0));
    }

    /**
     * Only the first listed device is used, and the search starts only when its status is 5; other
     * statuses just log.
     */
    public void startIrSearch(){
        if (isDeviceConnected()) {
            GattDeviceWrapper wrapper = kwManager.getDevices().getFirst();
            if (wrapper != null) {
                if (wrapper.getConnectStatus() == 5) {
                    wrapper.device.prepareStartSearchIr();
                } else {
                    LogUtils.i("KwBluetoothDevice prepareStartSearchIr device disconnected");
                }
            }
        } else {
            LogUtils.i("设备不在线");
            // When no device is connected, a message with what and obj both set to 10000 goes to
            // the handler.
            Message message = new Message();
            message.what = 10000;
            message.obj = 10000;
            handler.sendMessage(message);
        }
    }

    /**
     * Builds the text "prefix [img] suffix" and replaces the first "[img]" with the drawable,
     * sized 40x28 and aligned to the bottom. For example, "Press" and "now" give "Press [img]
     * now", with the span covering indices 6 to 11. If the drawable cannot be loaded, the literal
     * token stays in the text.
     */
    public void showPressButtonHint(TextView textView, @DrawableRes int res){
        String prefix = getString(R.string.press_button_1);
        String suffix = getString(R.string.press_button_2);
        String tokenImage = "[img]";
        String content = prefix + " " +tokenImage+ " " + suffix;
        SpannableString spanText = new SpannableString(content);
        int start = spanText.toString().indexOf(tokenImage);
        int end = start + tokenImage.length();
        Drawable drawable = getDrawable(res);
        if(drawable!=null) {
            drawable.setBounds(0, 0,40,28);
            ImageSpan imgSpan = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM);
            spanText.setSpan(imgSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spanText);
    }
}
