/*
 * Drives the SMS verification-code screen for three stages: registering a new phone account,
 * logging in by SMS, and binding a phone to the signed-in user. setupViews looks up the views, and
 * setupListeners wires the text watcher and clicks, then starts a 60-second countdown that locks
 * the resend button. Typing exactly six characters enables confirm; a confirm click stores the
 * code, and submit dispatches on activity.stage to the matching ApiRequests call. Each success
 * path ends differently: saving the session and advancing the host, opening MainTabActivity, or
 * returning RESULT_OK and finishing the activity.
 */
package com.obbetix.eim.activity.regist;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetix.eim.R;
import com.obbetix.eim.activity.MainTabActivity;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.bean.MZLoginRegisterUser;
import com.obbetix.eim.bean.MZUser;
import com.obbetix.eim.common.UserSession;
import com.obbetix.mzlibs.util.ToastUtil;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.eim.view.MZEditText;
import com.obbetix.mzlibs.view.LoadingDialog;

public class RegisterCodeStep extends RegisterStep implements TextWatcher, View.OnClickListener {

    private MZEditText codeInput;
    private Button confirmButton;
    private Button resendButton;
    /**
     * Created in setupListeners and restarted by both resend callbacks; the inner ResendCountdown
     * writes directly to resendButton.
     */
    private ResendCountdown timer;
    /**
     * Filled by submit from the input, so the stage-specific requests send the text present at
     * click time.
     */
    private String code;

    public RegisterCodeStep(RegisterBaseActivity activity, View view, boolean isGroup) {
        super(activity, view, isGroup);
        // confirmButton must already be assigned by setupViews here; its label is chosen by stage,
        // and REGISTER leaves it unchanged.
        if (activity.stage == RegisterBaseActivity.RegisterStage.SMS_LOGIN){
            confirmButton.setText("");
        }else if (activity.stage == RegisterBaseActivity.RegisterStage.BIND_PHONE){
            confirmButton.setText("");
        }
    }

    @Override
    public void setupViews() {
        String phoneStr = activity.getPhoneNumber();
        phoneStr = phoneStr + "";
        ((TextView)findChildView(R.id.register_tv_phone)).setText(phoneStr);
        codeInput = (MZEditText) findChildView(R.id.register_edit_code);
        confirmButton = (Button) findChildView(R.id.register_btn_confirm_code);
        resendButton = (Button) findChildView(R.id.register_btn_resend_code);
    }

    @Override
    public void setupListeners() {
        codeInput.addTextChangedListener(this);
        resendButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // Both buttons start locked: onTextChanged unlocks confirm, and the countdown's onFinish
        // unlocks resend.
        resendButton.setEnabled(false);
        confirmButton.setEnabled(false);
        // 60 * 1000 = 60000 ms in total with a tick every 1000 ms, so the resend button shows a
        // falling seconds count for one minute.
        timer = new ResendCountdown(60 * 1000, 1000);
        timer.start();
    }

    public boolean checkInput() {
        return true;
    }

    public void submit() {
        code = codeInput.getText().toString();
        // Any stage other than the three listed falls to default and sends nothing.
        switch (activity.stage){
            case SMS_LOGIN:
                loginBySms();
                break;
            case REGISTER:
                register();
                break;
            case BIND_PHONE:
                bindPhone();
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only a length of exactly six enables confirm, so five or seven characters leave it
        // disabled; the characters themselves are not inspected.
        if (s.length() == 6){
            confirmButton.setEnabled(true);
        }else{
            confirmButton.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.register_btn_resend_code:
                resendCode();
                break;
            case R.id.register_btn_confirm_code:
                // checkInput here always returns true, so every confirm click reaches submit.
                if (checkInput()){
                    submit();
                }
                break;
        }
    }

    /**
     * Shows a non-cancelable loading dialog while a new code is requested. Success and failure
     * both close it and restart the countdown, which locks resend for another minute; failure also
     * toasts the server message.
     */
    private void resendCode(){
        String phone = activity.getPhoneNumber();
        final LoadingDialog loadingDialog = new LoadingDialog(context, null);
        loadingDialog.setMessage("验证码请求中...");
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        ApiRequests.sendSmsCode(context, phone, new MyCallback<String>() {
            @Override
            public void onSuccess(String data) {
                onCodeResent(data);
            }

            @Override
            public void onFailure(int code, String msg) {
                loadingDialog.cancel();
                timer.start();
                ToastUtil.show(activity, msg, Toast.LENGTH_SHORT);
            }

            public void onCodeResent(String data) {
                loadingDialog.cancel();
                timer.start();
            }
        });
    }

    private void register(){
        String phone = activity.getPhoneNumber();
        // The entered code is passed in two argument positions of registerByPhone. On success the
        // returned user is saved in UserSession before the host is told the step is done.
        ApiRequests.registerByPhone(context, phone, code, code, new MyCallback<MZLoginRegisterUser>() {
            @Override
            public void onSuccess(MZLoginRegisterUser data) {
                onRegisterSuccess(data);
            }

            public void onRegisterSuccess(MZLoginRegisterUser data){
                UserSession.getInstance(context).saveUser(data);
                host.onStepCompleted();
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.show(activity, "", Toast.LENGTH_SHORT);
            }
        });
    }

    private void loginBySms() {
        String phone = activity.getPhoneNumber();
        // On success the session is saved first, then MainTabActivity is started, then the host is
        // notified; failure only toasts the server message and leaves the screen as it is.
        ApiRequests.loginWithSms(context, phone, code, new MyCallback<MZLoginRegisterUser>() {
            @Override
            public void onSuccess(MZLoginRegisterUser data) {
                onLoginSuccess(data);
            }

            public void onLoginSuccess(MZLoginRegisterUser data) {
                UserSession.getInstance(context).saveUser(data);
                Intent intent = new Intent(context, MainTabActivity.class);
                context.startActivity(intent);
                host.onStepCompleted();

            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.show(activity, msg, Toast.LENGTH_SHORT);
            }
        });
    }


    private void bindPhone() {
        String phone = activity.getPhoneNumber();
        // The user id comes from the stored session, so this stage needs a user saved there
        // earlier.
        String userId = UserSession.getInstance(context).getUserId();
        ApiRequests.bindPhone(userId, phone, code, new MyCallback<MZUser>() {
            @Override
            public void onSuccess(MZUser data) {
                onBindSuccess(data);
            }

            public void onBindSuccess(MZUser data) {
                ToastUtil.show(activity, "绑定手机成功", Toast.LENGTH_SHORT);
                // RESULT_OK is set before finish, so a caller that started this activity for a
                // result receives it.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.show(activity, msg, Toast.LENGTH_SHORT);
            }
        });

    }

    class ResendCountdown extends CountDownTimer {

        public ResendCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Integer division floors the remaining time, so 59999 ms shows "59"; the button is
         * disabled again on each tick.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            resendButton.setEnabled(false);
            String leftSecond = millisUntilFinished/1000+"";
            resendButton.setText(leftSecond);
        }

        /**
         * Runs once the 60 seconds run out and re-enables resend so another code can be requested.
         */
        @Override
        public void onFinish() {
            resendButton.setEnabled(true);
            resendButton.setText("");
        }
    }
}
