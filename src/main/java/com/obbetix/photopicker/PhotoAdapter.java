/*
 * Binds a RecyclerView grid over one album, chosen by index from a shared album list, with an
 * optional camera tile at position 0. Every position-based query goes through cameraShown, which
 * shifts photo indexes by one when the tile is present. A tap on a checkbox changes the shared
 * selection list, unless the check listener refuses, and then rebinds the cell; other taps go to
 * the camera or photo listeners. The selection can also be read and replaced as paths, which
 * relies on Photo equality by path.
 */
package com.obbetix.photopicker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.obbetix.eim.im.ui.photopicker.SquareItemLayout;
import com.obbetix.photopicker.adapter.RecyclerBaseAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片网格: the photos of the current album, after a camera tile when the camera is shown (first
 * album only). Positions passed to the listeners and to getPhoto are grid positions. The album
 * list and the selection are shared with the activity by reference.
 */
public class PhotoAdapter extends RecyclerBaseAdapter<Photo> {

    /**
     * View types returned by getItemViewType; onCreateViewHolder builds a different cell for each.
     */
    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_PHOTO = 1;

    private Context context;
    private List<Album> directories;
    private ArrayList<Photo> selectedPhotos;
    /**
     * An index past the list's end gives no album, so the grid then holds at most the camera tile.
     */
    private int currentDirectoryIndex = 0;
    private boolean multiSelect = true;
    private boolean showCamera = true;
    private View.OnClickListener onCameraClickListener;
    private OnItemCheckListener onItemCheckListener;
    private OnItemClickListener onPhotoClickListener;

    public PhotoAdapter(Context context, List<Album> directories, ArrayList<Photo> selectedPhotos) {
        this.context = context;
        this.directories = directories;
        this.selectedPhotos = selectedPhotos;
    }

    /**
     * The tile appears only on the first album, so switching albums changes both the item count
     * and the position offset.
     */
    private boolean cameraShown() {
        return showCamera && currentDirectoryIndex == 0;
    }

    private List<Photo> getCurrentPhotos() {
        Album album = getCurrentDirectory();
        // A fresh empty list keeps getItemCount and getPhoto working when no album exists.
        return album == null ? new ArrayList<Photo>() : album.getPhotos();
    }

    @Override
    public int getItemViewType(int position) {
        return cameraShown() && position == 0 ? TYPE_CAMERA : TYPE_PHOTO;
    }

    @Override
    public int getItemCount() {
        // For example, 5 photos in the first album with the camera on give 6 items.
        return getCurrentPhotos().size() + (cameraShown() ? 1 : 0);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Three square cells per row.
        SquareItemLayout cell = new SquareItemLayout(context);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView imageView = new ImageView(context);
        // The camera icon is centred without scaling, while photos are cropped to fill the square.
        imageView.setScaleType(viewType == TYPE_CAMERA ? ImageView.ScaleType.CENTER : ImageView.ScaleType.CENTER_CROP);
        cell.addView(imageView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (viewType == TYPE_CAMERA) {
            imageView.setImageResource(android.R.drawable.ic_menu_camera);
            imageView.setBackgroundColor(0xFF333333);
        } else {
            RelativeLayout.LayoutParams corner = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            corner.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // The image is the cell's first child and the checkbox its second; onBindViewHolder
            // finds them by these child indexes, so the order of the addView calls matters.
            cell.addView(new CheckBox(context), corner);
        }
        return new BaseViewHolder(cell);
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        ViewGroup cell = (ViewGroup) holder.itemView;
        // Camera cells carry only the click listener; they have no image or checkbox to bind.
        if (getItemViewType(position) == TYPE_CAMERA) {
            cell.setOnClickListener(onCameraClickListener);
            return;
        }
        final Photo photo = getPhoto(position);
        ImageView imageView = (ImageView) cell.getChildAt(0);
        // Loads from the file path, which is also what identifies a Photo.
        Glide.with(context).load(new File(photo.getPath())).centerCrop().into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPhotoClickListener != null) {
                    // The position is read at tap time, not bind time, so it stays right if items
                    // have moved since binding; it is a grid position that includes any camera
                    // tile, and showCamera is passed along with it.
                    onPhotoClickListener.onClick(v, holder.getAdapterPosition(), showCamera);
                }
            }
        });

        CheckBox checkBox = (CheckBox) cell.getChildAt(1);
        // Hidden in single-select mode, where only the photo click listener remains.
        checkBox.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
        // contains uses Photo.equals, so a photo matches a selection entry that was built from its
        // path alone.
        checkBox.setChecked(selectedPhotos.contains(photo));
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                boolean isChecked = selectedPhotos.contains(photo);
                // The listener sees the state from before the tap and may refuse the change.
                if (onItemCheckListener == null
                        || onItemCheckListener.onItemCheck(adapterPosition, photo, isChecked, selectedPhotos.size())) {
                    if (isChecked) {
                        selectedPhotos.remove(photo);
                    } else {
                        selectedPhotos.add(photo);
                    }
                }
                // The CheckBox toggles itself on click; rebinding resets it from the selection
                // list, which undoes the visual toggle when the listener refused.
                notifyItemChanged(adapterPosition);
            }
        });
    }

    public Photo getPhoto(int position) {
        // Converts a grid position to an album index: with the camera tile, grid position 3 is
        // photo 2.
        return getCurrentPhotos().get(cameraShown() ? position - 1 : position);
    }

    public Album getCurrentDirectory() {
        // Returns null rather than throwing when the index is past the end, for example while the
        // album list is still empty.
        return currentDirectoryIndex < directories.size() ? directories.get(currentDirectoryIndex) : null;
    }

    public void setCurrentDirectoryIndex(int currentDirectoryIndex) {
        // Nothing is notified here; the grid shows the new album only once the adapter's data
        // change is signalled.
        this.currentDirectoryIndex = currentDirectoryIndex;
    }

    public List<String> getCurrentPhotoPaths() {
        Album album = getCurrentDirectory();
        // A copy, so callers can keep or change it without touching the album.
        return album == null ? new ArrayList<String>() : new ArrayList<>(album.getPhotoPaths());
    }

    public List<String> getSelectedPhotoPaths() {
        ArrayList<String> paths = new ArrayList<>(selectedPhotos.size());
        for (Photo photo : selectedPhotos) {
            paths.add(photo.getPath());
        }
        return paths;
    }

    public void setSelectedPhotoPaths(List<String> paths) {
        // Replaces the selection in place, so the list stays shared with the activity; each entry
        // gets only a path, which is enough because Photo equality is by path.
        selectedPhotos.clear();
        for (String path : paths) {
            selectedPhotos.add(new Photo(path));
        }
    }

    public int getSelectedItemCount() {
        return selectedPhotos.size();
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public void setOnCameraClickListener(View.OnClickListener onCameraClickListener) {
        this.onCameraClickListener = onCameraClickListener;
    }

    public void setOnItemCheckListener(OnItemCheckListener onItemCheckListener) {
        this.onItemCheckListener = onItemCheckListener;
    }

    public void setOnPhotoClickListener(OnItemClickListener onPhotoClickListener) {
        this.onPhotoClickListener = onPhotoClickListener;
    }

    public interface OnItemCheckListener {
        /**
         * Returns whether the tap may change the selection; isChecked and selectedItemCount are
         * the state from before the tap.
         */
        boolean onItemCheck(int position, Photo photo, boolean isChecked, int selectedItemCount);
    }

    public interface OnItemClickListener {
        void onClick(View v, int position, boolean showCamera);
    }
}
