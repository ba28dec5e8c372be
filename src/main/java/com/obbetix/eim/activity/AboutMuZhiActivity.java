/*
 * Shows a static about screen, and any click handled by this activity runs the base class click
 * handling and then closes the screen.
 */
package com.obbetix.eim.activity;

import android.os.Bundle;
import android.view.View;

import com.obbetix.eim.R;

public class AboutMuZhiActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_muzhi);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        finish();
    }
}
