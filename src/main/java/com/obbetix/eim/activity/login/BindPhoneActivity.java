/*
 * Runs a two-step phone binding flow: a phone entry page in flipper child 0, then an SMS code page
 * in child 1, with the header counting "1/2" and "2/2". Step objects are built lazily in
 * createStep and reused when the user returns to a step. Back from the header or the back key
 * plays a slide-out animation on the root view and finishes when it ends. Each resume slides the
 * root view in, then focuses the phone field and opens the keyboard.
 */
package com.obbetix.eim.activity.login;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.obbetix.eim.R;
import com.obbetix.mzlibs.view.HeaderLayoutNew;

public class BindPhoneActivity extends BaseLoginActivity {

    @Override
    protected void initViews() {
        super.initViews();
        // Set after super.initViews, so the first createStep call ran while purpose still had its
        // default value.
        purpose = Purpose.BIND_PHONE;
        header.setTitle("");
        header.setRightText("1/2");

        flipper.setDisplayedChild(0);

        header.setOnBackClickListener(new HeaderLayoutNew.OnBackClickListener() {
            @Override
            public void onClick(View view) {
                exitWithAnimation();
            }
        });
    }

    @Override
    protected void initListeners() {
        super.initListeners();
    }

    @Override
    protected BaseLoginStep createStep() {
        // Only steps 1 and 2 have pages here; any other step number returns null.
        switch (step) {
            case 1:
                if (phoneStep == null) {
                    // Built once and reused, so going back to step 1 returns the same object and
                    // its stored phone.
                    phoneStep = new PhoneStep(this, flipper.getChildAt(0), false);
                }
                header.setTitle("");
                header.setRightText("1/2");
                nextButton.setText("");
                return phoneStep;
            case 2:
                if (codeStep == null) {
                    codeStep = new SmsCodeStep(this, flipper.getChildAt(1), true);
                }
                header.setTitle("");
                header.setRightText("2/2");
                nextButton.setText("");
                return codeStep;
        }
        return null;
    }

    protected void exitWithAnimation() {
        // The activity finishes only when the slide-out ends, so the animation is fully visible
        // first.
        Animation outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_right_out);
        rootView.startAnimation(outAnimation);
        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first; phoneStep is non-null here because initViews
        // built it through createStep for step 1.
        Animation inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_left_in);
        rootView.startAnimation(inAnimation);
        inAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                focusAndShowKeyboard(phoneStep.phoneEdit);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning false for every key leaves the event unconsumed; back only triggers the
            // animated exit.
            exitWithAnimation();
        }
        return false;
    }

    private Context getContext() {
        return this;
    }

    private void focusAndShowKeyboard(EditText editText) {
        // The focusable flags are set first so requestFocus can take effect; showSoftInput with
        // flag 0 asks the input method to open for this field.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }
}
