/*
 * Builds a paged grid of extend-menu buttons below the chat input. initViews inflates the layout,
 * takes the fixed item list and splits it into pages of columns times rows items. Each page
 * becomes a GridView, and MenuPagerAdapter hands those views to a ViewPager that has a
 * CirclePageIndicator bound to it. A tap on a cell looks up the item through that grid's own
 * adapter and passes the item's type to the OnExtendItemClickListener, if one is set. The listener
 * is read at tap time, so setListener may be called after construction.
 */
package com.obbetix.eim.im.ui.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetix.eim.R;
import com.obbetix.mzlibs.adapter.ListViewHolder;
import com.obbetix.mzlibs.adapter.SimpleListAdapter;
import com.obbetix.mzlibs.view.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ChatExtendMenu extends LinearLayout {
    private List<ExtendItem> extendItems;
    private ViewPager viewPager;

    /**
     * Grid shape for each page: 4 columns by 2 rows gives 8 slots per page. Field initializers run
     * before the constructor body, so these values are in place when initViews computes the page
     * size.
     */
    private int columns = 4;
    private int rows = 2;
    private CirclePageIndicator indicator;
    /**
     * May stay null; in that case taps are ignored.
     */
    private OnExtendItemClickListener listener;

    public ChatExtendMenu(Context context) {
        this(context, null);
    }

    public ChatExtendMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatExtendMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setListener(OnExtendItemClickListener listener) {
        this.listener = listener;
    }

    private void initViews() {
        // Passing this as root attaches the inflated children to this LinearLayout, so the
        // findViewById calls below can find the pager and the indicator.
        LayoutInflater.from(getContext()).inflate(R.layout.chat_input_extend_menu, this);
        // Must be filled before getGridChildViews runs, because that method splits this list into
        // pages.
        extendItems = getExtendItems();

        this.viewPager = (ViewPager) findViewById(R.id.ciem_viewpager);
        viewPager.setAdapter(new MenuPagerAdapter(getGridChildViews()));
        indicator = (CirclePageIndicator) findViewById(R.id.ciem_indicator);
        indicator.setViewPager(viewPager);
        indicator.setSnap(true);
        // Hides the page dots when the items do not fill one page; with the current 4 items
        // against 8 slots, 4 < 8, so the dots are hidden.
        if (extendItems.size() < columns * rows) {
            indicator.setVisibility(INVISIBLE);
        }
    }

    private List<View> getGridChildViews() {
        List<View> pagerItems = new ArrayList<>();
        int pageSize = columns * rows;
        int totalCount = extendItems.size();
        // Ceiling division: 4 items over 8 slots gives 4 % 8 = 4, so 0 + 1 = 1 page; 16 items give
        // exactly 2 pages; an empty list gives 0 pages and the pager is empty.
        int pages = totalCount % pageSize == 0 ? totalCount / pageSize : totalCount / pageSize + 1;
        for (int i = 0; i < pages; i++) {
            List<ExtendItem> pageItems = new ArrayList<>();
            // Every page except the last takes a full pageSize slice.
            if (i != pages - 1) {
                pageItems.addAll(extendItems.subList(i * pageSize, pageSize * (i + 1)));
            } else {

                // The last page takes whatever remains, for example subList(0, 4) when there are 4
                // items.
                pageItems.addAll(extendItems.subList(i * pageSize, totalCount));
            }

            GridView gridView = new GridView(getContext());
            gridView.setNumColumns(columns);
            gridView.setAdapter(new SimpleListAdapter<ExtendItem>(getContext(), pageItems, R.layout.menu_item_extend) {
                @Override
                public void convert(ListViewHolder holder, ExtendItem extendItem) {
                    ((ImageView) holder.getView(R.id.extend_iv_item)).setImageResource(extendItem.iconRes);
                    ((TextView) holder.getView(R.id.extend_tv_item)).setText(extendItem.name);
                }
            });
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (listener != null) {
                        // The position counts from the start of this page's grid, so the item
                        // comes from this grid's adapter and not from an index into extendItems.
                        ExtendItem item = (ExtendItem) parent.getAdapter().getItem(position);
                        listener.onClick(view, item.type);
                    }
                }
            });
            pagerItems.add(gridView);
        }

        return pagerItems;
    }

    private List<ExtendItem> getExtendItems() {
        List<ExtendItem> items = new ArrayList<>();
        // The third argument is the type code (1 to 4) that the listener receives.
        items.add(new ExtendItem("图片", R.drawable.ease_chat_image_normal, 1));
        items.add(new ExtendItem("小视频", R.drawable.ease_chat_takepic_normal, 2));
        items.add(new ExtendItem("位置", R.drawable.ease_chat_location_normal, 3));
        items.add(new ExtendItem("文件", R.drawable.ease_chat_item_file, 4));
        return items;
    }

    /**
     * Holds one menu entry: its label, its drawable resource and the type code reported on a tap.
     */
    private class ExtendItem {
        public String name;
        public int iconRes;
        public int type;

        public ExtendItem(String name, int iconRes, int type) {
            this.name = name;
            this.iconRes = iconRes;
            this.type = type;
        }
    }

    /**
     * Serves the prebuilt page views. The same View objects are added and removed as the user
     * swipes, and they are never recreated.
     */
    private class MenuPagerAdapter extends PagerAdapter {

        private List<View> pageViews;

        public MenuPagerAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough here.
            return view == o;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position));
            // The returned key is the view, which isViewFromObject matches by identity.
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }
    }

    /**
     * Receives the tapped cell view and the item's type code.
     */
    public interface OnExtendItemClickListener {
        void onClick(View itemView, int type);
    }
}
