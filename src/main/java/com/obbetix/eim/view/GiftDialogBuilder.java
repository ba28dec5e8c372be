/*
 * Builds a bottom sheet dialog holding either the horizontal GiftBarView (type 1) or the paged
 * GiftPagerView (any other type). Both views are created in the constructor, and GiftPagerView
 * starts its gift and balance requests as soon as it is constructed. The setters return the
 * builder for chaining and only store values; build copies them into the chosen view. Each tap is
 * routed through a wrapper that calls the client listener and then closes the sheet if
 * dismissOnClick is set. build also expands the sheet and clears the sheet frame's background.
 */
package com.obbetix.eim.view;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;

import com.obbetix.eim.R;
import com.obbetix.eim.bean.MZGift;

public class GiftDialogBuilder {

  private final Context context;

  private BottomSheetDialog dialog;

  private GiftBarView horizontalView;

  private GiftPagerView verticalView;

  private GiftRecyclerView.OnGiftClickListener clickListener;

  /**
   * When true, any gift tap closes the dialog after the client listener runs.
   */
  private boolean dismissOnClick = false;

  // 1 shows the horizontal gift bar, anything else the paged grid
  private int type = 1;
  private String roomId;

  public GiftDialogBuilder(Context context, int type) {
    this.context = context;
    this.horizontalView = new GiftBarView(this.context);
    this.verticalView = new GiftPagerView(this.context);
    this.type = type;
  }

  public GiftDialogBuilder setDismissOnClick(boolean close) {
    this.dismissOnClick = close;
    return this;
  }

  public GiftDialogBuilder setOnItemClickListener(GiftRecyclerView.OnGiftClickListener listener) {
    clickListener = listener;
    return this;
  }

  public GiftDialogBuilder setRoomId(String roomId){
    this.roomId = roomId;
    return this;
  }

  /**
   * Each call creates a new dialog and overwrites the field, so the wrappers dismiss the latest
   * one. roomId is read here, so setRoomId must come before build.
   */
  public BottomSheetDialog build() {
    dialog = new BottomSheetDialog(context);
    if (this.type == 1) {
      horizontalView.setOnItemClickedListener(new GiftRecyclerView.OnGiftClickListener() {
        @Override
        public void onClick(View view, MZGift gift) {
          if (clickListener != null)
            clickListener.onClick(view, gift);

          if (dismissOnClick)
            dialog.dismiss();
        }
      });
      // The room id is only read when a gift is sent, so it is fine to set it after loading
      // starts.
      horizontalView.loadCoins();
      horizontalView.setRoomId(roomId);
      dialog.setContentView(horizontalView);
      // The content's parent is the sheet frame created by setContentView, so this lookup only
      // works after that call.
      BottomSheetBehavior.from((View) horizontalView.getParent()).setState(BottomSheetBehavior.STATE_EXPANDED);
    } else {
      verticalView.setOnItemClickedListener(new GiftRecyclerView.OnGiftClickListener() {
        @Override
        public void onClick(View view, MZGift gift) {
          if (clickListener != null)
            clickListener.onClick(view, gift);

          if (dismissOnClick)
            dialog.dismiss();
        }
      });
      verticalView.setRoomId(roomId);
      dialog.setContentView(verticalView);
      BottomSheetBehavior.from((View) verticalView.getParent()).setState(BottomSheetBehavior.STATE_EXPANDED);
    }
    // design_bottom_sheet is the support library's sheet container; making it transparent leaves
    // only the content view's own background visible.
    dialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
    return dialog;
  }
}
