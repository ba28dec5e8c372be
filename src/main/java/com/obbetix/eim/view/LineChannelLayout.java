/*
 * Lays out a fixed set of line buttons from an inflated layout, fills them from a list of line
 * infos and reports taps as the matching line info. The buttons are gathered once, row by row.
 * setData hides them all, then shows one per line in the slot chosen by getLineChildView, storing
 * the line index as the view's id. onClick reads that id back to find the line, so taps reach the
 * listener only after setData has run.
 */
package com.obbetix.eim.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetix.eim.R;
import com.obbetix.eim.bean.MZLineInfo;
import com.obbetix.photopicker.util.ClickUtils;

import java.util.ArrayList;
import java.util.List;

public class LineChannelLayout extends LinearLayout implements View.OnClickListener {
    private List<TextView> channelViews = new ArrayList<TextView>();
    private List<MZLineInfo> lines = new ArrayList<MZLineInfo>();

    public LineChannelLayout(Context context) {
        this(context, null);
    }

    public LineChannelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChannelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_live_channel, this);

        // Every direct child of the inflated layout must be a container holding only TextViews;
        // the order collected here defines the slot indexes used by getLineChildView.
        for (int i = 0; i < getChildCount(); i++) {
            ViewGroup childContainer = (ViewGroup) getChildAt(i);
            for (int j = 0; j < childContainer.getChildCount(); j++) {
                TextView channelView = (TextView) childContainer.getChildAt(j);
                channelView.setOnClickListener(this);
                channelViews.add(channelView);
            }

        }
    }

    private OnLineClickListener clickListener;

    public interface OnLineClickListener {
        void onLineClick(View view, MZLineInfo lineInfo);
    }

    public void setOnItemClicked(OnLineClickListener listener) {
        clickListener = listener;
    }

    public void setData(List<MZLineInfo> lineInfos, int lineIndex) {
        timber.log.Timber.d("setData# %s, lineIndex:%d", lineInfos, lineIndex);
        lines.clear();
        // Hiding every slot first removes buttons left over from a longer previous list.
        for (TextView v : channelViews) {
            v.setVisibility(View.GONE);
        }

        if (lineInfos != null) {
            lines.addAll(lineInfos);
            final int lineCnt = lineInfos.size();
            for (int j = 0; j < lineCnt; j++) {
                MZLineInfo lineInfo = lineInfos.get(j);
                TextView channelView = (TextView) getLineChildView(j, lineCnt);
                // The id is the index into lines that onClick reads back; it replaces any id the
                // layout gave the view.
                channelView.setId(j);
                channelView.setText(lineInfo.getName());
                channelView.setVisibility(View.VISIBLE);
                // Only the slot at lineIndex is marked selected, so an index outside the list
                // selects none.
                channelView.setSelected(lineIndex == j);
            }
        }
    }

    /**
     * 页面显示的线路按钮不连续，调整子View。
     *
     * @param i       子View的索引
     * @param lineCnt 线路总数
     * @return 需要对调的子View, 此View排在第(i+1)个
     */
    private View getLineChildView(int i, int lineCnt) {
        int j = i;
        switch (lineCnt) {
            case 2:
                if (i == 1) {
                    j = 4;
                }
                break;
            case 3:
                if (i == 1) {
                    j = 4;
                }
                if (i == 2) {
                    j = 5;
                }
                break;
            case 4:
                if (i == 2) {
                    j = 4;
                }
                if (i == 3) {
                    j = 5;
                }
                break;
            case 5:
                if (i == 2) {
                    j = 5;
                }
                if (i == 3) {
                    j = 6;
                }
                break;
            case 6:
                if (i == 3) {
                    j = 6;
                }
                break;
            case 7:
                if (i == 3) {
                    j = 7;
                }
                break;
        }
        timber.log.Timber.d("getChildView# index:%d lineCnt:%d swappedIndex:%d", i, lineCnt, j);
        return channelViews.get(j);
    }

    @Override
    public void onClick(View view) {
        if (ClickUtils.isFastClick()) return;
        timber.log.Timber.d("onClick# id:%d", view.getId());

        // Ignores views whose id is not a current line index, such as slots whose id was never set
        // by setData.
        if (view.getId() >= 0 && view.getId() < lines.size()) {
            if (clickListener != null) {
                timber.log.Timber.d("onClick# invoke callback");
                clickListener.onLineClick(view, lines.get(view.getId()));
            }
        }
    }
}
