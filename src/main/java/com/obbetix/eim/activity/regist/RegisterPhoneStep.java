/*
 * Collects the phone number for the registration flow and requests an SMS code for it. The
 * get-code button is enabled only while the input holds exactly eleven characters. A click runs
 * checkInput, and the isValidPhone test must pass before submit copies the text into phone and
 * calls sendCode. Whether that request succeeds or fails, the dialog is dismissed, the number is
 * handed to the activity with setPhoneNumber and the host advances to the next step; a failure
 * also toasts the server message.
 */
package com.obbetix.eim.activity.regist;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.obbetix.eim.R;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.mzlibs.util.ToastUtil;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.eim.view.MZEditText;
import com.obbetix.mzlibs.view.LoadingDialog;

public class RegisterPhoneStep extends RegisterStep implements TextWatcher, View.OnClickListener {

    private MZEditText phoneInput;
    private Button getCodeButton;
    /**
     * Set by submit and read later by the sendCode callbacks.
     */
    private String phone;

    public RegisterPhoneStep(RegisterBaseActivity activity, View view, boolean isGroup){
        super(activity, view, isGroup);
    }

    @Override
    public void setupViews() {
        getCodeButton = (Button) findChildView(R.id.register_btn_get_code);
        phoneInput = (MZEditText) findChildView(R.id.register_edit_phone);
    }

    @Override
    public void setupListeners() {
        getCodeButton.setOnClickListener(this);
        // Starts disabled until onTextChanged sees eleven characters.
        getCodeButton.setEnabled(false);
        phoneInput.addTextChangedListener(this);
    }

    public boolean checkInput() {
        boolean isValid;
        String phoneStr = phoneInput.getText().toString();
        if (isValidPhone(phoneStr)){
            isValid = true;
        }else {
            ToastUtil.show(context, "请输入正确的手机号码");
            isValid = false;
        }
        return isValid;
    }

    public void submit() {
        phone = phoneInput.getText().toString();
        sendCode();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Length alone decides: ten characters keep the button disabled, and typing an eleventh
        // enables it.
        if (s.length() == 11){
            getCodeButton.setEnabled(true);
        }else {
            getCodeButton.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        if (checkInput()){
            submit();
        }
    }

    private void sendCode(){
        final LoadingDialog loadingDialog = new LoadingDialog(context, null);
        loadingDialog.setMessage("验证码请求中...");
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        ApiRequests.sendSmsCode(context, phone, new MyCallback<String>() {
            @Override
            public void onSuccess(String data) {
                onCodeSent(data);
            }

            @Override
            public void onFailure(int code, String msg) {
                loadingDialog.dismiss();
                // Stored on the activity before onStepCompleted, so the next step can read it
                // through getPhoneNumber.
                activity.setPhoneNumber(phone);
                host.onStepCompleted();
                ToastUtil.show(activity, msg, Toast.LENGTH_SHORT);
            }

            public void onCodeSent(String data){
                loadingDialog.dismiss();
                activity.setPhoneNumber(phone);
                host.onStepCompleted();
            }
        });
    }
}
