/*
 * Collects user feedback as a set of toggleable reason options plus free text, and sends it to the
 * server. Each option click toggles that option's label in a comma-terminated string kept in
 * selectedReasons. Every option's check icon is then redrawn from that string, and the submit
 * button's background is refreshed. Typing in the input box refreshes the same background through
 * a text watcher. Submitting joins the reason string and the typed text, shows a loading dialog,
 * and closes the screen after a successful send.
 */
package com.obbetix.eim.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetix.eim.R;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.mzlibs.view.HeaderLayoutNew;
import com.obbetix.mzlibs.view.LoadingDialog;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the chosen option labels in the order they were picked, each followed by a comma. For
     * example, picking labels "A" then "B" gives "A,B,". It starts with nothing selected.
     */
    private String selectedReasons = "";
    private EditText feedbackInput;
    private HeaderLayoutNew headerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);

        initViews();
        initListeners();
    }

    private void initViews() {
        feedbackInput = (EditText) findViewById(R.id.ed_feedback);
        headerLayout = (HeaderLayoutNew) findViewById(R.id.feedback_header);
        initHeader();
    }

    private void initHeader() {
        headerLayout.setOnBackClickListener(new HeaderLayoutNew.OnBackClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * The six option views and the submit button all share this activity as their click listener.
     * onClick tells them apart only by view id.
     */
    private void initListeners() {
        // 为所有反馈选项设置点击监听
        findViewById(R.id.not_splend).setOnClickListener(this);
        findViewById(R.id.account_problem).setOnClickListener(this);
        findViewById(R.id.audio_not_fluency).setOnClickListener(this);
        findViewById(R.id.more_bug).setOnClickListener(this);
        findViewById(R.id.chat_not_fluency).setOnClickListener(this);
        findViewById(R.id.find_difficulty).setOnClickListener(this);

        // 为提交按钮设置点击监听
        findViewById(R.id.feedback_submit).setOnClickListener(this);

        initTextWatcher();
    }

    private void initTextWatcher() {
        // 为输入框添加文本变化监听
        feedbackInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState(s.toString());
            }
        });
    }

    /**
     * The input text is read before the switch so that both branches use the same current value.
     * The submit branch sends only when the reasons or the text are non-blank after trimming.
     */
    @Override
    public void onClick(View v) {
        String inputContent = feedbackInput.getText().toString();
        switch (v.getId()) {
            case R.id.feedback_submit:
                if (selectedReasons.trim().length() > 0 || inputContent.trim().length() > 0) {
                    submitFeedback(selectedReasons + inputContent);
                }
                break;
            default:
                // Any id other than submit is treated as one of the option views, so every view
                // registered here besides submit must be a TextView. Its displayed label is the
                // token that is toggled in selectedReasons.
                TextView selectedOption = (TextView) v;
                String optionText = selectedOption.getText().toString();

                // 切换选中状态
                if (containsReason(optionText, selectedReasons)) {
                    // The label is removed together with its trailing comma, so the remaining
                    // entries stay comma-terminated. For example, "A,B," with "A" removed leaves
                    // "B,".
                    selectedReasons = selectedReasons.replaceAll(optionText + ",", "");
                } else {
                    selectedReasons += optionText + ",";
                }

                // The text watcher fires only on edits, so the button style has to be refreshed
                // here after a selection change.
                updateSubmitState(inputContent);
                updateCheckBoxes(selectedReasons);
                break;
        }
    }

    /**
     * This is a plain substring test: it returns true when reason occurs anywhere in fullText.
     */
    private boolean containsReason(String reason, String fullText) {
        return fullText.indexOf(reason) >= 0;
    }

    /**
     * Rebuilds all six icons from the whole selection string, not just the clicked view. Each view
     * is checked against a paired feedback string resource rather than its own label. A view's
     * icon follows its clicks only when that resource occurs within the label the view adds.
     */
    private void updateCheckBoxes(String currentSelection) {
        // 更新各个复选框的状态
        TextView option1 = (TextView) findViewById(R.id.not_splend);
        TextView option2 = (TextView) findViewById(R.id.audio_not_fluency);
        TextView option3 = (TextView) findViewById(R.id.find_difficulty);
        TextView option4 = (TextView) findViewById(R.id.chat_not_fluency);
        TextView option5 = (TextView) findViewById(R.id.more_bug);
        TextView option6 = (TextView) findViewById(R.id.account_problem);

        // 检查并更新每个选项的选中状态
        if (containsReason(getString(R.string.feedback_string1), currentSelection)) {
            setCheckState(option1, true);
        } else {
            setCheckState(option1, false);
        }

        if (containsReason(getString(R.string.feedback_string2), currentSelection)) {
            setCheckState(option2, true);
        } else {
            setCheckState(option2, false);
        }

        if (containsReason(getString(R.string.feedback_string3), currentSelection)) {
            setCheckState(option3, true);
        } else {
            setCheckState(option3, false);
        }

        if (containsReason(getString(R.string.feedback_string4), currentSelection)) {
            setCheckState(option4, true);
        } else {
            setCheckState(option4, false);
        }

        if (containsReason(getString(R.string.feedback_string5), currentSelection)) {
            setCheckState(option5, true);
        } else {
            setCheckState(option5, false);
        }

        if (containsReason(getString(R.string.feedback_string6), currentSelection)) {
            setCheckState(option6, true);
        } else {
            setCheckState(option6, false);
        }
    }

    /**
     * Bounds must be set before setCompoundDrawables, because that call draws using the drawable's
     * own bounds. The checked flag is also stored as the view's tag.
     */
    private void setCheckState(TextView textView, boolean isChecked) {
        Drawable drawable;
        if (isChecked) {
            drawable = getResources().getDrawable(R.drawable.checkbox_pressed);
        } else {
            drawable = getResources().getDrawable(R.drawable.checkbox_normal);
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(drawable, null, null, null);
        textView.setTag(isChecked);
    }

    /**
     * The dialog is cancelled on both success and failure, but only success finishes the activity.
     * The content is the raw concatenation, for example "A,B," followed by whatever was typed.
     */
    private void submitFeedback(String content) {
        final LoadingDialog loadingDialog = new LoadingDialog(getContext(), null);
        loadingDialog.setLoadingText(getResources().getString(R.string.wait_moment)).show();
        ApiRequests.sendFeedback(getContext(), "", content, new MyCallback<String>() {
            @Override
            public void onSuccess(String userJson) {
                handleSuccess(userJson);
            }

            @Override
            public void onFailure(int errCode, String msg) {
                loadingDialog.cancel();
                Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
            }

            // Reached only through onSuccess; the server's result text is ignored.
            public void handleSuccess(String result) {
                loadingDialog.cancel();
                Toast.makeText(getContext(), "感谢您的参与！", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Uses the same non-blank test as the submit branch, so the button looks active exactly when
     * pressing it would send.
     */
    private void updateSubmitState(String inputContent) {
        // 根据输入内容或选择状态更新提交按钮的样式
        if (selectedReasons.trim().length() > 0 || inputContent.trim().length() > 0) {
            findViewById(R.id.feedback_submit).setBackground(
                    getResources().getDrawable(R.drawable.btn_feedback_gradient_normal));
        } else {
            findViewById(R.id.feedback_submit).setBackground(
                    getResources().getDrawable(R.drawable.btn_feedback_gradient));
        }
    }
}
