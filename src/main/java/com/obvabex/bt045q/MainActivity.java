/*
 * Home screen whose two buttons hand off to an action listener (code 0) and a dialog listener
 * (code 2).
 */
package com.obvabex.bt045q;

import android.os.Bundle;

import app.remote.ActionClickListener;
import app.remote.BaseRemoteActivity;
import app.update.DialogClickListener;

/**
 * 名称:首页
 * 描述:首页
 */
public class MainActivity extends BaseRemoteActivity {

    public static final int defaultCode = 0x0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_begin).setOnClickListener(new ActionClickListener(defaultCode, this));
        findViewById(R.id.btn_skip).setOnClickListener(new DialogClickListener(defaultCode+2, this));
    }
}
