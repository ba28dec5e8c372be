/*
 * Runs a step-by-step login wizard whose pages sit in a ViewFlipper, with the `step` counter
 * deciding which page is current. The next button asks `currentStep` to check its input and then
 * to submit. The step reports completion through `onStepDone`, which raises `step`, asks the
 * subclass's `createStep` for the matching step object and slides the flipper forward. Back and
 * the header's back button either finish the activity or lower `step` and slide backward.
 * Subclasses fill the cached step fields, which the steps later read through the phone and code
 * getters.
 */
package com.obbetix.eim.activity.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.obbetix.eim.R;
import com.obbetix.mzlibs.view.HeaderLayoutNew;

public class BaseLoginActivity extends Activity implements View.OnClickListener, BaseLoginStep.StepListener {

    protected HeaderLayoutNew header;
    protected ViewFlipper flipper;
    protected Button nextButton;
    protected BaseLoginStep currentStep;
    /**
     * Subclasses overwrite this in initViews; PasswordStep reads it to choose between reset mode
     * and change mode.
     */
    protected Purpose purpose = Purpose.REGISTER;
    /**
     * One-based position in the wizard; the value -1024 marks a single-page flow that finishes as
     * soon as its step reports done.
     */
    protected int step;

    protected PhoneStep phoneStep;
    protected SmsCodeStep codeStep;
    protected PasswordStep passwordStep;
    protected RegisterInfoStep registerStep;

    protected View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, which the framework requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initViews();
        initListeners();
    }

    protected void initViews() {
        header = (HeaderLayoutNew) findViewById(R.id.reg_header);
        flipper = (ViewFlipper) findViewById(R.id.reg_vf_viewflipper);
        nextButton = (Button) findViewById(R.id.reg_btn_next);
        rootView = findViewById(R.id.rl_register_view);

        // createStep reads step, so it is set before the first call; a subclass must return a
        // non-null step for step 1 or setStepListener fails.
        step = 1;
        currentStep = createStep();
        currentStep.setStepListener(this);
        flipper.setDisplayedChild(0);
    }

    protected void initListeners() {
        findViewById(R.id.reg_btn_next).setOnClickListener(this);
        header.setOnBackClickListener(new HeaderLayoutNew.OnBackClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reg_btn_next:
                // Only the next button is handled; submit starts the step's own work, and the step
                // later calls onStepDone to advance.
                if (currentStep.checkInput()) {
                    currentStep.submit();
                }
                break;
        }
    }

    @Override
    public void onStepDone() {
        if (step == -1024) {
            // 从设置进入修改密码，完成后直接关闭
            finish();
        } else {
            // Incrementing before createStep lets the subclass map the new number to its page;
            // showNext moves exactly one child, so consecutive steps need consecutive flipper
            // children.
            step++;
            currentStep = createStep();
            currentStep.setStepListener(this);
            flipper.setInAnimation(this, R.anim.push_left_in);
            flipper.setOutAnimation(this, R.anim.push_left_out);
            flipper.showNext();
        }

    }

    protected BaseLoginStep createStep() {
        return null;
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    protected void goBack() {
        // Also covers -1024, so a single-page flow closes on back.
        if (step <= 1) {
            finish();
        } else {
            goPrevious();
        }
    }

    protected void goPrevious() {
        step--;
        currentStep = createStep();
        currentStep.setStepListener(this);
        flipper.setInAnimation(this, R.anim.push_right_in);
        flipper.setOutAnimation(this, R.anim.push_right_out);
        flipper.showPrevious();
    }

    public enum Purpose {
        REGISTER, CHANGE_PASSWORD, RESET_PASSWORD, BIND_PHONE
    }

    protected String getPhoneNumber() {
        // Returns an empty string when no phone step exists; PhoneStep.getPhone itself stays null
        // until its checkInput runs.
        return phoneStep != null ? phoneStep.getPhone() : "";
    }

    protected String getVerifyCode() {
        return codeStep != null ? codeStep.getCode() : "";
    }

    public void hideKeyboard() {
        View v = getWindow().peekDecorView();
        // peekDecorView does not create the decor view, so it is null before the window is set up
        // and there is no keyboard to hide.
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) this
                    .getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

}
