/*
 * Lets the user pick one or several images from the device's albums and returns their paths to the
 * caller as an activity result. Options and preselected paths arrive as intent extras in onCreate.
 * initViews and setListeners wire the views and the grid adapter, and albums load asynchronously
 * into the shared directories list once external storage may be read. The adapter owns the live
 * selection. The preview screen (request 2) and the camera (request 1) report back through
 * onActivityResult, which updates that selection or the first album. onBackPressed packs the
 * adapter's selected paths into the result, with the result code chosen by selectionConfirmed.
 */
package com.obbetix.photopicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obbetix.photopicker.adapter.BaseListAdapter;
import com.obbetix.photopicker.adapter.ItemHolder;
import com.obbetix.photopicker.util.AlbumLoader;
import com.obbetix.photopicker.util.GridSpacingDecoration;
import com.obbetix.photopicker.util.PermissionUtils;
import com.obbetix.photopicker.util.TakePhotoHelper;
import com.obbetix.photopicker.util.ToastUtils;
import com.obbetix.photopicker.widget.DirectoryPopupDialog;

import util.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Photo picker activity
 */

public class PhotoPickerActivity extends BaseActivity {

    /**
     * Uses the same light grey for the header and, through the next overload, for the bottom bar.
     */
    public static Intent createIntent(Context context, Boolean multiSelect, ArrayList<String> selectedPhotos) {
        return createIntent(context, multiSelect, selectedPhotos, Color.parseColor("#F9F9F9"));
    }

    /**
     * Passes the default light grey as the bottom bar colour.
     */
    public static Intent createIntent(Context context, Boolean multiSelect, ArrayList<String> selectedPhotos,int titleInt) {
        return createIntent(context, multiSelect, selectedPhotos, titleInt,Color.parseColor("#F9F9F9"));
    }

    /**
     * Sets only multi-select, the two colours and the preselected paths, so onCreate falls back to
     * its defaults for GIFs, the camera tile and the maximum count of 9.
     */
    public static Intent createIntent(Context context, Boolean multiSelect, ArrayList<String> selectedPhotos,int titleInt,int bottomInt) {
        Intent intent = new Intent(context, PhotoPickerActivity.class);
        intent.putExtra("extra_multi_select", multiSelect);
        intent.putExtra("extra_header_color",titleInt);
        intent.putExtra("extra_bottom_color",bottomInt);
        intent.putStringArrayListExtra("extra_selected_photo_paths", selectedPhotos);
        return intent;
    }

    /**
     * All three are requested together whenever any one is missing, and the grant results come
     * back in this same order.
     */
    private static final String[] PERMISSIONS = {android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE};

    private TextView previewButton;
    private TextView doneButton;
    private ImageView backButton;

    private TextView filterButton;

    private PhotoAdapter adapter;
    private BaseListAdapter<Album> directoryAdapter;

    /**
     * Shared by reference with the photo adapter and the popup's adapter, so it must be refilled
     * in place, never reassigned.
     */
    private List<Album> directories = new ArrayList<>();

    private boolean showGif;
    private boolean showCamera;
    private boolean multiSelect;
    private int maxSelectCount;
    /**
     * Seed selection built from the intent's paths and handed to the adapter, which afterwards
     * reports the selection through getSelectedPhotoPaths.
     */
    private ArrayList<Photo> selectedPhotos = new ArrayList<>();
    /**
     * Starts true; the done button and a single-select tap clear it, so onBackPressed answers
     * RESULT_OK, while any other way back leaves it true and answers RESULT_CANCELED.
     */
    private boolean selectionConfirmed = true;

    private TakePhotoHelper takePhotoHelper;

    /**
     * Defaults kept when the intent carries no colour extras.
     */
    private int headerColor = Color.parseColor("#F9F9F9");
    private int bottomColor= Color.parseColor("#F9F9F9");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);

        // Each extra falls back to its default when absent: GIFs and the camera tile shown,
        // multi-select on, at most 9 photos.
        if(getIntent() != null){
            showGif = getIntent().getBooleanExtra("extra_show_gif", true);
            showCamera = getIntent().getBooleanExtra("extra_show_camera", true);
            multiSelect = getIntent().getBooleanExtra("extra_multi_select", true);
            maxSelectCount = getIntent().getIntExtra("extra_max_select_count", 9);
            headerColor = getIntent().getIntExtra("extra_header_color", headerColor);
            bottomColor = getIntent().getIntExtra("extra_bottom_color", bottomColor);
            ArrayList<String> selected = getIntent().getStringArrayListExtra("extra_selected_photo_paths");
            if (selected != null) {
                for (String photoPath : selected) {
                    selectedPhotos.add(new Photo(photoPath));
                }
            }
        }


        // Views and the adapter must exist before listeners are attached and before loadPhotos
        // notifies the adapter.
        initViews();
        setListeners();

        // The runtime request answers later in onRequestPermissionsResult, so the check just below
        // still sees the state from before the dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermissions();
        }

        // Without read access the grid stays empty for now; a later grant calls loadPhotos from
        // onRequestPermissionsResult.
        if (!PermissionUtils.hasPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ToastUtils.showToast(this, this.getString(R.string.permission_read_external_storage));
        } else {
            loadPhotos();
        }
    }

    private void loadPhotos() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_show_camera", showGif);
        AlbumLoader.load(this, bundle, new AlbumLoader.OnAlbumsLoadedListener() {
            @Override
            public void onAlbumsLoaded(List<Album> data) {
                // Cleared and refilled rather than replaced, so the photo adapter and the popup
                // keep seeing the loaded albums.
                directories.clear();
                directories.addAll(data);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void setListeners() {
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectionConfirmed = false;
                onBackPressed();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoPickerActivity.this.onBackPressed();
            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDirectoryPopup();
            }
        });

        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing opens when no photo is selected; the selected paths serve both as the
                // pages to show and as the selection, starting at page 0.
                if (adapter.getSelectedPhotoPaths().size() != 0) {
                    Intent intent = PhotoViewActivity.createIntent(getContext(), (ArrayList<String>) adapter.getSelectedPhotoPaths(), 0,
                            (ArrayList<String>) adapter.getSelectedPhotoPaths(),
                            adapter.getSelectedItemCount());
                    // Request code 2 makes onActivityResult adopt whatever selection the preview
                    // returns.
                    startActivityForResult(intent, 2);
                }
            }
        });
    }

    private void initViews() {

        previewButton = (TextView) findViewById(R.id.btn_preview);
        doneButton = (TextView) findViewById(R.id.photo_picker_right_tv);
        backButton = (ImageView) findViewById(R.id.img_photo_picker_back);

        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_photo_picker_header);

        // Gets the same directories and selectedPhotos lists held by this activity, so later
        // changes to them reach the grid after a notify.
        adapter = new PhotoAdapter(getContext(), directories, selectedPhotos);
        //底部
        LinearLayout linearLayout =  (LinearLayout) findViewById(R.id.ll_bottom_view);
        linearLayout.setBackgroundColor(bottomColor);
        //顶部
        relativeLayout.setBackgroundColor(headerColor);

        // With single select a tap finishes the picker at once, so the done and preview buttons
        // have no use.
        if (!multiSelect) {
            doneButton.setVisibility(View.GONE);
            previewButton.setVisibility(View.GONE);
        }

        adapter.setMultiSelect(multiSelect);
        adapter.setShowCamera(showCamera);
        // Asks again for any missing permissions on each tap, but launches the camera only if
        // permission is already granted at that moment; request code 1 is matched in
        // onActivityResult.
        adapter.setOnCameraClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkAndRequestPermissions();
                }

                if (!PermissionUtils.hasPermission(getContext(), android.Manifest.permission.CAMERA)) {
                    ToastUtils.showToast(getContext(), PhotoPickerActivity.this.getString(R.string.permission_no_camera));
                } else {
                    try {
                        Intent intent = takePhotoHelper.createTakePhotoIntent();
                        startActivityForResult(intent, 1);
                    } catch (IOException e) {
                        Logger.error("start take photo activity fail: %s", e);
                    }
                }
            }
        });
        // isChecked false means the tap would add a photo, as num below shows, and returning false
        // refuses the toggle. Example with maxSelectCount 9: with 9 selected, tapping an unchecked
        // photo shows the over-select toast; with 4 selected, tapping a checked photo gives num 3,
        // so the labels read done (3/9) and preview (3).
        adapter.setOnItemCheckListener(new PhotoAdapter.OnItemCheckListener() {
            @Override
            @SuppressLint("DefaultLocale")
            public boolean onItemCheck(int position, Photo photo, boolean isChecked, int selectedItemCount) {

                Logger.debug("onItemCheck# position:%d checked:%s selectItemCount:%d", position, isChecked, selectedItemCount);

                // In single-select mode a second photo cannot be added while one is selected, and
                // the toast reports a limit of 1.
                if (!multiSelect && selectedItemCount == 1 && !isChecked) {
                    String toastMessage = String.format(PhotoPickerActivity.this.getString(
                            R.string.msg_over_select), 1);
                    showToast(toastMessage);
                    return false;
                }

                if (selectedItemCount >= maxSelectCount && !isChecked) {
                    String toastMessage = String.format(PhotoPickerActivity.this.getString(
                            R.string.msg_over_select), maxSelectCount);
                    showToast(toastMessage);
                    return false;
                }

                // num is the count after this tap takes effect, since the adapter has not yet
                // applied it.
                int num;
                if (!isChecked) {
                    num = selectedItemCount + 1;
                } else {
                    num = selectedItemCount - 1;
                }

                doneButton.setText(PhotoPickerActivity.this.getString(R.string.btn_select_done) + String.format("(%d/%d)", num, maxSelectCount));

                String previewLabel = PhotoPickerActivity.this.getString(R.string.btn_preview);

                String previewStr = String.format("(%d)",num);

                previewButton.setText(String.format("%s%s",previewLabel,previewStr));

                return true;
            }
        });
        adapter.setOnPhotoClickListener(new PhotoAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, int position, boolean showCamera) {

                if (multiSelect) {
                    // The grid position counts the camera tile only where one is shown (first
                    // album, camera on); getPhoto maps it to the photo, whose index the preview
                    // opens at.
                    List<String> paths = adapter.getCurrentPhotoPaths();
                    Intent intent = PhotoViewActivity.createIntent(getContext(), (ArrayList<String>) paths, paths.indexOf(adapter.getPhoto(position).getPath()),
                            (ArrayList<String>) adapter.getSelectedPhotoPaths(), adapter.getSelectedItemCount());
                    startActivityForResult(intent, 2);
                } else {
                    List<String> photos = new ArrayList<>();
                    photos.add(adapter.getPhoto(position).getPath());
                    adapter.setSelectedPhotoPaths(photos);
                    selectionConfirmed = false;
                    onBackPressed();
                }
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_photos);
        assert recyclerView != null;
        // Adds 1 dp of spacing, rounded to whole pixels by dpToPxInt.
        recyclerView.addItemDecoration(new GridSpacingDecoration(dpToPxInt(getContext(),1.0f)));
        // Three vertical columns; the gap strategy lets items move between spans to close gaps
        // left by cells of uneven height.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3,StaggeredGridLayoutManager.VERTICAL);
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);

        recyclerView.setAdapter(adapter);

        // Looked up here because setListeners, which runs after initViews, attaches its click
        // handler.
        filterButton = (TextView) findViewById(R.id.btn_filter);

        // Built before any camera tap or state restore, the only places that use it.
        takePhotoHelper = new TakePhotoHelper(getContext());
    }

    /**
     * Convert Dp to Pixel
     */
    public float dpToPx( Context context,float dp){
        // A null context yields -1, which dpToPxInt turns into 0.
        if (context == null) {
            return -1;
        }
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Convert Dp to Pixel
     */
    public int dpToPxInt(Context context, float dp) {
        // Rounds to the nearest pixel by adding 0.5 before truncating: at density 2.75, 1 dp gives
        // 2.75 + 0.5 = 3.25, so 3 px.
        return (int) (dpToPx(context, dp) + 0.5f);
    }

    private void showDirectoryPopup() {
        // Rebuilt on each opening of the popup so that it binds the current directories list and
        // current album.
        directoryAdapter = new BaseListAdapter<Album>(getContext(), this.directories, R.layout.item_photo_picker_directory) {
            @Override
            public void bindView(ItemHolder holder, Album album) {
                ((TextView) holder.findView(R.id.tv_directory_name)).setText(album.getName());
                ImageView imageView = holder.findView(R.id.iv_directory_cover);

                Uri uri = Uri.fromFile(new File(album.getCoverPath()));

                Glide.with(PhotoPickerActivity.this.getContext()).load(uri.toString()).into(imageView);

                ((TextView) holder.findView(R.id.tv_photo_counts)).setText(String.valueOf(album.getPhotos().size()));

                // Only the album now shown in the grid gets the checkmark.
                if(adapter.getCurrentDirectory() != null && adapter.getCurrentDirectory().equals(album)){
                    holder.findView(R.id.iv_selected).setVisibility(View.VISIBLE);
                }else {
                    holder.findView(R.id.iv_selected).setVisibility(View.GONE);
                }
            }
        };
        DirectoryPopupDialog directoryPopupDialog = new DirectoryPopupDialog(getContext(), this.directoryAdapter, new DirectoryPopupDialog.OnDirectoryClickListener() {
            @Override
            public void onDirectoryClick(View v, int position) {
                // position indexes the same directories list the popup shows, so the name set
                // below matches the tapped row.
                adapter.setCurrentDirectoryIndex(position);
                adapter.notifyDataSetChanged();

                filterButton.setText(directories.get(position).getName());
                // Rebinds the rows so the checkmark moves to the newly chosen album.
                directoryAdapter.notifyDataSetChanged();
            }
        });
        directoryPopupDialog.setMargin(8);
        directoryPopupDialog.show();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("extra_selected_photo_paths", (ArrayList<String>) adapter.getSelectedPhotoPaths());
        // Paths go back with either code, so the caller sees the selection even on
        // RESULT_CANCELED.
        setResult(selectionConfirmed ? RESULT_CANCELED : RESULT_OK, intent);

        super.onBackPressed();
    }

    @Override
    @SuppressLint("DefaultLocale")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a completed camera capture is handled; any other result code from request 1 is
        // ignored.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            takePhotoHelper.onPhotoTaken();
            // With no albums loaded yet, the photo is not added to the grid.
            if (directories.size() > 0) {
                String directoryCover = takePhotoHelper.getCurrentPhotoPath();

                File file = new File(directoryCover);
                if (file.exists()) {
                    Album directory = directories.get(0);
                    // The photo goes to the front of the first album, which also takes it as
                    // cover; its id is the hash of its path and its size is the file length cast
                    // to int.
                    directory.getPhotos().add(0, new Photo(directoryCover.hashCode(), directoryCover, (int) getFileSize(file,false)));
                    directory.setCoverPath(directoryCover);
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == 2) {
            // Result of the preview started with request code 2, whatever its result code.
            ArrayList<String> photos = data.getStringArrayListExtra("extra_selected_photo_paths");
            //Selected photos when preview
            adapter.setSelectedPhotoPaths(photos);
            adapter.notifyDataSetChanged();

            // Labels are rebuilt from the adapter's count, since the preview may have changed the
            // selection without any onItemCheck call.
            doneButton.setText(getString(R.string.btn_select_done) + String.format("(%d/%d)", adapter.getSelectedItemCount(), maxSelectCount));

            previewButton.setText(String.format("%s%s",getString(R.string.btn_preview),String.format("(%d)",adapter.getSelectedItemCount())));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the helper's state in the bundle so it is there again if the activity is
        // recreated.
        takePhotoHelper.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        takePhotoHelper.restoreState(savedInstanceState);
    }

    private void checkAndRequestPermissions() {

        boolean shouldRequestPermissions = false;

        // Does not stop at the first missing permission; any one missing sets the flag.
        for (String permission : PERMISSIONS) {
            if (PermissionChecker.checkSelfPermission(this, permission) != PermissionChecker.PERMISSION_GRANTED) {
                shouldRequestPermissions = true;
            }
        }

        if (shouldRequestPermissions) {
            // Permission request code 1 comes back only in onRequestPermissionsResult, apart from
            // camera request code 1 in onActivityResult.
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1: {
                // Handles each permission on its own, so read and camera can give separate toasts
                // in one pass.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PermissionChecker.PERMISSION_DENIED) {
                        if (android.Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])) {
                            ToastUtils.showToast(getContext(), PhotoPickerActivity.this.getString(R.string.permission_read_external_storage));
                        }

                        if (android.Manifest.permission.CAMERA.equals(permissions[i])) {
                            ToastUtils.showToast(getApplicationContext(), PhotoPickerActivity.this.getString(R.string.permission_no_camera));
                        }
                    } else if (grantResults[i] == PermissionChecker.PERMISSION_GRANTED) {
                        if (android.Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])) {
                            // A read grant loads the albums that onCreate could not load.
                            loadPhotos();
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * 获取指定文件大小
     */
    public static long getFileSize(File file,boolean androidQ) {
        // A plain file gives its length; a directory gives 0 when androidQ is false, otherwise the
        // recursive sum of its children, so with androidQ true a directory holding files of 100
        // and 50 bytes gives 150.
        long size = 0;
        if (file.isFile()) {
            size = file.length();
        } else {
            if(file.isDirectory()){
                if(!androidQ){
                    return size;
                }
            }
            File[] fileList = file.listFiles();
            for (File aFileList : fileList) {
                size += getFileSize(aFileList,androidQ);
            }

        }
        return size;
    }
}
