/*
 * Reuses RegisterActivity's wizard for two password flows, chosen by the FROM intent extra. From
 * login it runs a three-step reset: phone in flipper child 4, SMS code in child 5, new password in
 * child 6, with the header counting "n/3". From settings it shows only the change-password page in
 * child 7. That page sets step to -1024, so onStepDone and back both finish the activity.
 */
package com.obbetix.eim.activity.login;

public class ResetPasswordActivity extends RegisterActivity {

    public final static String FROM = "from";
    public final static String FROM_LOGIN = "login";
    public final static String FROM_SETTING = "setting";
    private String from;

    @Override
    protected void initViews() {
        super.initViews();
        // The intent must carry FROM: a missing extra makes from null and equals throws; any other
        // value keeps RegisterActivity's info page.
        from = getIntent().getStringExtra(FROM);
        // super.initViews already ran this class's createStep for step 1, so phoneStep normally
        // exists with its listener; this branch swaps the info page RegisterActivity showed for
        // child 4.
        if (from.equals(FROM_LOGIN)) {
            purpose = Purpose.RESET_PASSWORD;
            header.setTitle("");
            if (phoneStep == null) {
                phoneStep = new PhoneStep(this, flipper.getChildAt(4), false);
            }
            currentStep = phoneStep;
            flipper.setDisplayedChild(4);
        } else if (from.equals(FROM_SETTING)) {
            purpose = Purpose.CHANGE_PASSWORD;
            header.setTitle("");
            if (passwordStep == null) {
                passwordStep = new PasswordStep(this, getApplicationContext(), flipper.getChildAt
                        (7), true);
            }
            nextButton.setText("");
            currentStep = passwordStep;
            // 标记为修改密码，完成后直接关闭
            step = -1024;
            // Set explicitly because this step never passes through createStep.
            currentStep.setStepListener(this);
            flipper.setDisplayedChild(7);
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
    }

    @Override
    protected BaseLoginStep createStep() {
        // Steps 1 to 3 map to children 4, 5 and 6, so showNext and showPrevious move between them
        // in order.
        switch (step) {
            case 1:
                if (phoneStep == null) {
                    phoneStep = new PhoneStep(this, flipper.getChildAt(4), false);
                }
                header.setTitle("");
                header.setRightText("1/3");
                nextButton.setText("");
                return phoneStep;
            case 2:
                if (codeStep == null) {
                    codeStep = new SmsCodeStep(this, flipper.getChildAt(5), false);
                }
                header.setTitle("");
                header.setRightText("2/3");
                nextButton.setText("");
                return codeStep;
            // Going back from this step uses RegisterActivity.goPrevious, which asks for
            // confirmation before finishing.
            case 3:
                if (passwordStep == null) {
                    passwordStep = new PasswordStep(this, getApplicationContext(), flipper
                            .getChildAt(6), true);
                    // Assigned only when the step is first built; the login branch of initViews
                    // already set the same purpose.
                    purpose = Purpose.RESET_PASSWORD;
                }
                header.setTitle("");
                header.setRightText("3/3");
                nextButton.setText("");
                return passwordStep;
        }
        return null;
    }

}
