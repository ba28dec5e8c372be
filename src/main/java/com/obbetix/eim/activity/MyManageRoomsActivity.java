/*
 * Lets the user pick rooms they manage from a checkbox list and hands the chosen room ids back to
 * the caller as the activity result. The starting selection arrives in the launch intent and is
 * copied into selectedIds. Row binding reads that one list, and checkbox toggles, row clicks and
 * the select-all button change it. Rooms are fetched once, after the views exist, because the
 * fetch callback refreshes the adapter built in initViews. Leaving by back or the home arrow
 * returns the list as a string array extra, while the delete button returns it as a JSON string
 * under the same key.
 */
package com.obbetix.eim.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obbetix.eim.R;
import com.obbetix.eim.apis.MZDataWrapper;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.bean.MZManageRoomInfo;
import com.obbetix.eim.common.UserSession;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.eim.manager.ImageLoader;
import com.obbetix.mzlibs.adapter.BaseRecyclerAdapter;
import com.obbetix.mzlibs.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class MyManageRoomsActivity extends BaseActivity
{
    private BaseRecyclerAdapter<MZManageRoomInfo> adapter;

    /**
     * Backing list shared with the adapter; it is refilled in place and never reassigned, so the
     * adapter keeps seeing the same object.
     */
    private List<MZManageRoomInfo> rooms = new ArrayList<>();
    private TextView editButton;
    private TextView selectAllButton;


    private boolean editMode = true;
    /**
     * Room ids currently checked; bindItem reads it to set each checkbox, and it is what every
     * exit path returns.
     */
    private List<String> selectedIds = new ArrayList<>();

    /**
     * Sets which way the next select-all press goes; single-row toggles do not reset it.
     */
    private boolean allSelected = false;

    /**
     * Builds the launch intent with the ids that start out checked. Because of the cast, callers
     * must pass an ArrayList or a ClassCastException is thrown.
     */
    public static Intent createIntent(Context context, List<String> selectedIds)
    {
        Intent intent = new Intent(context, MyManageRoomsActivity.class);
        intent.putStringArrayListExtra("extra_selected_ids", (ArrayList<String>) selectedIds);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_manage_rooms);

        // A missing extra yields null, which leaves the selection empty.
        ArrayList<String> selectedIds = getIntent().getStringArrayListExtra("extra_selected_ids");
        if (selectedIds != null)
        {
            this.selectedIds.addAll(selectedIds);
        }

        // Views and the adapter must exist before loading, because the success callback calls
        // adapter.notifyDataSetChanged.
        initViews();
        loadRooms();
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.btn_edit:
                if (editMode)
                {
                    //取消编辑
                    editMode = false;
                    editButton.setText(getString(R.string.btn_edit));
                } else
                {
                    editMode = true;
                    editButton.setText(getString(R.string.btn_cancel));
                }
                // Rebinds every row so the list is redrawn after the mode flips.
                adapter.notifyDataSetChanged();
                break;
            case R.id.btn_select_all:
                // Select-all works only in edit mode and rebuilds the selection from scratch. With
                // three rooms and allSelected false, the three ids are added and the flag becomes
                // true. The next press leaves the list empty and sets the flag back to false.
                if (editMode)
                {
                    selectedIds.clear();
                    if (!allSelected)
                    {
                        for (MZManageRoomInfo room : rooms)
                            selectedIds.add(room.getId());
                    }

                    allSelected = !allSelected;
                    selectAllButton.setText(allSelected ? getString(R.string.btn_un_select_all) : getString(R.string.btn_select_all));
                    adapter.notifyDataSetChanged();

                }
                break;
            // Returns the selection serialized as one JSON array string, unlike onBackPressed,
            // which returns a string ArrayList under the same key, so the receiver has to know
            // which form it got.
            case R.id.btn_delete:
                Intent intent = new Intent();
                intent.putExtra("extra_selected_ids", JSON.toJSONString(selectedIds));
                setResult(RESULT_OK, intent);
                // Clearing comes after JSON.toJSONString has already written the ids into the
                // string, so the returned result still holds them.
                selectedIds.clear();
                adapter.notifyDataSetChanged();
                finish();
                break;
        }
    }

    private void loadRooms()
    {
        final String userId = UserSession.getInstance(getContext()).getUserId();
        // One request asks for up to 1000 rooms from offset 0, and there is no further paging
        // here.
        ApiRequests.getManagedRooms(userId, 0, 1000, new MyCallback<MZDataWrapper<MZManageRoomInfo>>()
        {
            @Override
            public void onFailure(int err, String msg)
            {
                // On failure only a log line is written, and the current list stays as it was.
                Log.e(tag, String.format("loadSystemInfo# getFollowRooms fail uid:%s , message:%s", userId, err));
            }

            @Override
            public void onSuccess(MZDataWrapper<MZManageRoomInfo> result)
            {
                // A null result or null data list is ignored, keeping any rooms already shown.
                if (result == null || result.getData() == null)
                    return;

                rooms.clear();
                rooms.addAll(result.getData());
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void initViews()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null)
        {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(getString(R.string.title_trans_to_room));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }

        editButton = (TextView) findViewById(R.id.btn_edit);
        selectAllButton = (TextView) findViewById(R.id.btn_select_all);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_rooms);
        adapter = new BaseRecyclerAdapter<MZManageRoomInfo>(getContext(), rooms, R.layout.item_follow_rooms)
        {
            @Override
            public void bindItem(BaseRecyclerAdapter.RecyclerItemViewHolder viewHolder, final MZManageRoomInfo room, int position)
            {
                CheckBox checkBox = viewHolder.findView(R.id.checkbox);
                // the listener of the row's last binding must not see this state change
                checkBox.setOnCheckedChangeListener(null);
                // The checkbox follows membership in selectedIds, not whatever state the recycled
                // view held before.
                checkBox.setChecked(selectedIds.contains(room.getId()));
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        // Only a real state change reaches here, so this listener does not add an
                        // id that is already in selectedIds a second time.
                        if (isChecked)
                        {
                            selectedIds.add(room.getId());
                        } else
                        {
                            selectedIds.remove(room.getId());
                        }
                    }
                });
                CircleImageView avatar = viewHolder.findView(R.id.civ_avatar);
                ImageLoader.getInstance().displayImage(room.getCoverImage(), avatar);
                ((TextView) viewHolder.findView(R.id.tv_name)).setText(room.getName());
                ((TextView) viewHolder.findView(R.id.tv_desc)).setText(room.getDesc());
            }
        };

        adapter.setItemClickListener(new BaseRecyclerAdapter.OnItemClickListener()
        {
            @Override
            public void onClick(View view, int position)
            {
                // Tapping a row toggles its id; notifyItemChanged then rebinds just this row so
                // its checkbox matches the list.
                MZManageRoomInfo room = rooms.get(position);
                if (selectedIds.contains(room.getId()))
                    selectedIds.remove(room.getId());
                else
                    selectedIds.add(room.getId());

                adapter.notifyItemChanged(position);
            }
        });

        assert recyclerView != null;
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed()
    {
        Intent data = new Intent();
        // selectedIds is created as an ArrayList, so this cast holds. The result is set before
        // super.onBackPressed finishes the activity.
        data.putStringArrayListExtra("extra_selected_ids", (ArrayList<String>) selectedIds);
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The toolbar's up arrow goes through onBackPressed, so it returns the same result as
            // the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
