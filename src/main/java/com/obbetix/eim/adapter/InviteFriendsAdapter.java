/*
 * Backs a friend list where each row shows a name, an avatar, an optional section letter and, in
 * multi-select mode, a checkbox. Checked friends are gathered in selectedItems, and a
 * SelectionListener is told when the first friend is checked and when the last is unchecked.
 * Section letters appear only on the first row of each letter group, found by comparing each row's
 * first sort letter with the first row that carries that letter. Rows reuse views through
 * InviteViewHolder, so each bind fully resets the row's state.
 */
package com.obbetix.eim.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetix.eim.R;
import com.obbetix.eim.activity.FriendsActivity.FriendItem;
import com.obbetix.eim.manager.ImageLoader;
import com.obbetix.eim.manager.OssUploader;

import java.util.ArrayList;
import java.util.List;

public class InviteFriendsAdapter extends BaseAdapter {

    Context context = null;
    List<FriendItem> items = null;
    private List<FriendItem> selectedItems = null; // save which friends is selected by checkbox on list

    private SelectionListener listener;
    private boolean multiSelect = false;

    /**
     * showSelectIcon turns on multi-select; the selection starts empty and is kept across setItems
     * calls.
     */
    public InviteFriendsAdapter(Context context, List<FriendItem> items, boolean showSelectIcon) {
        this.context = context;
        this.items = items;
        this.multiSelect = showSelectIcon;
        selectedItems = new ArrayList<>();
    }

    /**
     * users that selected by check box
     */
    public List<FriendItem> getSelectedItems() {
        return selectedItems;
    }

    public interface SelectionListener {
        void onSelectionChanged(boolean hasSelect);
    }

    /**
     * notify views when selection changed
     */
    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void setItems(List<FriendItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendItem user = items.get(position);
        if (convertView == null) {
            // Runs only for a new row; a recycled view keeps the holder stored in its tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_invite_item, null);
            InviteViewHolder holder = new InviteViewHolder();
            holder.catalogText = (TextView) convertView.findViewById(R.id.invate_catalog);
            holder.nameText = (TextView) convertView.findViewById(R.id.invite_name);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.invite_img);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.invite_check);
            convertView.setTag(holder);
        }
        InviteViewHolder holder = (InviteViewHolder) convertView.getTag();
        // The holder is repointed at the current friend, so click listeners bound later act on the
        // right item.
        holder.user = items.get(position);

        bindView(position, holder);

        return convertView;
    }

    private void bindView(final int position, final InviteViewHolder holder) {

        holder.nameText.setText(holder.user.getNickname());

        String avatarURL = OssUploader.getAbsoluteUrl(holder.user.getAvatar());
        ImageLoader.getInstance().displayImage(avatarURL, holder.avatarView);

        /** set the checkbox selection */
        setupSelection(holder);

        /** set the catalog text */
        int section = getFirstLetter(position);
        // A row shows its section header only if it is the first position whose uppercased first
        // sort letter matches this row's. For example, with sort letters A, A, B, the header shows
        // at positions 0 and 2.
        if (position == getPositionForLetter(section)) { // only show catalog text on the position that the catalog is changed

            holder.catalogText.setVisibility(View.VISIBLE);
            holder.catalogText.setText(holder.user.getSortLetters());
        } else {

            holder.catalogText.setVisibility(View.GONE);
        }
    }

    private void setupSelection(final InviteViewHolder holder) {

        if (!multiSelect) {
            holder.checkBox.setVisibility(View.GONE);
        } else {
            // A click listener, not a checked-change listener, so the setChecked call below that
            // restores recycled rows does not add to or remove from the selection.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((CompoundButton)v).isChecked()) {

                        selectedItems.add(holder.user);
                        if(listener != null) {
                            // Reports true on every check, not only the first.
                            listener.onSelectionChanged(true); // have selection
                        }
                    } else {

                        selectedItems.remove(holder.user);
                        // False is reported only once the selection becomes empty.
                        if(selectedItems.size() < 1 && listener != null) {
                            listener.onSelectionChanged(false); // have no selection
                        }
                    }
                }
            });
            // Restores the check state from selectedItems, because the recycled view may still
            // show another friend's state.
            holder.checkBox.setChecked(selectedItems.contains(holder.user));
        }
    }

    /**
     * Returns the raw first character of the sort letters as an int; an empty sort-letter string
     * would throw.
     */
    public int getFirstLetter(int position) {

        FriendItem friend = items.get(position);
        String firstLetter = friend.getSortLetters();
        return firstLetter.charAt(0);
    }

    /**
     * Linear scan from the top; returns -1 when no row starts with that letter.
     */
    public int getPositionForLetter(int section) {

        for (int i = 0; i < getCount(); i++) {

            FriendItem friend = items.get(i);
            String firstLetter = friend.getSortLetters();
            char firstChar = firstLetter.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    private class InviteViewHolder {

        TextView catalogText;
        TextView nameText;
        ImageView avatarView;
        CheckBox checkBox;

        FriendItem user;
    }
}
