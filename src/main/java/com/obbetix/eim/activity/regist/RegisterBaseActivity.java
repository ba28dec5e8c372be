/*
 * Runs a two-page wizard, phone number then SMS code, for SMS login, registration or phone
 * binding. The stage arrives as a RegisterStage name in an Intent extra, defaults to SMS_LOGIN,
 * and picks the title and whether the register, quick and forget links show. The ViewFlipper holds
 * the phone page at child 0 and the code page at child 1. currentStep names the live step:
 * onStepCompleted moves forward or finishes, and onBackPressed moves back. Steps share the entered
 * number through getPhoneNumber and setPhoneNumber.
 */
package com.obbetix.eim.activity.regist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ViewFlipper;

import com.obbetix.eim.R;
import com.obbetix.eim.activity.BaseActivity;
import com.obbetix.eim.activity.ForgetPassWordActivity;
import com.obbetix.eim.activity.MainTabActivity;
import com.obbetix.eim.activity.login.RegisterActivity;
import com.obbetix.eim.common.UserSession;
import com.obbetix.mzlibs.view.HeaderLayoutNew;

/**
 * 手机号 -> 短信验证码 向导：短信登录（登录页）、注册、绑定手机
 */
public class RegisterBaseActivity extends BaseActivity {

    public static final String EXTRA_STAGE = "extra_stage";

    public RegisterStage stage = RegisterStage.SMS_LOGIN;
    private String phoneNumber;
    private ViewFlipper flipper;
    private RegisterStep currentStep;

    public static Intent createIntent(android.content.Context context, RegisterStage stage) {
        // The stage is passed by enum name so that onCreate can turn it back with valueOf.
        return new Intent(context, RegisterBaseActivity.class).putExtra(EXTRA_STAGE, stage.name());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_base);
        String stageName = getIntent().getStringExtra(EXTRA_STAGE);
        // Without the extra the stage stays SMS_LOGIN; a name that matches no constant makes
        // valueOf throw IllegalArgumentException.
        if (stageName != null) {
            stage = RegisterStage.valueOf(stageName);
        }
        HeaderLayoutNew header = (HeaderLayoutNew) findViewById(R.id.register_header);
        // SMS_LOGIN gives 短信登录, REGISTER gives 注册, and any other stage, here BIND_PHONE, gives
        // 绑定手机.
        header.setTitle(stage == RegisterStage.SMS_LOGIN ? "短信登录" : stage == RegisterStage.REGISTER ? "注册" : "绑定手机");
        header.setOnBackClickListener(new HeaderLayoutNew.OnBackClickListener() {
            @Override
            public void onClick(View view) {
                // The header arrow goes through onBackPressed, so on the code page it returns to
                // the phone page instead of closing.
                onBackPressed();
            }
        });
        findViewById(R.id.register_links).setVisibility(stage == RegisterStage.SMS_LOGIN ? View.VISIBLE : View.GONE);
        // The three links are dispatched by onClick below; they are only visible for SMS_LOGIN.
        findViewById(R.id.register_tv_register).setOnClickListener(this);
        findViewById(R.id.register_tv_quick).setOnClickListener(this);
        findViewById(R.id.register_tv_forget).setOnClickListener(this);

        flipper = (ViewFlipper) findViewById(R.id.register_flipper);
        // Each step object wires its page's views in its constructor, so creating it here
        // activates the phone page.
        currentStep = new RegisterPhoneStep(this, flipper.getChildAt(0), false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从注册或快速注册回到登录页时已登录，直接进入主页
        if (stage == RegisterStage.SMS_LOGIN && UserSession.getInstance(this).isLoggedIn()) {
            startActivity(new Intent(this, MainTabActivity.class));
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_tv_register:
                startActivity(createIntent(this, RegisterStage.REGISTER));
                break;
            case R.id.register_tv_quick:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.register_tv_forget:
                startActivity(new Intent(this, ForgetPassWordActivity.class));
                break;
        }
    }

    public void onStepCompleted() {
        if (currentStep instanceof RegisterPhoneStep) {
            // A new code step is built on child 1 every time, so its views and listeners are set
            // up fresh for the number just entered.
            currentStep = new RegisterCodeStep(this, flipper.getChildAt(1), false);
            flipper.setInAnimation(this, R.anim.push_left_in);
            flipper.setOutAnimation(this, R.anim.push_left_out);
            flipper.showNext();
        } else {
            // Completing the code step ends the wizard.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (currentStep instanceof RegisterCodeStep) {
            // Back from the code page rebuilds the phone step and slides right, mirroring the
            // forward move.
            currentStep = new RegisterPhoneStep(this, flipper.getChildAt(0), false);
            flipper.setInAnimation(this, R.anim.push_right_in);
            flipper.setOutAnimation(this, R.anim.push_right_out);
            flipper.showPrevious();
        } else {
            // From the phone page, back leaves the activity as usual.
            super.onBackPressed();
        }
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public enum RegisterStage {
        SMS_LOGIN, REGISTER, BIND_PHONE
    }
}
