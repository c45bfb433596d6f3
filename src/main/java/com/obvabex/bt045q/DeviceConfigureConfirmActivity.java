/*
 * Result page of the setup wizard, which shows a success or failure layout depending on the
 * "SUCCESS" extra (false when missing). On success, ConfirmExitTask code 1 runs after 2 s and
 * ConfirmTask code 2 after 3 s. The buttons decide whether to retry the configuration, finish
 * later, or confirm that it works.
 */
package com.obvabex.bt045q;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.LogUtils;

import app.remote.BaseRemoteActivity;
import app.remote.ConfirmExitTask;
import app.remote.ConfirmTask;

import com.obvabex.bt045q.bean.Vendor;

/**
 * 描述:设置向导确认页面
 */
public class DeviceConfigureConfirmActivity extends BaseRemoteActivity implements View.OnClickListener{

    public static final int defaultCode = 0x0;
    public boolean success = false;
    public LinearLayout successLayout;
    public LinearLayout failLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_configure_confirm);

        successLayout = findViewById(R.id.sucess_layout);
        failLayout = findViewById(R.id.fail_layout);
        findViewById(R.id.btn_it_works).setOnClickListener(this);
        findViewById(R.id.set_up_later).setOnClickListener(this);
        findViewById(R.id.retry).setOnClickListener(this);

        Intent intent = getIntent();
        LogUtils.i("------------------------------------------------------------" + success);
        success = intent.getBooleanExtra("SUCCESS", false);
        if (success) {
            Vendor vendor = intent.getParcelableExtra("brand");
            successLayout.setVisibility(View.VISIBLE);
            failLayout.setVisibility(View.GONE);
            handler.postDelayed(new ConfirmExitTask(this, 1), 2000L);
            handler.postDelayed(new ConfirmTask(this, 2), 3000L);
        } else {
            successLayout.setVisibility(View.GONE);
            failLayout.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Retry clears the exit flag and reopens the configure screen. Set-up-later sets the flag,
        // resets the IR map and BLE key, and posts ConfirmTask code 1 after 800 ms. It-works sets
        // the flag, then posts ConfirmTask code 0 at 300 ms and ConfirmExitTask code 0 at 800 ms.
        switch (v.getId()) {
            case R.id.retry:
                kwManager.setExit(false);
                unregisterListeners();
                finish();
                Intent intent = new Intent();
                intent.setClass(DeviceConfigureConfirmActivity.this, DeviceConfigureActivity.class);
                startActivity(intent);
                break;
            case R.id.set_up_later:
                kwManager.setExit(true);
                cleanIrNormalMap();
                enableBleKey();
                handler.postDelayed(new ConfirmTask(this, defaultCode+1), 800L);
                break;
            case R.id.btn_it_works:
                kwManager.setExit(true);
                handler.postDelayed(new ConfirmTask(this, defaultCode), 300L);
                handler.postDelayed(new ConfirmExitTask(this, defaultCode), 800L);
                break;
        }
    }
}
