/*
 * Bottom action bar for a story screen, holding a comment box, a comment count, and a favorite
 * toggle with its count. setStory must be called before favoriting works, because it stores the
 * story whose id and type string the favorite and unfavorite requests send; until then, taps on
 * the favorite icon do nothing. Sending a comment is not done here: the send button and the
 * comment icon hand text to a CommentSendListener set by the caller. Focus on the comment box
 * drives the layout, swapping the more area for the send button and showing or hiding the
 * keyboard.
 */
package com.obbetix.eim.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetix.eim.R;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.bean.MZActivityEvent;
import com.obbetix.eim.bean.MZObject;
import com.obbetix.eim.bean.MZProgram;
import com.obbetix.eim.bean.MZTopic;
import com.obbetix.eim.bean.MZUpDownResult;
import com.obbetix.eim.bean.MZVote;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.mzlibs.util.ToastUtil;

public class StoryBottomView extends LinearLayout implements View.OnClickListener {

    private MZObject story;
    private EditText commentEdit;
    private TextView commentCountView, collectCountView;
    private ImageView commentView, collectView;
    /**
     * Type string sent to the favorite API. setStory sets it from the story's class, and leaves it
     * unchanged for a story that is none of the four handled classes.
     */
    private String storyType = "topic";

    private View moreLayout;
    private View sendButton;
    private CommentSendListener commentSendListener;

    public StoryBottomView(Context context) {
        this(context, null);
    }

    public StoryBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoryBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.story_partial_bottom, this);
        setBackgroundResource(R.drawable.bg_story_bottom);
        moreLayout = findViewById(R.id.rl_more);
        sendButton = findViewById(R.id.btn_send);
        setOrientation(LinearLayout.HORIZONTAL);
        commentCountView = (TextView) findViewById(R.id.tv_comment_count);
        collectCountView = (TextView) findViewById(R.id.tv_collect_count);
        commentView = (ImageView) findViewById(R.id.iv_comment);
        collectView = (ImageView) findViewById(R.id.iv_collect);

        initListeners();
    }

    private void initListeners() {

        commentEdit = (EditText) findViewById(R.id.et_comment);
        commentEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    moreLayout.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);

                    // Posting defers the keyboard request to a later pass of the UI thread, after
                    // this focus callback has returned; hiding below is deferred the same way.
                    commentEdit.post(new Runnable() {
                        @Override
                        public void run() {
                            //自动弹出键盘
                            ((InputMethodManager) getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE)).showSoftInput(commentEdit, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                } else {
                    sendButton.setVisibility(View.GONE);
                    moreLayout.setVisibility(View.VISIBLE);

                    commentEdit.post(new Runnable() {
                        @Override
                        public void run() {
                            ((InputMethodManager) getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
                        }
                    });

                }
            }
        });
        findViewById(R.id.btn_send).setOnClickListener(this);
        commentView.setOnClickListener(this);
        collectView.setOnClickListener(this);
        // Setting a listener on the bar itself makes it clickable, so taps on its background are
        // consumed here instead of reaching views behind it.
        setOnClickListener(this);
    }

    /**
     * Takes the comment box out of focus, optionally clearing its text first. Focus is requested
     * for the send button before clearFocus, and once the box loses focus the listener above hides
     * the send button, restores the more layout and hides the keyboard.
     */
    public void resetInputState(boolean clear) {
        if (clear)
            commentEdit.setText("");
        sendButton.requestFocus();
        commentEdit.clearFocus();
    }

    public void setSendContentHint(String hint) {
        commentEdit.setHint(hint);
    }

    public boolean hasCommentFocus() {
        return commentEdit.hasFocus();
    }

    public EditText getEditText() {
        return commentEdit;
    }

    /**
     * Stores the story and fills the counts and the favorite icon's selected state from it. The
     * checks run in a fixed order and the first matching class wins, so a class that is an
     * instance of two of these types takes the earlier branch. A vote sets only the favorite count
     * and icon, and the comment count keeps whatever it showed before.
     */
    public void setStory(MZObject story) {
        this.story = story;
        if (story instanceof MZVote) {
            storyType = "vote";
            setupVoteInfo((MZVote)story);
        } else if (story instanceof MZActivityEvent) {
            storyType = "activity";
            setupAct((MZActivityEvent)story);
        } else if (story instanceof MZTopic) {
            storyType = "topic";
            setupTopicInfo((MZTopic)story);
        } else if (story instanceof MZProgram) {
            storyType = "program";
            setupProgramInfo((MZProgram)story);
        }
    }

    private void setupAct(MZActivityEvent story) {
        collectCountView.setText(String.valueOf(story.getFavoriteUsersCount()));
        commentCountView.setText(String.valueOf(story.getCommentsCount()));
        collectView.setSelected(story.isAlreadyFavorite());
    }

    private void setupVoteInfo(MZVote story) {
        collectCountView.setText(String.valueOf(story.getFavoriteUsersCount()));
        collectView.setSelected(story.isAlreadyFavorite());
    }

    private void setupProgramInfo(MZProgram story) {
        collectCountView.setText(String.valueOf(story.getFavoriteUsersCount()));
        commentCountView.setText(String.valueOf(story.getCommentsCount()));
        collectView.setSelected(story.isAlreadyFavorite());
    }

    private void setupTopicInfo(MZTopic story) {
        collectCountView.setText(String.valueOf(story.getFavoriteUsersCount()));
        commentCountView.setText(String.valueOf(story.getCommentsCount()));
        collectView.setSelected(story.isAlreadyFavorite());
    }

    public void setOnCommentSendListener(CommentSendListener commentSendListener) {
        this.commentSendListener  = commentSendListener;
    }

    /**
     * Returned so callers can change the comment count; this class writes it only in setStory.
     */
    public TextView getTvCommentCount() {
        return commentCountView;
    }

    @Override
    public void onClick(View v) {
        // The send button passes the typed text and the comment icon passes an empty string, so a
        // listener tells them apart by the view or the content. Neither path clears the box; that
        // is left to resetInputState.
        switch (v.getId()) {
            case R.id.btn_send:
                if (commentSendListener != null)
                    commentSendListener.onCommentSend(v, commentEdit.getText().toString());
                break;
            case R.id.iv_comment:
                if (commentSendListener != null)
                    commentSendListener.onCommentSend(v, "");
                break;

            case R.id.iv_collect:
                // The icon's selected state records whether the story is favorited, so it picks
                // removal or addition. That state changes only when the server call succeeds, so a
                // failed call leaves both the state and the count as they were.
                if (collectView.isSelected())
                    removeFavorite();
                else
                    addFavorite();
                break;
        }
    }

    private void addFavorite() {
        if(story != null){
            // On success the count shown is the server's total from the response, not a local
            // increment. A failure only shows the server's message as a toast.
            ApiRequests.favorite(getContext(), story.getId(), storyType, new MyCallback<MZUpDownResult>() {
                @Override
                public void onFailure(int errCode, String errMsg) {
                    ToastUtil.show(getContext(), errMsg);
                }

                @Override
                public void onSuccess(MZUpDownResult response) {
                    collectCountView.setText(String.valueOf(response.getTotalCount()));
                    collectView.setSelected(true);
                }
            });
        }
    }

    private void removeFavorite() {
        if(story != null){
            ApiRequests.unfavorite(getContext(), story.getId(), storyType,new MyCallback<MZUpDownResult>() {
                @Override
                public void onFailure(int errCode, String errMsg) {
                    ToastUtil.show(getContext(), errMsg);
                }

                @Override
                public void onSuccess(MZUpDownResult response) {
                    collectCountView.setText(String.valueOf(response.getTotalCount()));
                    collectView.setSelected(false);
                }
            });
        }
    }

    /**
     * Callback for comment sends: v is the clicked send button or comment icon, and content is the
     * box text or an empty string.
     */
    public interface CommentSendListener {
        void onCommentSend(View v, String content);
    }
}
