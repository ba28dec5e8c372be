/*
 * Keeps a bottom bar in step with an AppBarLayout inside a CoordinatorLayout: whenever the app bar
 * moves, the child view is pushed down by exactly as far as the bar has scrolled up.
 */
package com.obbetix.eim.behavior;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

@SuppressWarnings("ALL")
public class MZBottomBarBehavior extends CoordinatorLayout.Behavior<View> {

  @SuppressWarnings({"unused", "used"})
  public MZBottomBarBehavior(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
    return dependency instanceof AppBarLayout;
  }

  @Override
  public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
    // An app bar scrolled up by 120 px has a top of -120, so the child moves down 120 px.
    // Returning true tells the parent that the child's position changed.
    float translationY = Math.abs(dependency.getTop());
    child.setTranslationY(translationY);
    return true;
  }

}
