/*
 * A LinearLayout that inflates an emoji panel and pages emoji grids through a ViewPager with a
 * snapping circle page indicator. Emoji names are generated as numbered drawable names, then cut
 * into pages of columns*rows-1 entries, and each page gets a trailing delete key. Tapping an emoji
 * reads the public static field of EmojiParser named after it, turns its value into a Spannable
 * through EmojiParser.toEmojiSpannable and passes that to the listener; tapping the delete key
 * calls onDeleteClick. The pages are built once, in init, during construction.
 */
package com.obbetix.eim.im.ui.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obbetix.eim.R;
import com.obbetix.mzlibs.adapter.ListViewHolder;
import com.obbetix.mzlibs.adapter.SimpleListAdapter;
import com.obbetix.mzlibs.view.CirclePageIndicator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MZEmojiInputMenu extends LinearLayout {

	private ViewPager viewPager;

	private CirclePageIndicator indicator;

	/**
	 * columns and rows are read only while init builds the pages, so changing them later has no
	 * effect on the grids already built.
	 */
	private int columns = 7;

	private int rows = 3;

	private EmojiInputListener listener;

	/**
	 * Holds ee_1 up to ee_(count-1), one fewer name than EmojiParser.getEmojiCount().
	 */
	private List<String> emojiNames;

	public MZEmojiInputMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MZEmojiInputMenu(Context context) {
		this(context, null);
	}

	public MZEmojiInputMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setListener(EmojiInputListener listener) {
		this.listener = listener;
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.chat_input_emojicon_menu, this);
		// Names have to be loaded before getGridChildViews runs, because that method slices this
		// list.
		emojiNames = loadEmojiNames(EmojiParser.getEmojiCount());
		viewPager = (ViewPager) findViewById(R.id.ciem_viewpager);
		viewPager.setAdapter(new EmojiPagerAdapter(getGridChildViews()));
		indicator = (CirclePageIndicator) findViewById(R.id.ciem_indicator);
		indicator.setViewPager(viewPager);
		indicator.setSnap(true);
	}

	public interface EmojiInputListener {

		void onEmojiSelected(CharSequence text);

		void onDeleteClick();
	}

	private List<View> getGridChildViews() {
		List<View> views = new ArrayList<View>();
		// 每页保留一个位置给删除按钮
		int emojisPerPage = columns * rows - 1;
		// Page count rounds up, e.g. 50 emoji at 20 per page gives 50/20 = 2 plus one for the
		// remainder of 10, so 3 pages.
		int count = EmojiParser.getEmojiCount();
		int screenNum;
		if (count % emojisPerPage == 0) {
			screenNum = count / emojisPerPage;
		} else {
			screenNum = count / emojisPerPage + 1;
		}
		for (int i = 0; i < screenNum; i++) {
			List<String> list = new ArrayList<String>();
			if (i != screenNum - 1) {
				list.addAll(emojiNames.subList(emojisPerPage * i,
						emojisPerPage * (i + 1)));
			} else {
				// The last page ends at count-1, which is the size of emojiNames, so it takes
				// whatever is left; with 50 emoji that is entries 40 to 48, nine names.
				list.addAll(emojiNames.subList(emojisPerPage * i,
						count - 1));
			}
			// Sentinel key for the delete button; it also serves as the drawable name that the
			// adapter resolves for that cell.
			list.add("ee_delete_expression");
			GridView gv = new GridView(getContext());
			gv.setNumColumns(columns);
			gv.setAdapter(new SimpleListAdapter<String>(getContext(), list,
					R.layout.item_emojicon) {
				@Override
				public void convert(final ListViewHolder holder, String item) {
					final ImageView expressionView = holder
							.getView(R.id.emoji_iv_expression);
					// Each item string is used directly as a drawable resource name in this app's
					// package.
					int resId = MZEmojiInputMenu.this.getContext()
							.getResources()
							.getIdentifier(item, "drawable",
									MZEmojiInputMenu.this.getContext().getPackageName());
					expressionView.setImageResource(resId);
				}
			});
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (listener != null) {
						// The clicked cell's item string is both the delete sentinel and the name
						// of the EmojiParser field that is read.
						String key = (String) parent.getAdapter().getItem(position);
						if (key.equals("ee_delete_expression")) {
							listener.onDeleteClick();
						} else {
							try {
								// The field is static, so get(null) reads it; if no such field
								// exists or its value is not a CharSequence, the exception is
								// printed and the listener is not called.
								Field field = Class.forName(
										EmojiParser.class.getName()).getField(key);
								Spannable spanned = EmojiParser.toEmojiSpannable(
										getContext(), (CharSequence) field.get(null));
								listener.onEmojiSelected(spanned);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			});
			views.add(gv);
		}
		return views;
	}

	/**
	 * Serves the prebuilt grid views; instantiateItem adds a page's view and returns that same
	 * view as the page key, which is why isViewFromObject tests identity.
	 */
	private class EmojiPagerAdapter extends PagerAdapter {
		private List<View> views;

		public EmojiPagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}
	}

	private List<String> loadEmojiNames(int size) {
		List<String> names = new ArrayList<String>();
		// Starting at 1 and stopping before size yields size-1 names, e.g. size 50 gives ee_1 to
		// ee_49.
		for (int i = 1; i < size; i++) {
			names.add("ee_" + i);
		}
		return names;
	}
}
