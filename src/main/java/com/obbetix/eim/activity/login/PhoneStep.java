/*
 * Reads the phone number for the first step of a wizard and requests an SMS verification code for
 * it. The next button is enabled only while the field holds exactly 11 characters. On submit the
 * stored number is checked with StringUtil.isValidPhone, and only a valid number is sent to the
 * server behind a loading dialog. A successful request calls stepListener.onStepDone so the host
 * moves on. The number stays available through getPhone for later steps.
 */
package com.obbetix.eim.activity.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obbetix.eim.R;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.mzlibs.util.ToastUtil;
import com.obbetix.mzlibs.util.StringUtil;
import com.obbetix.mzlibs.view.LoadingDialog;

/**
 * 输入手机号码
 */

public class PhoneStep extends BaseLoginStep implements TextWatcher {

    protected EditText phoneEdit;
    private String phone;
    private boolean first = true;

    public PhoneStep(BaseLoginActivity activity, View view, Boolean isNewFlow) {
        super(activity, view, isNewFlow);
    }

    @Override
    public void initViews() {
        phoneEdit = (EditText) findView(R.id.reg_et_phone);
        // Next stays disabled until onTextChanged sees 11 characters.
        activity.nextButton.setEnabled(false);
    }

    @Override
    public void bindListeners() {
        phoneEdit.addTextChangedListener(this);
    }

    @Override
    public boolean checkInput() {
        // Stores the raw text and always returns true; the format check happens in sendVerifyCode.
        phone = phoneEdit.getText().toString();
        return true;
    }

    @Override
    public void submit() {
        sendVerifyCode();
    }

    private void sendVerifyCode() {
        if (!StringUtil.isValidPhone(phone)) {
            Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
        } else {
            // A fresh dialog per request, held final so the callback can reach it; both outcomes
            // dismiss it before acting.
            final LoadingDialog loadingDialog = new LoadingDialog(getContext(), null);
            loadingDialog.setMessage("验证码请求中...");
            loadingDialog.setCancelable(false);
            loadingDialog.show();
            ApiRequests.sendSmsCode(getContext(), phone, new MyCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    loadingDialog.dismiss();
                    // The host advances only after the server accepts the request, so the code
                    // page never opens without a sent code.
                    stepListener.onStepDone();
                }

                @Override
                public void onFailure(int statusCode, String msg) {
                    loadingDialog.dismiss();
                    // The server's message is shown as is, and the user stays on this page.
                    ToastUtil.show(activity, msg, Toast.LENGTH_SHORT);
                }
            });

        }
    }

    public String getPhone() {
        return phone;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Counts raw characters, spaces included: "138 1234 567" has 12 and keeps next disabled.
        if (s.length() == 11) {
            activity.nextButton.setEnabled(true);
        } else {
            activity.nextButton.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}
