/*
 * Shows one comment with its replies. start builds an Intent carrying the comment as fastjson text
 * and the story type. onCreate passes both strings unchanged to StoryCommentReplyFragment and
 * places it in the container. The header's back button finishes the screen.
 */
package com.obbetix.eim.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.obbetix.eim.R;
import com.obbetix.eim.bean.MZComment;
import com.obbetix.eim.fragment.StoryCommentReplyFragment;
import com.obbetix.mzlibs.view.HeaderLayoutNew;

/**
 * 评论详情: 一条评论和它的回复
 * <p>
 * Intent Extras:
 * String: comment             评论的 JSON
 * String: story_comment_type  topic / vote / activity / program
 */
public class StoryCommentReplyActivity extends BaseActivity {

    /**
     * 返回 Intent, 由调用者 startActivity
     */
    public static Intent start(Context context, MZComment comment, String type) {
        Intent intent = new Intent(context, StoryCommentReplyActivity.class);
        // The comment travels as JSON text, and the fragment gets this same string rather than a
        // parsed object.
        intent.putExtra("comment", JSON.toJSONString(comment));
        intent.putExtra("story_comment_type", type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_comment_reply);

        HeaderLayoutNew header = (HeaderLayoutNew) findViewById(R.id.story_comment_reply_header);
        header.setOnBackClickListener(new HeaderLayoutNew.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only on first creation: after a recreation the fragment manager restores the existing
        // fragment, and replacing it again would build a fresh one and drop its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.story_comment_reply_container, StoryCommentReplyFragment.newInstance(
                            getIntent().getStringExtra("comment"), getIntent().getStringExtra("story_comment_type")))
                    .commit();
        }
    }
}
