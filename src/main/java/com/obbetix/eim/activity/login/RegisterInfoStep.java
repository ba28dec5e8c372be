/*
 * Collects a gender and an age group through eight buttons, four for each gender. A click
 * recolours the buttons and records gender and birthday. checkInput blocks submit until both are
 * set. With isNewFlow, submit registers quickly and logs in with the returned name. It then saves
 * that user to UserSession, uploads the profile and finishes the host on success. Without
 * isNewFlow it only calls onStepDone.
 */
package com.obbetix.eim.activity.login;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.obbetix.eim.R;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.bean.MZLoginRegisterUser;
import com.obbetix.eim.bean.MZUserBaseInfo;
import com.obbetix.eim.common.UserSession;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.mzlibs.util.ToastUtil;
import com.obbetix.mzlibs.util.StringUtil;
import com.obbetix.mzlibs.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改基本资料
 */

public class RegisterInfoStep extends BaseLoginStep implements View.OnClickListener {

    private String gender;
    private String birthday;

    /**
     * Filled male first, then female; updateAgeColors relies on that split at the halfway index.
     */
    private List<Button> ageButtons;
    private LoadingDialog loadingDialog;

    public RegisterInfoStep(RegisterActivity activity, Context context, View view, Boolean isNewFlow) {
        super(activity, view, isNewFlow);
    }

    @Override
    public void initViews() {
        ageButtons = new ArrayList<>();
        Button reg_male_age_00 = (Button) findView(R.id.reg_male_age_00);
        ageButtons.add(reg_male_age_00);
        Button reg_male_age_90 = (Button) findView(R.id.reg_male_age_90);
        ageButtons.add(reg_male_age_90);
        Button reg_male_age_80 = (Button) findView(R.id.reg_male_age_80);
        ageButtons.add(reg_male_age_80);
        Button reg_male_age_70 = (Button) findView(R.id.reg_male_age_70);
        ageButtons.add(reg_male_age_70);
        Button reg_female_age_00 = (Button) findView(R.id.reg_female_age_00);
        ageButtons.add(reg_female_age_00);
        Button reg_female_age_90 = (Button) findView(R.id.reg_female_age_90);
        ageButtons.add(reg_female_age_90);
        Button reg_female_age_80 = (Button) findView(R.id.reg_female_age_80);
        ageButtons.add(reg_female_age_80);
        Button reg_female_age_70 = (Button) findView(R.id.reg_female_age_70);
        ageButtons.add(reg_female_age_70);
    }

    @Override
    public void bindListeners() {
        for (int i = 0; i < ageButtons.size(); i++) {
            ageButtons.get(i).setOnClickListener(this);
        }
    }

    @Override
    public boolean checkInput() {
        boolean result = false;
        // Passes only when StringUtil.isEmpty is false for both gender and birthday, which only
        // selectAgeGroup assigns.
        if (StringUtil.isEmpty(gender) || StringUtil.isEmpty(birthday)) {
            ToastUtil.show(activity, "", Toast.LENGTH_SHORT);
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public void submit() {
        if (isNewFlow) {
            registerAccount();
        } else {
            stepListener.onStepDone();
        }
    }

    private void registerAccount() {
        ApiRequests.registerQuick(getContext(), "", new MyCallback<MZLoginRegisterUser>() {
            @Override
            public void onSuccess(MZLoginRegisterUser user) {
                // The returned name is passed as both the login name and the password.
                updateUserInfo(user.getName(), user.getName());
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                // Registration failure shows only this toast; no loading dialog has been opened at
                // this point.
                ToastUtil.show(getContext(), "亲,网络不给力哦~", Toast.LENGTH_SHORT);
            }
        });
    }

    private void updateUserInfo(String name, String password) {
        // The dialog opens here and stays up through login and the profile update; saveProfile's
        // callbacks or a login failure close it.
        loadingDialog = new LoadingDialog(getContext(), null);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage("正在更新信息...").show();

        ApiRequests.loginWithPassword(getContext(), name, password, new MyCallback<MZLoginRegisterUser>() {
            @Override
            public void onSuccess(MZLoginRegisterUser user) {
                // The user is saved before saveProfile runs, so UserSession can supply the user ID
                // that saveProfile reads.
                UserSession.getInstance(getContext()).saveUser(user);
                saveProfile();
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                loadingDialog.cancel();
                ToastUtil.show(activity, "", Toast.LENGTH_SHORT);
            }
        });
    }

    private void saveProfile() {
        // The nickname depends only on whether gender equals "male".
        final String name = StringUtil.isEqual(gender, "male") ? "" : "";
        String userId = UserSession.getInstance(getContext()).getUserId();
        // Empty string when the host never built a phone step, as in RegisterActivity's own flow.
        String phone = activity.getPhoneNumber();
        MZUserBaseInfo info = new MZUserBaseInfo();
        info.setNickname(name);
        info.setGender(gender);
        info.setBirthday(birthday);
        info.setAddress("");
        info.setPhone(phone);
        ApiRequests.updateUserInfo(getContext(), userId, info, new MyCallback<String>() {
            @Override
            public void onSuccess(String s) {
                loadingDialog.dismiss();
                // Registration ends here by closing the host; onStepDone is not called on this
                // path.
                activity.finish();
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                loadingDialog.dismiss();
                ToastUtil.show(activity, "", Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void onClick(View v) {
        updateAgeColors(v.getId());
        selectAgeGroup(v.getId());
    }

    private void updateAgeColors(int id) {
        // green: reg_male_age_xx
        for (int i = 0; i < ageButtons.size() / 2; i++) {
            ageButtons.get(i).setTextColor(activity.getResources().getColor(R.color.md_green_300));
        }
        // yellow: reg_female_age_xx
        for (int i = ageButtons.size() / 2; i < ageButtons.size(); i++) {
            ageButtons.get(i).setTextColor(activity.getResources().getColor(R.color.md_yellow_a700));
        }
        Button button = (Button) findView(id);
        button.setTextColor(activity.getResources().getColor(R.color.red));
    }

    private void selectAgeGroup(int id) {
        // Each case sets the gender matching its button; an id outside the eight leaves both
        // fields unchanged.
        switch (id) {
            case R.id.reg_male_age_00:
                gender = "male";
                birthday = "";
                break;
            case R.id.reg_male_age_90:
                gender = "male";
                birthday = "";
                break;
            case R.id.reg_male_age_80:
                gender = "male";
                birthday = "";
                break;
            case R.id.reg_male_age_70:
                gender = "male";
                birthday = "";
                break;
            case R.id.reg_female_age_00:
                gender = "female";
                birthday = "";
                break;
            case R.id.reg_female_age_90:
                gender = "female";
                birthday = "";
                break;
            case R.id.reg_female_age_80:
                gender = "female";
                birthday = "";
                break;
            case R.id.reg_female_age_70:
                gender = "female";
                birthday = "";
                break;

        }
    }

}
