/*
 * Queries external image storage in the background and groups the rows into albums by bucket. load
 * starts loader 0 on the activity's LoaderManager. onCreateLoader builds an ImageCursorLoader
 * using the gif flag from the bundle, and onLoadFinished passes the cursor to buildAlbums.
 * buildAlbums makes one Album per bucket plus a leading "All Images" album and hands the list to
 * the listener. Because the id is fixed at 0, a later load on the same activity reuses the
 * existing loader and its original arguments.
 */
package com.obbetix.photopicker.util;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.obbetix.photopicker.Album;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class AlbumLoader {

    public interface OnAlbumsLoadedListener {
        void onAlbumsLoaded(List<Album> albums);
    }

    public static void load(FragmentActivity activity, Bundle bundle, OnAlbumsLoadedListener listener) {
        // The bundle must not be null, since onCreateLoader calls getBoolean on it.
        activity.getSupportLoaderManager().initLoader(0, bundle, new AlbumLoaderCallbacks(activity, listener));
    }

    private static class AlbumLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        private Context context;
        private OnAlbumsLoadedListener listener;

        public AlbumLoaderCallbacks(Context context, OnAlbumsLoadedListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Without "extra_show_gif" the flag is false, so only JPEG and PNG rows are queried.
            return new ImageCursorLoader(context, args.getBoolean("extra_show_gif", false));
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            buildAlbums(loader, (Cursor) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }

        /**
         * A null cursor yields no callback at all. Rows come newest first, so each bucket's cover
         * and date come from its newest image.
         */
        public void buildAlbums(Loader<Cursor> loader, Cursor data) {
            if (data != null) {
                List<Album> items = new ArrayList<>();

                Album allAlbum = new Album();
                allAlbum.setName("All Images");
                allAlbum.setId("All");

                while (data.moveToNext()) {
                    // 要绑定的id：
                    //   MediaStore.Images.Media._ID -> long
                    int id = data.getInt(data.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                    // 图片的路径：
                    //   MediaStore.Images.Media.DATA -> String
                    String path = data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    // 所属相册的id：
                    //   MediaStore.Images.Media.BUCKET_ID -> long
                    String album_id = data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
                    // 所属相册的名字：
                    //   MediaStore.Images.Media.BUCKET_DISPLAY_NAME -> String
                    String album_name = data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));

                    // 创建不重复的相册
                    Album album = new Album();
                    album.setId(album_id);
                    album.setName(album_name);
                    // Whether a bucket already exists depends on Album's equals, checked by a
                    // linear search through items.
                    if (!items.contains(album)) {
                        // 创建相册封面
                        album.setCoverPath(path);
                        album.addPhoto(id, path, 0);
                        // 设置相册文件夹创建时间
                        album.setDateAdded(data.getLong(data.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED)));
                        // 向相册中添加图片
                        items.add(album);
                    } else {
                        // 若已有相同名字的相册，则直接向其添加图片
                        items.get(items.indexOf(album)).addPhoto(id, path, 0);
                    }

                    // 向[所有图片的相册]添加图片
                    allAlbum.addPhoto(id, path, 0);
                }

                // 创建[所有图片的相册]并设置封面
                if (allAlbum.getPhotoPaths().size() > 0) {
                    allAlbum.setCoverPath(allAlbum.getPhotoPaths().get(0));
                }
                // "All Images" is inserted at index 0 even when it holds no photos, so the
                // listener never receives an empty list.
                items.add(0, allAlbum);

                // 返回加载完毕的监听器
                if (listener != null) {
                    listener.onAlbumsLoaded(items);
                }
            }
        }

        /**
         * Every column that buildAlbums reads must be in this projection, or getColumnIndexOrThrow
         * throws.
         */
        public static class ImageCursorLoader extends CursorLoader {
            final String[] PROJECTION = {
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.DATE_ADDED,
            };

            public ImageCursorLoader(Context context, boolean showGif) {
                super(context);

                setProjection(PROJECTION);
                setUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The newest images come first, which is what makes the first image seen per
                // bucket its cover.
                setSortOrder(MediaStore.Images.Media.DATE_ADDED + " DESC");

                // 获取指定类别的图片
                String selection =
                        MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? " +
                                (showGif ?
                                        "or " + MediaStore.Images.Media.MIME_TYPE + "=?" :
                                        "");
                // With showGif false this is "mime_type=? or mime_type=? " with two placeholders.
                // With showGif true a third "or mime_type=?" is added.
                setSelection(selection);

                // 若已开启显示gif模式，则显示全部的gif
                String[] selectionArgs = showGif ?
                        new String[]{"image/jpeg", "image/png", "image/gif"}
                        : new String[]{"image/jpeg", "image/png"};
                // The number of values must match the placeholders above: two without GIF, three
                // with it.
                setSelectionArgs(selectionArgs);
            }
        }
    }
}
