/*
 * Footer view for a RecyclerView that shows a spinner, a hint or nothing according to a LoadState,
 * and calls an OnLoadMoreListener for the next page each time it enters LOADING. bindRecyclerView
 * watches scrolling: it hides the footer when the whole list fits, loads at the end when autoFresh
 * is on, or reveals the footer otherwise; a tap in NORMAL or FAILURE also starts loading. Callers
 * report results with updateCount or setLoadFailure to leave LOADING.
 */
package com.obbetix.eim.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetix.eim.R;

public class RecyclerLoadMore extends RelativeLayout {

  private RotateAnimation rotateAnimation;

  private ImageView loadingIcon;
  private TextView hintText;
  /**
   * Starts as HIDE, matching the invisible view set up in initView.
   */
  private LoadState state = LoadState.HIDE;
  private OnLoadMoreListener listener = null;
  /**
   * When true, reaching the end of the list while scrolling starts a load without a tap.
   */
  private Boolean autoFresh = false;
  /**
   * Kept up to date even while hidden, so the footer reappears as ALL_LOADED rather than NORMAL.
   */
  private Boolean allLoaded = false;

  public enum LoadState {
    HIDE,          //隐藏布局
    NORMAL,        //普通状态/松开加载
    FAILURE,       //加载失败
    LOADING,       //正在加载
    ALL_LOADED     //已经加载完成无需再次加载
  }

  public void setState(LoadState loadState) {
    applyState(loadState);
  }

  public void setListener(OnLoadMoreListener listener) {
    this.listener = listener;
  }

  /**
   * Repeating the current state changes nothing except restarting the spinner for LOADING, so
   * onLoadMore fires once per entry into LOADING, not once per scroll event.
   */
  private void applyState(LoadState loadState) {
    if (state == loadState) {
      if (loadState == LoadState.LOADING)
        loadingIcon.startAnimation(rotateAnimation);
      return;
    }
    state = loadState;
    switch (loadState) {
      case HIDE:
        loadingIcon.clearAnimation();
        setVisibility(INVISIBLE);
        break;
      case LOADING:
        if (listener != null) listener.onLoadMore();
        setVisibility(VISIBLE);
        loadingIcon.setVisibility(VISIBLE);
        loadingIcon.startAnimation(rotateAnimation);
        hintText.setText("");
        break;
      case NORMAL:
        setVisibility(VISIBLE);
        loadingIcon.clearAnimation();
        loadingIcon.setVisibility(INVISIBLE);
        hintText.setText("");
        break;
      case FAILURE:
        setVisibility(VISIBLE);
        loadingIcon.clearAnimation();
        loadingIcon.setVisibility(INVISIBLE);
        hintText.setText("");
        break;
      case ALL_LOADED:
        setVisibility(VISIBLE);
        loadingIcon.clearAnimation();
        loadingIcon.setVisibility(INVISIBLE);
        hintText.setText("没有更多数据");
        break;
    }
  }

  public RecyclerLoadMore(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public RecyclerLoadMore(Context context) {
    this(context, null);
  }

  private void initView() {
    LayoutInflater.from(getContext()).inflate(R.layout.recycler_load_more, this, true);
    // One full turn per second about the icon's centre, repeating until clearAnimation.
    rotateAnimation = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    rotateAnimation.setDuration(1000L);
    rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
    loadingIcon = (ImageView) findViewById(R.id.iv_loading);
    hintText = (TextView) findViewById(R.id.tv_hint);
    hintText.setText("");
    loadingIcon.setVisibility(INVISIBLE);
    setVisibility(INVISIBLE);
  }

  public static interface OnLoadMoreListener {
    void onLoadMore();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // A touch starts a load only from NORMAL or FAILURE and only when a listener is set; every
    // touch is consumed either way.
    if ((state == LoadState.NORMAL || state == LoadState.FAILURE)
            && event.getAction() == MotionEvent.ACTION_DOWN
            && listener != null) {
      applyState(LoadState.LOADING);
    }
    return true;
  }

  /**
   * For example 20 of 20 loaded gives ALL_LOADED and 10 of 20 gives NORMAL; a hidden footer only
   * records the result.
   */
  public void updateCount(int current, int total) {
    allLoaded = current >= total;
    if (state == LoadState.HIDE) return;
    if (current >= total) {
      setState(LoadState.ALL_LOADED);
    } else {
      setState(LoadState.NORMAL);
    }
  }

  public void setLoadFailure() {
    setState(LoadState.FAILURE);
  }

  public void setAutoFresh(Boolean auto) {
    autoFresh = auto;
  }

  public void bindRecyclerView(RecyclerView recyclerView) {
    // The scroll listener is attached only if a layout manager is already set, and only a
    // LinearLayoutManager is handled.
    if (recyclerView.getLayoutManager() != null)
      recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
          super.onScrolled(recyclerView, dx, dy);
          if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstVisiblePos = layoutManager.findFirstCompletelyVisibleItemPosition();
            int childCount = layoutManager.getChildCount();
            int itemCount = layoutManager.getItemCount();
            // When the first item is fully visible and every item has a laid-out child, the list
            // fits on screen, so the footer is hidden.
            if (firstVisiblePos == 0 && childCount == itemCount) {
              applyState(LoadState.HIDE);
            } else if (autoFresh && firstVisiblePos + childCount >= itemCount && state != LoadState.ALL_LOADED && state != LoadState.FAILURE) {
              applyState(LoadState.LOADING);
            } else if (state == LoadState.HIDE && !allLoaded) {
              applyState(LoadState.NORMAL);
            } else if (state == LoadState.HIDE && allLoaded) {
              applyState(LoadState.ALL_LOADED);
            }
          }
        }
      });
  }
}
