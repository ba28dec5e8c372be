/*
 * Report form with a title and a required body. On submit both are trimmed, an empty body is
 * rejected with a toast, and otherwise the report is sent through ApiRequests.reportWhistleblowing
 * behind a loading dialog. Success closes the screen. Failure keeps the screen open with the typed
 * text, so the user can send again.
 */
package com.obbetix.eim.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.obbetix.eim.R;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.mzlibs.util.ToastUtil;
import com.obbetix.mzlibs.view.HeaderLayoutNew;
import com.obbetix.mzlibs.view.LoadingDialog;

/**
 * 举报 (直播间菜单, 故事详情)
 */
public class ReportingActivity extends BaseActivity {

    private EditText titleInput;
    private EditText bodyInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reporting);

        titleInput = (EditText) findViewById(R.id.reporting_et_title);
        bodyInput = (EditText) findViewById(R.id.reporting_et_body);
        HeaderLayoutNew header = (HeaderLayoutNew) findViewById(R.id.reporting_header);
        header.setOnBackClickListener(new HeaderLayoutNew.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Submit clicks go to this activity's onClick override, which checks the view id.
        findViewById(R.id.reporting_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the submit id is handled, and this override does not call super.onClick.
        if (v.getId() == R.id.reporting_submit) {
            String body = bodyInput.getText().toString().trim();
            // The body is trimmed first, so a body of only spaces counts as empty. The title is
            // never checked and may be empty.
            if (body.length() == 0) {
                ToastUtil.show(getContext(), "请填写举报内容");
            } else {
                submitReport(titleInput.getText().toString().trim(), body);
            }
        }
    }

    private void submitReport(String title, String body) {
        final LoadingDialog dialog = new LoadingDialog(getContext(), "正在提交");
        dialog.show();
        ApiRequests.reportWhistleblowing(getContext(), title, body, new MyCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Both callbacks dismiss the dialog, so it does not remain once the request ends.
                dialog.dismiss();
                ToastUtil.show(getContext(), "举报成功, 我们会尽快处理");
                finish();
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                dialog.dismiss();
                // Shows the server's message as given and leaves both inputs filled.
                ToastUtil.show(getContext(), errMsg);
            }
        });
    }
}
