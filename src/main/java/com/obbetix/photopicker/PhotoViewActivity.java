/*
 * Shows a full-screen pager over a list of photo paths, started either as a plain viewer (start)
 * or as a preview whose result carries the edited selection (createIntent). Whether the
 * selected-paths extra is present decides the mode everywhere. In preview mode the checkbox is
 * shown, a photo tap toggles the overlays instead of leaving, and back returns a result instead of
 * zooming out. The pager's primary fragment is kept in currentFragment, so the first-launch
 * zoom-in and the closing zoom-out act on the visible page.
 */
package com.obbetix.photopicker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.mzninegridview.widget.SmoothPhotoView;

import java.util.ArrayList;

/**
 * 大图浏览: 左右滑动的 PhotoViewFragment。从选图页预览时还可以勾选 / 取消当前图片, 返回时带回选中的图片
 */
public class PhotoViewActivity extends BaseActivity {

    /**
     * @param startBounds 缩略图在屏幕上的位置, 与 urls 一一对应; 为 null 时不做放大动画
     */
    public static void start(Context context, ArrayList<Rect> startBounds, ArrayList<String> urls, int index) {
        // onCreate reads each extra back by the same key; a null startBounds list still travels as
        // a null extra.
        Intent intent = new Intent(context, PhotoViewActivity.class);
        intent.putParcelableArrayListExtra("extra_start_bounds", startBounds);
        intent.putStringArrayListExtra("extra_photo_paths", urls);
        intent.putExtra("extra_index", index);
        context.startActivity(intent);
    }

    /**
     * 选图页的预览; 返回的 extra_selected_photo_paths 是预览后选中的图片
     */
    public static Intent createIntent(Context context, ArrayList<String> paths, int index,
                                      ArrayList<String> selected, int selectedCount) {
        // No start bounds are put here, so pages in preview mode get no bounds argument.
        Intent intent = new Intent(context, PhotoViewActivity.class);
        intent.putStringArrayListExtra("extra_photo_paths", paths);
        intent.putExtra("extra_index", index);
        intent.putStringArrayListExtra("extra_selected_photo_paths", selected);
        // The count travels apart from the list and is shown in the checkbox label.
        intent.putExtra("extra_selected_count", selectedCount);
        return intent;
    }

    /**
     * The pager's page count and each page's url come from this list, so it must be non-null.
     */
    private ArrayList<String> paths;
    private ArrayList<Rect> startBounds;
    // 不是预览时为 null
    private ArrayList<String> selectedPaths;
    /**
     * Changed by one on each toggle and shown as 选择(n); it is never recomputed from selectedPaths.
     */
    private int selectedCount;

    private ViewPager viewPager;
    private TextView indexText;
    private CheckBox selectBox;
    /**
     * The page the pager last made primary; null until the pager first sets it.
     */
    private PhotoViewFragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);

        paths = getIntent().getStringArrayListExtra("extra_photo_paths");
        startBounds = getIntent().getParcelableArrayListExtra("extra_start_bounds");
        selectedPaths = getIntent().getStringArrayListExtra("extra_selected_photo_paths");
        selectedCount = getIntent().getIntExtra("extra_selected_count", 0);
        int index = getIntent().getIntExtra("extra_index", 0);

        indexText = (TextView) findViewById(R.id.tv_photo_view_index);
        selectBox = (CheckBox) findViewById(R.id.cb_photo_view_select);
        viewPager = (ViewPager) findViewById(R.id.vp_photo_view);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Bundle args = new Bundle();
                args.putString("extra_photo_url", paths.get(position));
                // Bounds are optional per page: pages beyond the list, or every page when the list
                // is null, open without them.
                if (startBounds != null && position < startBounds.size()) {
                    args.putParcelable("extra_photo_start_Bounds", startBounds.get(position));
                }
                Fragment fragment = new PhotoViewFragment();
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                super.setPrimaryItem(container, position, object);
                // The pager calls this whenever the shown page settles, so the field follows
                // swipes too.
                currentFragment = (PhotoViewFragment) object;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // showIndex is also called directly below, which covers the starting page whether or not a
        // page-selected event arrives for it.
        viewPager.setCurrentItem(index);

        if (selectedPaths != null) {
            selectBox.setVisibility(View.VISIBLE);
            selectBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSelected();
                }
            });
        }
        showIndex(index);

        // Only on first creation; after a recreation the page opens without the zoom-in.
        if (savedInstanceState == null) {
            // 第一次布局后当前页的 fragment 才有 view, 再从缩略图的位置放大
            indexText.setVisibility(View.INVISIBLE);
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    if (currentFragment != null) {
                        currentFragment.transformIn(new SmoothPhotoView.onTransformListener() {
                            @Override
                            public void onTransformCompleted() {
                                indexText.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            });
        }
    }

    private void showIndex(int position) {
        // Position 2 of 10 photos shows 3/10.
        indexText.setText(String.format("%d/%d", position + 1, paths.size()));
        if (selectedPaths != null) {
            // The checkbox follows the page, so it is set again from selectedPaths on every page
            // change.
            selectBox.setChecked(selectedPaths.contains(paths.get(position)));
            selectBox.setText(String.format("选择(%d)", selectedCount));
        }
    }

    private void toggleSelected() {
        String path = paths.get(viewPager.getCurrentItem());
        // A CheckBox has already toggled itself when its click listener runs, so isChecked is the
        // new state, and checked means add.
        if (selectBox.isChecked()) {
            selectedPaths.add(path);
            selectedCount++;
        } else {
            // remove(Object) drops only the first matching path.
            selectedPaths.remove(path);
            selectedCount--;
        }
        selectBox.setText(String.format("选择(%d)", selectedCount));
    }

    /**
     * PhotoViewFragment 里点了图片: 预览时显示 / 隐藏页码和勾选框, 否则退出
     */
    public void onPhotoTap() {
        if (selectedPaths != null) {
            // Both overlays take their new visibility from the checkbox's, so they stay in step.
            int visibility = selectBox.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
            indexText.setVisibility(visibility);
            selectBox.setVisibility(visibility);
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        if (selectedPaths != null) {
            Intent data = new Intent();
            // The result holds the selection passed in, changed by the toggles made here.
            data.putStringArrayListExtra("extra_selected_photo_paths", selectedPaths);
            setResult(RESULT_OK, data);
            super.onBackPressed();
        } else if (currentFragment != null) {
            // 缩回缩略图的位置再关闭
            currentFragment.transformOut(new SmoothPhotoView.onTransformListener() {
                @Override
                public void onTransformCompleted() {
                    finish();
                    // No window animation runs on top of the zoom-out that has just played.
                    overridePendingTransition(0, 0);
                }
            });
        } else {
            // Without a page fragment there is nothing to zoom out, so the activity closes
            // normally.
            super.onBackPressed();
        }
    }
}
