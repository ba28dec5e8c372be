/*
 * Stand-in for daimajia's AndroidSwipeLayout (not on Maven Central): a FrameLayout whose last child
 * is the surface and whose first child is the bottom view, laid out at the right edge. Dragging the
 * surface to the left uncovers the bottom view; on release it settles open or closed.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout
{
	private final ViewDragHelper dragHelper;
	private boolean open;
	private SwipeListener swipeListener;

	public SwipeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
			@Override
			public boolean tryCaptureView(View child, int pointerId)
			{
				return child == getSurfaceView();
			}

			@Override
			public void onViewCaptured(View capturedChild, int activePointerId)
			{
				// a horizontal drag is this row's, not the list's
				getParent().requestDisallowInterceptTouchEvent(true);
			}

			@Override
			public int getViewHorizontalDragRange(View child)
			{
				return getBottomView().getWidth();
			}

			@Override
			public int clampViewPositionHorizontal(View child, int left, int dx)
			{
				return Math.max(getPaddingLeft() - getBottomView().getWidth(), Math.min(left, getPaddingLeft()));
			}

			@Override
			public void onViewReleased(View releasedChild, float xvel, float yvel)
			{
				boolean toOpen = xvel < 0 || (xvel == 0 && getPaddingLeft() - releasedChild.getLeft() > getBottomView().getWidth() / 2);
				moveTo(toOpen, true);
			}
		});
	}

	public View getSurfaceView()
	{
		return getChildAt(getChildCount() - 1);
	}

	private View getBottomView()
	{
		return getChildAt(0);
	}

	public void setSwipeListener(SwipeListener listener)
	{
		swipeListener = listener;
	}

	public void open(boolean smooth)
	{
		moveTo(true, smooth);
	}

	public void close(boolean smooth)
	{
		moveTo(false, smooth);
	}

	private void moveTo(boolean toOpen, boolean smooth)
	{
		View surface = getSurfaceView();
		int left = getPaddingLeft() - (toOpen ? getBottomView().getWidth() : 0);
		if (smooth) {
			if (dragHelper.smoothSlideViewTo(surface, left, surface.getTop())) {
				ViewCompat.postInvalidateOnAnimation(this);
			}
		} else {
			dragHelper.abort();
			surface.offsetLeftAndRight(left - surface.getLeft());
		}
		// The listener is told as soon as the target is chosen, before a smooth slide ends. In the
		// library, onOpen and onClose come only once the surface reaches that position.
		if (open != toOpen) {
			open = toOpen;
			if (swipeListener != null) {
				if (toOpen) {
					swipeListener.onOpen(this);
				} else {
					swipeListener.onClose(this);
				}
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		View bottomView = getBottomView();
		int end = right - left - getPaddingRight();
		bottomView.layout(end - bottomView.getMeasuredWidth(), bottomView.getTop(), end, bottomView.getBottom());
		if (open) {
			getSurfaceView().offsetLeftAndRight(-bottomView.getWidth());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		return dragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		dragHelper.processTouchEvent(event);
		return true;
	}

	@Override
	public void computeScroll()
	{
		if (dragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	/**
	 * Told when the layout has been opened or closed, by a swipe or by open/close.
	 */
	public interface SwipeListener
	{
		/**
		 * Only onOpen and onClose exist here. The library's listener also hears start of open or
		 * close, each move, and hand release.
		 */
		void onOpen(SwipeLayout layout);

		void onClose(SwipeLayout layout);
	}
}
