/*
 * Row with a title and a right-hand number text, filled from the rntvTitle, rntvNumber and
 * rntvDrawable XML attributes; setMoreText later replaces the number.
 */
package com.obbetix.eim.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetix.eim.R;

/**
 * 我的页面自定义二级条目
 */
public class RightNumberTextView extends RelativeLayout {
  private TextView numberView;
  private String numberValue = "";
  private String titleValue = "";
  /**
   * Defaults to true when rntvDrawable is absent; false strips every compound drawable from the
   * number view.
   */
  private boolean showDrawables;

  public RightNumberTextView(Context context) {
    this(context, null);
  }

  public RightNumberTextView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RightNumberTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initAttributes(context, attrs);
  }

  private void initAttributes(Context context, AttributeSet attrs) {
    LayoutInflater.from(getContext()).inflate(R.layout.layout_mine_item_two, this);

    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RightNumberTextView);
    showDrawables = typedArray.getBoolean(R.styleable.RightNumberTextView_rntvDrawable, true);
    // TypedArray.getString returns null for an attribute not set in XML, which replaces the empty
    // default.
    numberValue = typedArray.getString(R.styleable.RightNumberTextView_rntvNumber);
    titleValue = typedArray.getString(R.styleable.RightNumberTextView_rntvTitle);
    // Recycled before initViews because only the copied values are needed after this point.
    typedArray.recycle();

    initViews();
  }

  private void initViews() {
    TextView title = (TextView) findViewById(R.id.mine_item_title);
    numberView = (TextView) findViewById(R.id.mine_item_number);
    title.setText(titleValue);
    numberView.setText(numberValue);

    if (!showDrawables)
      numberView.setCompoundDrawables(null, null, null, null);
  }

  public void setMoreText(String moreText) {
    numberView.setText(moreText);
  }
}
