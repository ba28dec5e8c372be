/*
 * Wizard step where the user types the SMS code sent to the activity's phone number. A Handler
 * counts down once per second from 60 and keeps the resend button disabled meanwhile. Clicking the
 * button requests a new code and restarts the countdown. The next button is enabled only while the
 * field holds exactly six characters. submit() uses the code captured by checkInput() and, by the
 * activity's purpose, registers, binds the phone, logs in, or just reports the step done.
 */
package com.obbetix.eim.activity.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetix.eim.R;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.bean.MZLoginRegisterUser;
import com.obbetix.eim.bean.MZUser;
import com.obbetix.eim.common.UserSession;
import com.obbetix.mzlibs.util.ToastUtil;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.mzlibs.view.LoadingDialog;

/**************************
 *
 * 步骤: 输入短信验证码
 */

public class SmsCodeStep extends BaseLoginStep implements TextWatcher,View.OnClickListener{
    protected EditText codeEdit;//验证码
    private Button sendCodeButton;//发送验证码的按钮
    private boolean enabled = true;
    private int countdown = 60; //重发计时
    private String smsCode;

    public SmsCodeStep(BaseLoginActivity activity, View rootView, boolean isNewFlow) {
        // The base constructor calls initViews() and bindListeners() from here. sendCodeButton and
        // codeEdit have no initializers, so they keep what initViews() set. countdown and handler
        // are assigned after super() returns, which is why the first tick is only posted once
        // super() has finished.
        super(activity, rootView, isNewFlow);
        //开始计时
        handler.sendEmptyMessage(0);
    }

    @Override
    public void initViews() {
        // Starts disabled; onTextChanged turns it on once six characters are entered.
        activity.nextButton.setEnabled(false);
        sendCodeButton = (Button) findView(R.id.reg_btn_send_smscode);
        codeEdit = (EditText) findView(R.id.reg_et_code);
        TextView phoneText=(TextView)findView(R.id.reg_tv_phone);
        // The country prefix is fixed, whatever number the activity holds.
        phoneText.setText(String.format("+86 %s", activity.getPhoneNumber()));
    }

    @Override
    public void bindListeners() {
        sendCodeButton.setOnClickListener(this);
        codeEdit.addTextChangedListener(this);
    }

    @Override
    public boolean checkInput() {
        // smsCode holds the typed SMS code; every submit path reads it, so checkInput() must run
        // before submit(). It never rejects input.
        smsCode = codeEdit.getText().toString();
        return true;
    }

    /*************
     * 发送验证码
     */
    private void sendSmsCode() {
        String phone = activity.getPhoneNumber();
        // Not cancelable, so it stays up until one of the callbacks below closes it.
        final LoadingDialog loadingDialog = new LoadingDialog(getContext(), null);
        loadingDialog.setLoadingText("验证码请求中...");
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        ApiRequests.sendSmsCode(getContext(), phone, new MyCallback<String>() {
            @Override
            public void onSuccess(String data) {
                onCodeSent(data);
            }

            @Override
            public void onFailure(int code, String errMsg) {
                loadingDialog.cancel();
                ToastUtil.show(activity, errMsg, Toast.LENGTH_SHORT);
            }

            public void onCodeSent(String result) {
                loadingDialog.cancel();
                // The handler decrements before it displays, so after this reset the button first
                // reads 59.
                countdown = 60; //重置计时
                handler.sendEmptyMessage(0); //开始计时
            }
        });
    }


    //根据当前用途：注册、绑定手机、重置密码或登录
    @Override
    public void submit() {
        // RESET_PASSWORD sends no request from this step and only advances the wizard. Any purpose
        // not listed, including null, falls through to SMS login.
        if (activity.purpose == BaseLoginActivity.Purpose.REGISTER) {
            register();
        } else if (activity.purpose == BaseLoginActivity.Purpose.BIND_PHONE) {
            bindPhoneNumber();
        } else if (activity.purpose == BaseLoginActivity.Purpose.RESET_PASSWORD) {
            stepListener.onStepDone();
        } else {
            login();
        }
    }

    private void register() {
        String phone = activity.getPhoneNumber();
        ApiRequests.registerByPhone(getContext(), phone, smsCode,  smsCode,new MyCallback<MZLoginRegisterUser>() {

            @Override
            public void onSuccess(MZLoginRegisterUser data) {
                onRegistered(data);
            }

            public void onRegistered(MZLoginRegisterUser data) {
                //保存用户信息
                UserSession.getInstance(getContext()).saveUser(data);
                // The user is saved before the listener fires, so the next step can already read
                // it from UserSession.
                stepListener.onStepDone();
            }

            @Override
            public void onFailure(int code, String errMsg) {
                // The server's errMsg is ignored and a fixed message is shown for any failure.
                ToastUtil.show(activity, "验证码错误", Toast.LENGTH_SHORT);
            }
        });
    }

    private void login() {
        String phone = activity.getPhoneNumber();
        ApiRequests.loginWithSms(getContext(), phone, smsCode, new MyCallback<MZLoginRegisterUser>() {
            @Override
            public void onSuccess(MZLoginRegisterUser data) {
                onLoginSuccess(data);
            }

            public void onLoginSuccess(MZLoginRegisterUser data) {
                UserSession.getInstance(getContext()).saveUser(data);
                stepListener.onStepDone();
            }

            @Override
            public void onFailure(int code, String errMsg) {
                ToastUtil.show(activity, "对不起，登录失败", Toast.LENGTH_SHORT);
            }
        });
    }

    private void bindPhoneNumber() {
        String phone = activity.getPhoneNumber();
        // Uses the user id already in the session. On success the activity finishes with RESULT_OK
        // instead of notifying the step listener.
        ApiRequests.bindPhone(UserSession.getInstance(getContext()).getUserId(), phone, smsCode, new MyCallback<MZUser>() {
            @Override
            public void onSuccess(MZUser data) {
                onBindSuccess(data);
            }

            public void onBindSuccess(MZUser data) {
                ToastUtil.show(activity, "绑定手机成功", Toast.LENGTH_SHORT);
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }

            @Override
            public void onFailure(int code, String errMsg) {
                ToastUtil.show(activity, errMsg, Toast.LENGTH_SHORT);
            }
        });
    }


    /**
     * Returns the value from the last checkInput() call, or null if checkInput() has not run yet.
     */
    public String getCode() {
        return smsCode;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    //输入6位验证码后，下一步按钮才可以使用
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Counts characters of any kind. For example, 5 or 7 characters disable the button and
        // exactly 6 enable it.
        if (s.toString().length() == 6) {
            activity.nextButton.setEnabled(true);
        } else {
            activity.nextButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the resend button is handled; other ids are ignored.
        switch (v.getId()) {
            case R.id.reg_btn_send_smscode:
                sendSmsCode();
                break;
        }
    }


    //定时器
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        // A Handler built with no arguments uses the looper of the thread that creates this step,
        // so each tick runs on that thread and can update the button.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each tick decrements and reposts itself after 1000 ms. Trace: 60 becomes 59 showing
            // "重发(59)", down to 1 becoming 0 showing "重发(0)". The next tick finds 0, resets to 60
            // and re-enables the button without posting again, so the chain stops.
            if (countdown >= 1) {
                countdown--;
                sendCodeButton.setEnabled(false);
                sendCodeButton.setText(String.format("重发(%d)", countdown));
                //1秒后再发一次
                handler.sendEmptyMessageDelayed(0, 1000);
            } else {
                countdown = 60; //重置
                sendCodeButton.setEnabled(true);
                sendCodeButton.setText("重新发送");
            }
        }
    };
}
