/*
 * Screen shown after IR learning fails, offering to close or to go back to brand selection.
 */
package com.obvabex.bt045q;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.remote.BaseRemoteActivity;

/**
 * 名称:学习失败界面
 * 描述:学习失败界面
 */
public class DeviceLearningFailedActivity extends BaseRemoteActivity implements View.OnClickListener {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_learning_failed);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.tobrand).setOnClickListener(this);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Close re-enables the BLE key before dropping listeners. Going to brands instead clears
        // the exit flag first, then finishes and opens BrandSelectActivity.
        switch (v.getId()) {
            case R.id.close:
                //关闭学习界面
                enableBleKey();
                unregisterListeners();
                finish();
                break;
            case R.id.tobrand:
                kwManager.setExit(false);
                unregisterListeners();
                finish();
                Intent intent = new Intent();
                intent.setClass(DeviceLearningFailedActivity.this, BrandSelectActivity.class);
                startActivity(intent);
                break;
        }
    }

}
