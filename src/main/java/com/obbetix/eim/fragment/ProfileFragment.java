/*
 * Shows the signed-in user's profile and third-party bindings and sends single-field edits to the
 * server. refreshUser starts two independent requests: one fills user and redraws the fields, the
 * other fills thirdAuthList and rebuilds the binding rows. Each edit method builds an
 * MZUserBaseInfo holding only the changed value and passes it to updateUser, whose success calls
 * refreshUser again, so the screen reloads from the server rather than trusting local state. The
 * view fields exist only after onCreateView, so the public methods must not be called before it.
 */
package com.obbetix.eim.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetix.eim.R;
import com.obbetix.eim.activity.EditSignActivity;
import com.obbetix.eim.activity.login.BindPhoneActivity;
import com.obbetix.eim.activity.login.ResetPasswordActivity;
import com.obbetix.eim.activity.login.ThirdPartyLoginActivity;
import com.obbetix.eim.activity.regist.RegisterBaseActivity;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.bean.MZThirdAuthData;
import com.obbetix.eim.bean.MZUploadResult;
import com.obbetix.eim.bean.MZUser;
import com.obbetix.eim.bean.MZUserBaseInfo;
import com.obbetix.eim.bean.ThirdPartLoginType;
import com.obbetix.eim.common.UserSession;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.eim.manager.ImageLoader;
import com.obbetix.eim.manager.MqttManager;
import com.obbetix.eim.manager.OssUploader;
import com.obbetix.eim.view.ObservableScrollView.ObservableScrollView;
import com.obbetix.mzlibs.base.BaseFragment;
import com.obbetix.mzlibs.util.DensityUtil;
import com.obbetix.mzlibs.util.StringUtil;
import com.obbetix.mzlibs.util.ToastUtil;
import com.obbetix.mzlibs.view.CircleImageView;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import util.log.Logger;

/**
 * 个人资料编辑：头像、昵称、性别、生日、地区、签名、手机号、密码、第三方账号绑定、退出登录。
 * 点击由宿主 MineDetailInfoActivity 分发到这里。
 */
public class ProfileFragment extends BaseFragment {
    private ObservableScrollView scrollView;
    private Toolbar toolbar;
    private CircleImageView avatarView;
    private EditText nicknameEdit;
    private TextView genderText, birthdayText, addressText, descText, phoneText;
    private LinearLayout thirdLayout;

    /**
     * Null until the first profile response; refreshViews and editDesc check for that, while
     * chooseBirthday relies on its catch.
     */
    private MZUser user;
    /**
     * Starts empty so showThirdBindings can draw every platform as unbound before the accounts
     * request returns; it must stay non-null because addThirdBinding loops over it.
     */
    private List<MZThirdAuthData> thirdAuthList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        bindViews();
        return rootView;
    }

    private void bindViews() {
        scrollView = findView(R.id.mine_detail_info_scroll_view);
        toolbar = findView(R.id.mine_detail_info_toolbar);
        avatarView = findView(R.id.mine_detail_info_camera);
        nicknameEdit = findView(R.id.mine_detail_info_nick_name_et);
        genderText = findView(R.id.mine_detail_info_gender_tv);
        birthdayText = findView(R.id.mine_detail_info_birthday_tv);
        addressText = findView(R.id.mine_detail_info_address_tv);
        descText = findView(R.id.mine_detail_info_desc_tv);
        phoneText = findView(R.id.mine_detail_info_phone_tv);
        thirdLayout = findView(R.id.mine_detail_info_third_ll);

        toolbar.setTitle("个人资料");
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow finishes the host activity rather than popping the fragment.
                getActivity().finish();
            }
        });
    }

    /**
     * Exposed to the host; each of these getters returns null before onCreateView.
     */
    public ObservableScrollView getScrollView() {
        return scrollView;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public EditText getNicknameEdit() {
        return nicknameEdit;
    }

    /**
     * 重新加载用户资料和第三方绑定
     */
    public void refreshUser() {
        String userId = UserSession.getInstance(getContext()).getUserId();
        // onCache and onSuccess run the same path, so a cached profile can be drawn first and then
        // overwritten by the fresh one.
        ApiRequests.getUserById(getContext(), userId, new MyCallback<MZUser>() {
            @Override
            public void onCache(MZUser result) {
                user = result;
                refreshViews();
            }

            @Override
            public void onSuccess(MZUser result) {
                user = result;
                refreshViews();
            }

            @Override
            public void onFailure(int code, String message) {
                Logger.debug("refreshUser# fail %d %s", code, message);
                ToastUtil.show(getContext(), "加载用户信息失败");
            }
        });
        // Only success is handled here; on any other outcome this code leaves thirdAuthList and
        // the rows as they were.
        ApiRequests.getThirdPartyAccounts(getContext(), new MyCallback<List<MZThirdAuthData>>() {
            @Override
            public void onSuccess(List<MZThirdAuthData> result) {
                setThirdAuthList(result);
                showThirdBindings();
            }
        });
    }

    /**
     * 用已加载的用户资料刷新界面，尚未加载时不变
     */
    public void refreshViews() {
        // Guards against the host calling this before the first profile response.
        if (user == null) {
            return;
        }
        // The avatar is kept as a stored path and is turned into a full address before loading.
        ImageLoader.getInstance().displayImage(OssUploader.getAbsoluteUrl(user.getAvatar()), avatarView);
        nicknameEdit.setText(user.getNickname());
        // Maps the server value back to a label: 'male' shows 男, 'female' shows 女, and anything
        // else, including null, shows an empty string.
        genderText.setText("male".equals(user.getGender()) ? "男" : "female".equals(user.getGender()) ? "女" : "");
        birthdayText.setText(user.getBirthday());
        addressText.setText(user.getAddress());
        descText.setText(user.getDesc());
        phoneText.setText(user.getPhone());
    }

    public void updateNickname() {
        // Trimmed first, so a name of only spaces counts as empty and is rejected before any
        // request.
        String nickname = nicknameEdit.getText().toString().trim();
        if (StringUtil.isEmpty(nickname)) {
            ToastUtil.show(getContext(), "昵称不能为空");
            return;
        }
        // Clearing focus ends editing in the field; the shown text is later replaced by whatever
        // the reload returns.
        nicknameEdit.clearFocus();
        MZUserBaseInfo info = new MZUserBaseInfo();
        info.setNickname(nickname);
        updateUser(info);
    }

    public void chooseGender() {
        // Index-aligned with the label array below: which 0 sends 'male' and which 1 sends
        // 'female'.
        final String[] genders = new String[]{"male", "female"};
        new AlertDialog.Builder(getContext()).setTitle("性别")
                .setItems(new String[]{"男", "女"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MZUserBaseInfo info = new MZUserBaseInfo();
                        info.setGender(genders[which]);
                        updateUser(info);
                    }
                }).show();
    }

    public void chooseBirthday() {
        Calendar calendar = Calendar.getInstance();
        // If user is not loaded yet, has no birthday or holds another format, the thrown exception
        // is caught and the picker opens on today.
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(user.getBirthday()));
        } catch (Exception e) {
            Logger.debug("chooseBirthday# no birthday yet");
        }
        // Calendar.MONTH is zero-based like the picker, so the parsed values go to the dialog
        // unchanged.
        new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                MZUserBaseInfo info = new MZUserBaseInfo();
                // Picker months are zero-based, hence the +1: choosing 7 May 1990 gives year 1990,
                // month 4, day 7 and sends '1990-05-07'.
                info.setBirthday(String.format("%04d-%02d-%02d", year, month + 1, dayOfMonth));
                updateUser(info);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * 地区按“省 市”输入，如“北京 北京”
     */
    public void chooseAddress() {
        final EditText addressEdit = new EditText(getContext());
        addressEdit.setHint("省 市，如：北京 北京");
        // Prefilled with the shown address so the user edits it rather than retyping it.
        addressEdit.setText(addressText.getText());
        new AlertDialog.Builder(getContext()).setTitle("地区").setView(addressEdit)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Splits on any run of whitespace after trimming: '北京 北京' gives two parts,
                        // '北京' or an empty box gives one, three words give three, and only exactly
                        // two are sent as province and city.
                        String[] parts = addressEdit.getText().toString().trim().split("\\s+");
                        if (parts.length != 2) {
                            // The dialog still closes after this click, so the typed text is lost
                            // and the user must reopen it.
                            ToastUtil.show(getContext(), "请按“省 市”填写");
                            return;
                        }
                        MZUserBaseInfo info = new MZUserBaseInfo();
                        info.setProvince(parts[0]);
                        info.setCity(parts[1]);
                        updateUser(info);
                    }
                })
                .setNegativeButton("取消", null).show();
    }

    public void editDesc() {
        Intent intent = new Intent(getContext(), EditSignActivity.class);
        // Passes null when the profile has not loaded; nothing in this class reloads the sign when
        // the editor returns.
        intent.putExtra("desc", user == null ? null : user.getDesc());
        startActivity(intent);
    }

    public void bindPhone() {
        startActivity(new Intent(getContext(), BindPhoneActivity.class));
    }

    public void resetPassword() {
        Intent intent = new Intent(getContext(), ResetPasswordActivity.class);
        // Tells the reset screen that it was opened from settings.
        intent.putExtra(ResetPasswordActivity.FROM, ResetPasswordActivity.FROM_SETTING);
        startActivity(intent);
    }

    public void logout() {
        new AlertDialog.Builder(getContext()).setMessage("确定退出登录吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserSession.getInstance(getContext()).logout();
                        MqttManager.getInstance().disconnect();
                        Intent intent = RegisterBaseActivity.createIntent(getContext(), RegisterBaseActivity.RegisterStage.SMS_LOGIN);
                        // NEW_TASK with CLEAR_TASK removes every activity of the task, so Back
                        // from the login screen cannot return here; finish() then ends the host.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        getActivity().finish();
                    }
                })
                .setNegativeButton("取消", null).show();
    }

    public void setThirdAuthList(List<MZThirdAuthData> list) {
        // Replaces the list by reference; passing null would make the next showThirdBindings throw
        // in addThirdBinding.
        thirdAuthList = list;
    }

    /**
     * 每个平台一行：未绑定时点击去授权（授权完成后宿主绑定），已绑定时点击解绑
     */
    public void showThirdBindings() {
        // Rows are rebuilt from scratch each time, so repeated calls never duplicate them.
        thirdLayout.removeAllViews();
        addThirdBinding("QQ", SHARE_MEDIA.QQ, ThirdPartLoginType.QQ);
        addThirdBinding("微信", SHARE_MEDIA.WEIXIN, ThirdPartLoginType.WEIXIN);
        addThirdBinding("微博", SHARE_MEDIA.SINA, ThirdPartLoginType.SINA);
    }

    private void addThirdBinding(String name, final SHARE_MEDIA platform, final ThirdPartLoginType type) {
        MZThirdAuthData.AuthData found = null;
        // There is no break, so if several records share the type the last one wins; with none,
        // found stays null and the row shows as unbound.
        for (MZThirdAuthData data : thirdAuthList) {
            if (type.toString().equals(data.getAuthData().getType())) {
                found = data.getAuthData();
            }
        }
        // Copied to a final local so the click listener can capture it.
        final MZThirdAuthData.AuthData bound = found;
        // 12 dp is converted to pixels for the row's padding on all sides.
        int padding = DensityUtil.dip2px(getContext(), 12);
        TextView item = new TextView(getContext());
        item.setPadding(padding, padding, padding, padding);
        item.setText(name + "    " + (bound == null ? "未绑定" : "已绑定 " + bound.getNickname()));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the host to be a ThirdPartyLoginActivity and throws a
                // ClassCastException under any other activity.
                if (bound == null) {
                    ((ThirdPartyLoginActivity) getActivity()).authorize(platform);
                } else {
                    unbindThirdParty(type, bound.getUid());
                }
            }
        });
        thirdLayout.addView(item);
    }

    private void unbindThirdParty(final ThirdPartLoginType type, final String uid) {
        new AlertDialog.Builder(getContext()).setMessage("确定解除绑定吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends the platform type and the bound uid; whatever list comes back
                        // replaces thirdAuthList and redraws the rows, and a failure shows the
                        // server's message.
                        ApiRequests.findThirdPartyAccount(getContext(), type, uid, new MyCallback<List<MZThirdAuthData>>() {
                            @Override
                            public void onSuccess(List<MZThirdAuthData> result) {
                                setThirdAuthList(result);
                                showThirdBindings();
                            }

                            @Override
                            public void onFailure(int code, String message) {
                                ToastUtil.show(getContext(), message);
                            }
                        });
                    }
                })
                .setNegativeButton("取消", null).show();
    }

    private void updateUser(MZUserBaseInfo info) {
        // Each call sends its own request, so two quick edits each trigger a refreshUser on
        // success, and whichever profile response arrives last is the one shown.
        String userId = UserSession.getInstance(getContext()).getUserId();
        ApiRequests.updateUserInfo(getContext(), userId, info, new MyCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ToastUtil.show(getContext(), "修改成功");
                // Reloads both the profile and the bindings, not just the changed field, so the
                // screen shows what the server stored.
                refreshUser();
            }

            @Override
            public void onFailure(int code, String message) {
                Logger.debug("updateUser# fail %d %s", code, message);
                ToastUtil.show(getContext(), "信息更新失败！请稍后重试！");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2011：头像选择（单选），上传后即为新头像
        if (requestCode == 2011 && resultCode == Activity.RESULT_OK && data != null) {
            // Only the first path is uploaded; a null or empty list returns without any request.
            ArrayList<String> photos = data.getStringArrayListExtra("extra_selected_photo_paths");
            if (photos == null || photos.isEmpty()) {
                return;
            }
            ApiRequests.uploadFile(photos.get(0), "pic", "avatar", new MyCallback<MZUploadResult>() {
                @Override
                public void onSuccess(MZUploadResult result) {
                    // Shows the uploaded file at once from result.filePath, then refreshUser draws
                    // it again from the profile the server returns.
                    ImageLoader.getInstance().displayImage(OssUploader.getAbsoluteUrl(result.filePath), avatarView);
                    ToastUtil.show(getContext(), "头像已更新");
                    refreshUser();
                }

                @Override
                public void onFailure(int code, String message) {
                    Logger.debug("uploadAvatar# fail %d %s", code, message);
                    ToastUtil.show(getContext(), "头像上传失败");
                }
            });
        }
    }
}
