/*
 * Resets a password using a phone number, an SMS code and a repeated new password. Four text
 * watchers record a length check per field in fieldValid, and every edit re-derives whether the
 * resend and confirm buttons are enabled. Requesting a code starts a 60-second countdown stored in
 * timer, and resend stays disabled while timer is non-null until onFinish clears it. Confirm first
 * compares the two password fields, then posts the reset and closes the screen on success.
 */
package com.obbetix.eim.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obbetix.eim.R;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.mzlibs.util.StringUtil;
import com.obbetix.mzlibs.util.ToastUtil;
import com.obbetix.mzlibs.view.HeaderLayoutNew;
import com.obbetix.mzlibs.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class ForgetPassWordActivity extends BaseActivity implements View.OnClickListener {

    private HeaderLayoutNew header;
    private Button resendButton;
    private EditText phoneEdit;
    private EditText smsCodeEdit;
    private EditText passwordEdit;
    private EditText repeatPasswordEdit;
    private Button confirmButton;
    /**
     * One flag per input, indexed 0 for phone, 1 for SMS code, 2 for password and 3 for the
     * repeated password. Each watcher writes only its own index.
     */
    private List<Boolean> fieldValid;
    /**
     * Non-null while a countdown is running; updateResendButton reads this to keep resend locked.
     */
    private SmsCountDownTimer timer;
    private String phoneNumber;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_forget_password);

        initViews();
        initListeners();

        // Four false entries, one per watched field, matching the disabled state both buttons are
        // given in initListeners.
        fieldValid = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            fieldValid.add(false);
        }
    }

    private void initViews() {
        header = (HeaderLayoutNew) findViewById(R.id.forget_password_header);
        resendButton = (Button) findViewById(R.id.forget_password_btn_resend_code);
        phoneEdit = (EditText) findViewById(R.id.forget_password_edit_phone);
        smsCodeEdit = (EditText) findViewById(R.id.forget_password_edit_sms_code);
        passwordEdit = (EditText) findViewById(R.id.forget_password_edit_password);
        repeatPasswordEdit = (EditText) findViewById(R.id.forget_password_edit_password_repeat);
        confirmButton = (Button) findViewById(R.id.forget_password_btn_confirm);
    }

    private void initListeners() {
        confirmButton.setEnabled(false);
        resendButton.setEnabled(false);

        resendButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        phoneEdit.addTextChangedListener(new FieldTextWatcher(0));
        smsCodeEdit.addTextChangedListener(new FieldTextWatcher(1));
        passwordEdit.addTextChangedListener(new FieldTextWatcher(2));
        repeatPasswordEdit.addTextChangedListener(new FieldTextWatcher(3));

        header.setOnBackClickListener(new HeaderLayoutNew.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.forget_password_btn_resend_code:
                // Disabled immediately so that a second tap cannot fire another request before the
                // countdown takes over.
                resendButton.setEnabled(false);
                requestSmsCode();
                break;
            case R.id.forget_password_btn_confirm:
                // Compares trimmed text, which is the same value submitReset sends.
                if (passwordsMatch()) {
                    submitReset();
                } else {
                    ToastUtil.show(getContext(), "两次新密码不一致,请重新输入");
                }
                break;
        }
    }

    private boolean passwordsMatch() {
        return StringUtil.isEqual(passwordEdit.getText().toString().trim(),
                repeatPasswordEdit.getText().toString().trim());
    }

    /**
     * The countdown starts alongside the request, and onFailure does not stop it. Resend therefore
     * stays locked for the full minute whether or not the code was sent.
     */
    private void requestSmsCode() {
        phoneNumber = phoneEdit.getText().toString().trim();
        final LoadingDialog loadingDialog = new LoadingDialog(getContext(), null);
        loadingDialog.setLoadingText("验证码请求中...");
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        // Runs for 60000 ms with a tick every 1000 ms; each tick rewrites the resend label.
        timer = new SmsCountDownTimer(60000L, 1000L);
        timer.start();

        ApiRequests.sendSmsCode(getContext(), phoneNumber, new MyCallback<String>() {
            @Override
            public void onSuccess(String userJson) {
                handleSuccess(userJson);
            }

            @Override
            public void onFailure(int errCode, String msg) {
                loadingDialog.dismiss();
                ToastUtil.show(getContext(), msg, Toast.LENGTH_SHORT);
            }

            public void handleSuccess(String result) {
                loadingDialog.dismiss();
            }
        });
    }

    private void submitReset() {
        phoneNumber = phoneEdit.getText().toString().trim();
        String smsCode = smsCodeEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        final LoadingDialog loadingDialog = new LoadingDialog(getContext(), null);
        loadingDialog.setLoadingText("");
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        ApiRequests.resetPassword(getContext(), phoneNumber, smsCode, password, new MyCallback<String>() {
            @Override
            public void onSuccess(String userJson) {
                handleSuccess(userJson);
            }

            @Override
            public void onFailure(int errCode, String msg) {
                loadingDialog.dismiss();
                String errorMessage = "";
                // The error text is chosen by searching the message for code substrings. Any other
                // message keeps the initial value of errorMessage.
                if (msg.contains("2013")) {
                    errorMessage = "";
                } else if (msg.contains("2506")) {
                    errorMessage = "未找到该手机号，请确定是否有误！";
                }
                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
            }

            public void handleSuccess(String result) {
                loadingDialog.dismiss();
                Toast.makeText(getContext(), "操作已成功！", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    private void refreshButtonStates() {
        updateResendButton();
        updateConfirmButton();
    }

    private void updateResendButton() {
        // Resend is allowed only when the phone field passes its length check and no countdown is
        // running.
        resendButton.setEnabled(fieldValid.get(0) && timer == null);
    }

    private void updateConfirmButton() {
        // Confirm needs every one of the four flags to be true.
        boolean allValid = !fieldValid.contains(false);
        confirmButton.setEnabled(allValid);
    }

    /**
     * Marks its field valid when the trimmed text has at least maxLength characters. The limit is
     * 11 for the phone field at index 0 and 6 for the others, so a 5-character password keeps
     * confirm disabled.
     */
    class FieldTextWatcher implements TextWatcher {
        private int maxLength = 6;
        private boolean valid = false;
        private int fieldIndex;

        public FieldTextWatcher(int index) {
            fieldIndex = index;
            if (fieldIndex == 0) {
                maxLength = 11;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            valid = s.toString().trim().length() >= maxLength;
            fieldValid.set(fieldIndex, valid);
            // Both buttons are re-evaluated on every edit, because the phone flag affects resend
            // and all four flags affect confirm.
            refreshButtonStates();
        }
    }

    class SmsCountDownTimer extends CountDownTimer {

        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows the remaining time in whole seconds; for example, 42999 ms remaining displays
            // 42.
            String formattedTime = "" + millisUntilFinished / 1000 + "";
            resendButton.setText(formattedTime);
        }

        @Override
        public void onFinish() {
            // Clearing timer lets updateResendButton allow resend again. The button is enabled
            // here without checking the phone flag, and the next edit re-applies that check.
            timer = null;
            resendButton.setEnabled(true);
            resendButton.setText("获取验证码");
        }
    }
}
