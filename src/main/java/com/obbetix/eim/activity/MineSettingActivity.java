/*
 * Settings screen that routes taps on its rows to password reset, feedback, an upgrade check, the
 * agreement page and the about page. Each tap goes to BaseActivity's handling first and is then
 * matched by view id. Ids not listed do nothing here.
 */
package com.obbetix.eim.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obbetix.eim.R;
import com.obbetix.eim.activity.login.ResetPasswordActivity;
import com.obbetix.mzlibs.view.HeaderLayoutNew;
import com.tencent.bugly.beta.Beta;

/**
 * 设置：修改密码、意见反馈、检查更新、用户协议、关于
 */
public class MineSettingActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_setting);
        HeaderLayoutNew header = (HeaderLayoutNew) findViewById(R.id.setting_header);
        header.setTitle("设置");
        header.setOnBackClickListener(new HeaderLayoutNew.OnBackClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click before the id switch, so any shared handling it has
        // still runs.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.setting_password:
                // Passes FROM_SETTING under the FROM key, so ResetPasswordActivity receives this
                // entry point as its source.
                startActivity(new Intent(this, ResetPasswordActivity.class)
                        .putExtra(ResetPasswordActivity.FROM, ResetPasswordActivity.FROM_SETTING));
                break;
            case R.id.setting_feedback:
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
            case R.id.setting_update:
                // Runs the upgrade check in place; no activity is started for this row.
                Beta.checkUpgrade();
                break;
            case R.id.setting_agreement:
                startActivity(new Intent(this, MZWebViewActivity.class));
                break;
            case R.id.setting_about:
                startActivity(new Intent(this, AboutMuZhiActivity.class));
                break;
        }
    }
}
