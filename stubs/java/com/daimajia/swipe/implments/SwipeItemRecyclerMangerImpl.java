/*
 * Stand-in for daimajia's AndroidSwipeLayout (not on Maven Central): keeps which positions of a
 * RecyclerView adapter are swiped open, restores that state when a row is bound, and in Single mode
 * closes the other shown rows when one opens.
 */
package com.daimajia.swipe.implments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.interfaces.SwipeAdapterInterface;
import com.daimajia.swipe.util.Attributes;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SwipeItemRecyclerMangerImpl
{
	private final SwipeAdapterInterface adapter;
	private Attributes.Mode mode = Attributes.Mode.Single;
	private final Set<Integer> openPositions = new HashSet<>();
	// the rows on screen and the position each was last bound to
	private final Map<SwipeLayout, Integer> shownLayouts = new HashMap<>();

	private final SwipeLayout.SwipeListener swipeListener = new SwipeLayout.SwipeListener() {
		@Override
		public void onOpen(SwipeLayout layout)
		{
			if (mode == Attributes.Mode.Single) {
				openPositions.clear();
				for (SwipeLayout other : shownLayouts.keySet()) {
					if (other != layout) {
						other.close(true);
					}
				}
			}
			Integer position = shownLayouts.get(layout);
			if (position != null) {
				openPositions.add(position);
			}
		}

		@Override
		public void onClose(SwipeLayout layout)
		{
			openPositions.remove(shownLayouts.get(layout));
		}
	};

	public SwipeItemRecyclerMangerImpl(RecyclerView.Adapter adapter)
	{
		this.adapter = (SwipeAdapterInterface) adapter;
	}

	public void setMode(Attributes.Mode mode)
	{
		this.mode = mode;
		openPositions.clear();
	}

	public void bindView(View target, int position)
	{
		SwipeLayout layout = (SwipeLayout) target.findViewById(adapter.getSwipeLayoutResourceId(position));
		shownLayouts.put(layout, position);
		layout.setSwipeListener(swipeListener);
		if (openPositions.contains(position)) {
			layout.open(false);
		} else {
			layout.close(false);
		}
	}

	public void removeShownLayouts(SwipeLayout layout)
	{
		shownLayouts.remove(layout);
	}

	public void closeAllItems()
	{
		openPositions.clear();
		for (SwipeLayout layout : shownLayouts.keySet()) {
			layout.close(true);
		}
	}
}
