package com.obbetix.eim.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Switching between the room tabs: the page leaving fades and shrinks a little, the page coming in
 * does the reverse.
 */
public class RoomPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // Position is -1..1 for the pages beside the current one. The clamp keeps pages further
        // off at 0.5 alpha and 0.9 scale. For example, 0.4 gives alpha 0.8 and scale 0.96.
        float offset = Math.min(1f, Math.abs(position));
        page.setAlpha(1f - offset * 0.5f);
        page.setScaleX(1f - offset * 0.1f);
        page.setScaleY(1f - offset * 0.1f);
    }
}
