/*
 * Lets the user edit a free-text signature, either a room description or the user's own profile
 * description. The intent extra "from" picks the mode. For "RoomProfile", the header's finish
 * button saves the text as the room description through updateRoomDescription and returns the
 * server's description to the caller. Otherwise it saves the text as the user's desc field through
 * updateUserInfo. In both modes a progress dialog is shown while the request runs. A text watcher
 * keeps a label showing how many characters remain out of 100.
 */
package com.obbetix.eim.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetix.eim.R;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.bean.MZRoomInfo;
import com.obbetix.eim.bean.MZUserBaseInfo;
import com.obbetix.eim.common.UserSession;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.mzlibs.view.HeaderLayoutNew;

public class EditSignActivity extends BaseActivity {

    private EditText signInput;
    private TextView lengthLabel;
    private HeaderLayoutNew header;

    /**
     * Limit for the remaining-count label; an incoming description longer than this is cut to it.
     */
    private int maxLength = 100;
    /**
     * Static, so the last submitted text is kept at class level and shared across instances of
     * this activity.
     */
    private static String signText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myhome_sign);
        // initViews must run first, because initSignText and the watcher use the views it finds.
        // The watcher is added after the initial text is set, so initSignText writes the label
        // itself.
        initViews();
        initSignText();
        signInput.addTextChangedListener(textWatcher);
        setupHeaderActions();
    }

    private void setupHeaderActions() {
        final Intent intent = getIntent();
        String from = intent.getStringExtra("from");
        // The mode is chosen only by an exact "RoomProfile" match; a null or any other value gives
        // the personal-signature mode.
        if (from != null && from.equals("RoomProfile")) {
            header.setTitle(getString(R.string.edit_person_sign));
            header.setRightText(getString(R.string.finish));
            header.setOnRightTextClickListener(new HeaderLayoutNew.OnRightTextClickListener() {
                @Override
                public void onClick(View v) {
                    signText = EditSignActivity.this.signInput.getText().toString();
                    final ProgressDialog progressDialog = new ProgressDialog(EditSignActivity.this);
                    progressDialog.setMessage("信息更新中...");
                    progressDialog.show();
                    // The room id comes from the "roomid" extra of the launching intent.
                    final String roomid = intent.getStringExtra("roomid");
                    ApiRequests.updateRoomDescription(roomid, signText, new MyCallback<MZRoomInfo>() {
                        @Override
                        public void onSuccess(MZRoomInfo data) {
                            handleRoomUpdated(data);
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            progressDialog.cancel();
                            Toast.makeText(EditSignActivity.this, "更新失败", Toast.LENGTH_SHORT).show();
                        }

                        public void handleRoomUpdated(MZRoomInfo updatedInfo) {
                            progressDialog.cancel();
                            // The launching intent is reused as the result: it gets the server's
                            // description under "descString" and is returned with RESULT_OK.
                            intent.putExtra("descString", updatedInfo.getDesc());
                            setResult(Activity.RESULT_OK, intent);
                            EditSignActivity.this.finish();
                        }
                    });
                }
            });

        } else {
            header.setTitle(getString(R.string.mysign));
            header.setRightText(getString(R.string.finish));
            header.setOnRightTextClickListener(new HeaderLayoutNew.OnRightTextClickListener() {
                @Override
                public void onClick(View v) {
                    final ProgressDialog progressDialog = new ProgressDialog(EditSignActivity.this);
                    progressDialog.setMessage("信息更新中...");
                    progressDialog.show();
                    EditSignActivity.signText = EditSignActivity.this.signInput.getText().toString();
                    // The personal mode sends an MZUserBaseInfo with only the description set, for
                    // the user id stored in the session.
                    String userId = UserSession.getInstance(getContext()).getUserId();
                    MZUserBaseInfo updateInfo = new MZUserBaseInfo();
                    updateInfo.setDesc(signText);
                    ApiRequests.updateUserInfo(getContext(), userId, updateInfo, new MyCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            // The result is not used beyond closing the screen.
                            onUserUpdated(result);
                        }

                        public void onUserUpdated(String result) {
                            progressDialog.cancel();
                            EditSignActivity.this.finish();
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            progressDialog.cancel();
                            Toast.makeText(EditSignActivity.this, "信息更新失败！请稍后重试！", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            });
        }
    }


    /**
     * A missing or empty "desc" leaves the field blank and shows the full 100. A 120-character
     * desc is cut to its first 100 characters, the cursor is placed at the end, and the label
     * shows 0 left.
     */
    private void initSignText() {
        String desc = getIntent().getStringExtra("desc");
        if (desc != null && ! desc.isEmpty()) {
            if (desc.length() > maxLength) {
                desc = desc.substring(0, maxLength);
            }
            signInput.setText(desc);
            signInput.setSelection(desc.length());
            lengthLabel.setText("还可以输入" + (maxLength - desc.length()) + "字");
        } else {
            lengthLabel.setText("还可以输入" + maxLength + "字");
        }
    }

    private void initViews() {
        signInput = (EditText) this.findViewById(R.id.ed_myhome_sign);
        lengthLabel = (TextView) this.findViewById(R.id.tv_myhome_sign_length);
        header = (HeaderLayoutNew) findViewById(R.id.sign_header);
        initBackClick();
    }

    private void initBackClick() {
        header.setOnBackClickListener(new HeaderLayoutNew.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Recomputed after each edit from the field's current length; with 37 characters typed
            // the label shows 63.
            int left = maxLength - signInput.length();
            lengthLabel.setText("还可以输入" + left + "字");
        }
    };
}
