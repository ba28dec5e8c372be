/*
 * Runs registration as a single basic-info page, flipper child 3, backed by one cached
 * RegisterInfoStep. createStep returns that step for every step number and resets the header and
 * keyboard. goPrevious asks for confirmation before abandoning at step 3 and otherwise steps back
 * without animation. Each resume slides the root view in.
 */
package com.obbetix.eim.activity.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.obbetix.eim.R;
import com.obbetix.eim.view.dialog.GenericDialog;

public class RegisterActivity extends BaseLoginActivity {

    @Override
    protected void initViews() {
        // super.initViews calls this class's createStep, which already builds registerStep and
        // gives it the listener; the null check then finds it set.
        super.initViews();

        purpose = Purpose.REGISTER;
        if (registerStep == null) {
            registerStep = new RegisterInfoStep(this, getApplicationContext(),
                    flipper.getChildAt(3), true);
        }
        currentStep = registerStep;
        // step stays 1, so back goes through goBack straight to finish, and goPrevious is not
        // reached from here.
        flipper.setDisplayedChild(3);
    }

    @Override
    protected BaseLoginStep createStep() {
        // Every step number maps to the same info step.
        if (registerStep == null) {
            registerStep = new RegisterInfoStep(this, getApplicationContext(),
                    flipper.getChildAt(3), true);
        }
        header.setTitle("填写基本资料");

        nextButton.setText("");
        hideKeyboard();

        return registerStep;
    }

    @Override
    protected void goPrevious() {
        // At step 3, leaving needs confirmation: the left button finishes the activity, and the
        // right one keeps the current page.
        if (step == 3) {
            Dialog dialog = showConfirmDialog("", "确认要放弃注册吗?", "",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }, "", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // nothing
                        }
                    });
            dialog.show();
            return;
        }
        // Unlike the base version, no slide animations are set before showPrevious.
        step--;
        currentStep = createStep();
        currentStep.setStepListener(this);
        flipper.showPrevious();

    }

    public Dialog showConfirmDialog(String caption, String text, String leftLabel,
                                    DialogInterface.OnClickListener onLeftClick, String rightLabel,
                                    DialogInterface.OnClickListener onRightClick) {
        // Configures both buttons and shows the dialog before handing it back to the caller.
        Dialog dialog = new GenericDialog(this);
        ((GenericDialog) dialog).configure(caption, text, leftLabel, onLeftClick, rightLabel,
                onRightClick);
        dialog.show();
        return dialog;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Plays on every resume; the listener takes no action when the animation ends.
        Animation inAnimation = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
        rootView.startAnimation(inAnimation);
        inAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
