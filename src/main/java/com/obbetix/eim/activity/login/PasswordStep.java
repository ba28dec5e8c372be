/*
 * Takes the new password in one of two modes, chosen by the host activity's purpose. In reset mode
 * one field is read and sent, together with the phone and SMS code from earlier steps, to
 * resetPassword; success closes the host. Otherwise old, new and confirm fields are read; after a
 * match check they go to changePassword with the session's user ID, and success calls
 * stepListener.onStepDone. A text watcher enables the next button only while every watched field
 * holds at least six trimmed characters. One loading dialog is shared by both requests.
 */
package com.obbetix.eim.activity.login;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obbetix.eim.R;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.common.UserSession;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.mzlibs.util.ToastUtil;
import com.obbetix.mzlibs.view.LoadingDialog;

/**
 * 输入新密码
 */
public class PasswordStep extends BaseLoginStep implements TextWatcher {

    private EditText passwordEdit;
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private String password;

    private LoadingDialog loadingDialog;

    private Context appContext;

    /**
     * Typed to RegisterActivity, so only RegisterActivity or a subclass such as
     * ResetPasswordActivity can host this step.
     */
    public PasswordStep(RegisterActivity activity, Context context, View view, boolean isNewFlow) {
        super(activity, view, isNewFlow);
        appContext = context;
    }

    @Override
    public void initViews() {
        // Next stays disabled until afterTextChanged sees enough characters.
        activity.nextButton.setEnabled(false);
        passwordEdit = (EditText) findView(R.id.reg_et_password);
        oldPasswordEdit = (EditText) findView(R.id.change_et_old_password);
        newPasswordEdit = (EditText) findView(R.id.change_et_new_password1);
        confirmPasswordEdit = (EditText) findView(R.id.change_et_new_password2);
    }

    @Override
    public void bindListeners() {
        // isResetMode reads the host's purpose at call time, and only the fields of that mode get
        // the watcher.
        if (isResetMode()) {
            passwordEdit.addTextChangedListener(this);
        } else {
            oldPasswordEdit.addTextChangedListener(this);
            newPasswordEdit.addTextChangedListener(this);
            confirmPasswordEdit.addTextChangedListener(this);
        }
    }

    @Override
    public boolean checkInput() {
        // Only reset mode captures the password here; the result is always true, so gating comes
        // from the length check on the button and from submit.
        if (isResetMode()) {
            password = passwordEdit.getText().toString();
        }
        return true;
    }

    @Override
    public void submit() {
        if (isResetMode()) {
            resetPassword();
        } else {
            // A mismatch between new and confirm shows a toast and sends nothing.
            if (isConfirmMatched()) {
                changePassword();
            } else {
                Toast.makeText(activity, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void changePassword() {
        showLoading();
        String userId = UserSession.getInstance(getContext()).getUserId();
        String oldPassword = oldPasswordEdit.getText().toString().trim();
        String newPassword = newPasswordEdit.getText().toString().trim();
        ApiRequests.changePassword(getContext(), userId, oldPassword, newPassword, new MyCallback<String>() {
            @Override
            public void onSuccess(String s) {
                loadingDialog.cancel();
                // In the settings flow the host's step is -1024, so onStepDone finishes the
                // activity.
                stepListener.onStepDone();
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                loadingDialog.cancel();
                // Status 400 is reported as a wrong current password; any other failure shows the
                // generic message.
                if (statusCode == 400) {
                    ToastUtil.show(activity, "当前密码错误", Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.show(activity, "", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    private void resetPassword() {
        showLoading();
        // Phone and code come from the earlier steps through the host; the password is sent as
        // typed, while the length check trims it.
        String phone = activity.getPhoneNumber();
        String code = activity.getVerifyCode();
        ApiRequests.resetPassword(getContext(), phone, code, password, new MyCallback<String>() {
            @Override
            public void onSuccess(String s) {
                loadingDialog.cancel();
                // Reset success closes the host directly instead of calling onStepDone.
                activity.finish();
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                loadingDialog.cancel();
                ToastUtil.show(activity, "", Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Branches on whether passwordEdit is non-null rather than on purpose. Each field needs at
        // least six characters after trimming: "abc12 " trims to five and disables next, while
        // "abc123" enables it.
        if (passwordEdit != null) {
            if (isLengthValid(passwordEdit)) {
                activity.nextButton.setEnabled(true);
            } else {
                activity.nextButton.setEnabled(false);
            }
        } else {
            if (isLengthValid(oldPasswordEdit) && isLengthValid(newPasswordEdit) &&
                    isLengthValid(confirmPasswordEdit)) {
                activity.nextButton.setEnabled(true);
            } else {
                activity.nextButton.setEnabled(false);
            }
        }
    }

    private boolean isResetMode() {
        return activity.purpose == BaseLoginActivity.Purpose.RESET_PASSWORD;
    }

    private boolean isConfirmMatched() {
        String password1 = newPasswordEdit.getText().toString().trim();
        String password2 = confirmPasswordEdit.getText().toString().trim();
        return password2.equals(password1);
    }

    private void showLoading() {
        // Created on first use and reused; it is not cancelable, so the user cannot dismiss it
        // while a request runs.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext(), null);
        }
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage("").show();
    }

    private boolean isLengthValid(EditText editText) {
        return editText.getText().toString().trim().length() >= 6;
    }
}
