/*
 * Base card for a recommendation category: a clickable header showing the category title above a
 * RecyclerView that subclasses configure. The constructor inflates the layout through the
 * overridable initViews, and subclasses supply the layout manager, the adapter and how
 * setRecommCategory fills the list. Item taps open a room and header taps open the category's full
 * room list, both reading the category last stored.
 */
package com.obbetix.eim.view.cards;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetix.eim.R;
import com.obbetix.eim.activity.BaseActivity;
import com.obbetix.eim.activity.RoomListActivity;
import com.obbetix.eim.bean.MZRecommendCategory;
import com.obbetix.eim.bean.MZRecommendData;
import com.obbetix.eim.bean.MZRoomInfo;
import com.obbetix.mzlibs.adapter.BaseRecyclerAdapter;

public class RecommendView extends RelativeLayout implements View.OnClickListener, BaseRecyclerAdapter.OnItemClickListener {

    protected MZRecommendCategory category;

    protected RelativeLayout headerLayout;
    protected TextView titleView;
    protected RecyclerView recyclerView;
    protected BaseRecyclerAdapter adapter;

    public RecommendView(Context context) {
        this(context, null);
    }

    public RecommendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sized as a full-width, content-height child of a RecyclerView.
        setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Runs while the object is still being built, so an overriding initViews runs before its
        // own class's field initializers.
        initViews(context);
    }

    protected void initViews(Context context) {
        // A placeholder category lets both click handlers run before setRecommCategory is called.
        category = new MZRecommendCategory();
        LayoutInflater.from(context).inflate(R.layout.include_recommend_view, this);
        headerLayout = (RelativeLayout) findViewById(R.id.recommend_ll_header);
        titleView = (TextView) findViewById(R.id.recommend_tv_header);
        headerLayout.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recommend_rv_content);
    }

    /**
     * Does nothing here; subclasses override it to copy the category into their list.
     */
    public void setRecommCategory(MZRecommendCategory category) {
    }

    @Override
    public void onClick(View view, int position) {
        // Chooses the source by whether the category holds rooms. With none, the position indexes
        // the data list, which matches subclasses showing a prefix of it from index 0. The context
        // must be a BaseActivity for the cast below to succeed.
        if (category.getRooms().size() == 0) {
            MZRecommendData recommendData = category.getData().get(position);
            ((BaseActivity) getContext()).startRoomActivity(recommendData.getId(), recommendData.getImGroupId(), recommendData.getName());
        } else {
            MZRoomInfo room = category.getRooms().get(position);
            ((BaseActivity) getContext()).startRoomActivity(room.getId(), room.getImGroupId(), room.getName());
        }
    }

    @Override
    public void onClick(View view) {
        // Passes the category id, title and its more-items address so RoomListActivity can load
        // the rest of the category.
        Intent intent = new Intent(getContext(), RoomListActivity.class);
        intent.putExtra("category_id", category.getId());
        intent.putExtra("category_name", category.getTitle());
        intent.putExtra("show_more_url", category.getMore_api());
        getContext().startActivity(intent);
    }
}
