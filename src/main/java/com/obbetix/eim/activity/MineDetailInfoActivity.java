/*
 * Hosts ProfileFragment for editing the user's own profile and routes this screen's clicks to the
 * fragment's edit actions. It extends the third-party login activity: once an authorization
 * message reaches the handler, it binds the authorized account to the current user and hands the
 * returned bindings to the fragment. Scrolling the fragment's scroll view fades in the toolbar
 * color, and picker results are passed on to the fragment.
 */
package com.obbetix.eim.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.obbetix.eim.R;
import com.obbetix.eim.activity.login.ThirdPartyLoginActivity;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.bean.MZThirdAuthData;
import com.obbetix.eim.fragment.ProfileFragment;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.eim.view.ObservableScrollView.ObservableScrollView;
import com.obbetix.eim.view.ObservableListView.ObservableScrollCallbacks;
import com.obbetix.eim.view.ObservableListView.ScrollState;
import com.obbetix.mzlibs.util.ToastUtil;
import com.obbetix.mzlibs.base.SafeHandler;
import com.obbetix.mzlibs.util.DensityUtil;
import com.obbetix.photopicker.PhotoPickerActivity;

import java.util.List;

import util.log.Logger;

/**
 * 个人中心详细信息
 */
public class MineDetailInfoActivity extends ThirdPartyLoginActivity
    implements View.OnClickListener, ObservableScrollCallbacks
{
  private ProfileFragment detailFragment;
  private ObservableScrollView scrollView;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_mine_detail_info);
    // Added with a tag so the fragment can be found by name. The commit is asynchronous, which is
    // why the scroll view is fetched in onResume.
    detailFragment = new ProfileFragment();
    getSupportFragmentManager().beginTransaction().replace(R.id.mine_detail_info_fragment_container, detailFragment, "mine_detail").commit();
  }

  @Override
  protected SafeHandler createCallback()
  {
    return new SafeHandler(new Handler.Callback() {
      @Override
      public boolean handleMessage(Message msg)
      {
        Logger.debug("handleMessage# what:%d", msg.what);
        switch (msg.what) {

          case 1: {
            /*授权完成后绑定第三方账号*/
            if (bindPending) {
              bindPending = false;
              initShareApi();
            }
          }
          break;

          // Both of these messages close the loading dialog, while message 5 shows it again.
          case 3:
          case 4: {

            if (loadingDialog != null) {
              loadingDialog.dismiss();
            }
          }
          break;

          case 5:{
            if (loadingDialog != null) {
              loadingDialog.show();
            }
          }
          break;
        }
        return true;
      }
    });
  }

  /**
   * True while no bind request is outstanding.
   */
  private boolean bindPending = true;

  @Override
  protected void onResume()
  {
    super.onResume();
    // Fetched once and kept; the callbacks are set again and the user and views refreshed on every
    // resume.
    if (scrollView == null) {
      scrollView = detailFragment.getScrollView();
    }
    /*设置标题栏Toolbar索引过渡值*/
    scrollView.setScrollViewCallbacks(this);
    detailFragment.refreshUser();
    detailFragment.refreshViews();
  }

  @Override
  public void onClick(View view)
  {
    switch (view.getId()) {
      case R.id.mine_detail_info_ll:
        // Tapping the background takes focus from the nickname field and hides the keyboard.
        detailFragment.getNicknameEdit().clearFocus();
        hideKeyboard();
        break;
      case R.id.mine_detail_info_camera:/*修改头像*/
        Intent intent = PhotoPickerActivity.createIntent(getContext(), false, null);
        // Request code 2011 is not handled here; onActivityResult passes every result on to the
        // fragment.
        startActivityForResult(intent, 2011);
        break;

      case R.id.mine_detail_info_update_nick_name:/*修改昵称*/
        detailFragment.updateNickname();
        hideKeyboard();
        break;

      case R.id.mine_detail_info_item_gender:/*修改性别*/
        detailFragment.chooseGender();
        break;

      case R.id.mine_detail_info_item_birthday:/*选择生日*/
        detailFragment.chooseBirthday();
        break;

      case R.id.mine_detail_info_item_address:
        detailFragment.chooseAddress(); /*选择地址*/
        break;

      case R.id.mine_detail_info_item_desc:/*修改签名*/
        detailFragment.editDesc();
        break;

      case R.id.mine_detail_info_item_phone:/*绑定手机号*/
        detailFragment.bindPhone();
        break;

      case R.id.mine_detail_info_item_reset_password:/*重置密码*/
        detailFragment.resetPassword();
        break;

      case R.id.mine_detail_info_quit:/*退出登录*/
        detailFragment.logout();
        break;
    }
  }

  protected void initShareApi()
  {
    // Uses the authorization data left by the login flow of the parent class.
    MZThirdAuthData authData = getAuthData();
    ApiRequests.bindThirdParty(getContext(), authData, new MyCallback<List<MZThirdAuthData>>() {
      @Override
      public void onSuccess(List<MZThirdAuthData> result)
      {
        if (loadingDialog != null) {
          loadingDialog.cancel();
        }
        bindPending = true;
        detailFragment.setThirdAuthList(result);
        detailFragment.showThirdBindings();
        Log.d(tag, "bindThirdPart# success ");
      }

      @Override
      public void onFailure(int code, String message)
      {
        if (loadingDialog != null) {
          loadingDialog.cancel();
        }
        bindPending = true;
        Log.d(tag, "bindThirdPart# fail " + message);
        ToastUtil.show(getContext(), message, Toast.LENGTH_SHORT);
      }
    });

  }

  @Override
  public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging)
  {
    int defaultColor = getResources().getColor(R.color.default_toolbar_color);
    // Fades over the first 180 px: scrollY 90 gives alpha 0.5, and anything from 180 on is fully
    // opaque.
    float alpha = Math.min(1, (float) scrollY / 180);
    detailFragment.getToolbar().setBackgroundColor(DensityUtil.applyAlpha(alpha, defaultColor));
  }

  @Override
  public void onDownMotionEvent()
  {

  }

  @Override
  public void onScrollStateChanged(ScrollState scrollState)
  {

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Every result goes to the fragment after the parent class has handled it, including the
    // avatar picker's result.
    detailFragment.onActivityResult(requestCode, resultCode, data);
  }
}
