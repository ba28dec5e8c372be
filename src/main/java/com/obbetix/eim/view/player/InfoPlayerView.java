/*
 * Extends BaseVideoView with an inflated HUD overlay whose progress image pulses while no video is
 * showing, and measures itself to a target ratio the same way AliPlayerView does. The view
 * registers itself as the prepared, info, completion and error listener: being prepared hides the
 * HUD, and errors and completion show it again. setVideoPathAndPlay stops the current playback,
 * sets the new path and starts, and a tap on the HUD replays the stored path.
 */
package com.obbetix.eim.view.player;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import util.log.Logger;

import com.obbetix.video.BaseVideoView;
import com.obbetix.eim.R;
import com.obbetix.mzlibs.util.DeviceUtil;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class InfoPlayerView extends BaseVideoView implements View.OnClickListener,
    IMediaPlayer.OnCompletionListener,
    IMediaPlayer.OnErrorListener,
    IMediaPlayer.OnInfoListener,
    IMediaPlayer.OnPreparedListener {

  private View hudView, progressView;
  private float aspectRatio = 1.777778f;// 16:9
  private String videoPath;
  private ObjectAnimator progressAnimator;

  public InfoPlayerView(Context context) {
    super(context);
    initView();
  }

  public InfoPlayerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public InfoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView();
  }

  public InfoPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initView();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    Logger.log("onAttachedToWindow# ");
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    Logger.log("onDetachedFromWindow# ");
    // Leaving the window releases the player and stops the HUD's endless animation.
    release(false);
    progressAnimator.cancel();
  }

  private void initView() {
    hudView = LayoutInflater.from(getContext()).
        inflate(R.layout.include_widget_infoplayer_hud_view, null);
    addView(hudView);
    progressView = hudView.findViewById(R.id.iv_progress);
    // Registering itself ties the HUD to playback events; setting any of these listeners elsewhere
    // would stop the matching HUD updates.
    setOnPreparedListener(this);
    setOnInfoListener(this);
    setOnCompletionListener(this);
    setOnErrorListener(this);
    hudView.setOnClickListener(this);

    // Animates alpha from its current value to 0.1 over 2000 ms and repeats until hideHud or a
    // detach cancels it.
    progressAnimator = ObjectAnimator.ofFloat(progressView, "alpha", .1f);
    progressAnimator.setDuration(2000);
    progressAnimator.setRepeatCount(ObjectAnimator.INFINITE);
    // The HUD stays up from construction until the first onPrepared.
    showHud();
  }

  // #################### 调整比例

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    if (0 == aspectRatio) {
      Logger.log("onMeasure# videoAspectRatio:%f", aspectRatio);
      return;
    }

    int width = getMeasuredWidth();
    int height = getMeasuredHeight();

    float viewAspectRatio = (float) width / height;
    // Example: with ratio 1.777778 in a 1080x1080 view the deformation is 0.777778, so height
    // becomes (int)(1080 / 1.777778) = 607.
    final float aspectDeformation = aspectRatio / viewAspectRatio - 1;

    Logger.log("onMeasure# viewAspectRatio:%f aspectDeformation:%f", aspectRatio, aspectDeformation);

    // Within 1% of the target ratio, the first measurement is kept.
    if (Math.abs(aspectDeformation) <= 0.01f) return;

    if (aspectDeformation > 0) height = (int) (width / aspectRatio);// 变胖
    else width = (int) (height * aspectRatio);// 变瘦

    int screenHeight = DeviceUtil.getScreenHeight(getContext());

    Logger.log("onMeasure# width:%d height:%d screenWidth:%d screenHeight:%d", width, height,
        DeviceUtil.getScreenWidth(getContext()), DeviceUtil.getScreenHeight(getContext()));

    // Any height of at least half the screen is raised to the full screen height.
    height = (height >= screenHeight / 2) ? screenHeight : height;
    super.onMeasure(
        MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
  }

  /**
   * 调整比例
   */
  public void setAspectRatio(float aspectRatio) {
    // Only the measuring changes here; unlike AliPlayerView, this sets no scaling mode and tells
    // no parent.
    if (this.aspectRatio != aspectRatio) {
      this.aspectRatio = aspectRatio;
      requestLayout();
    }
  }

  public void setVideoPathAndPlay(String videoPath) {
    Logger.log("setVideoPathAndPlay# url:%s", videoPath);
    this.videoPath = videoPath;
    // The previous source is stopped before the new path is set; the HUD keeps its state until
    // onPrepared hides it or an error shows it.
    stopPlayback();
    setVideoPath(videoPath);
    start();
  }

  /**
   * IMediaPlayer.OnPreparedListener
   */
  @Override
  public void onPrepared(IMediaPlayer iMediaPlayer) {
    hideHud();
  }

  /**
   * IMediaPlayer.OnInfoListener
   */
  @Override
  public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
    // Returning false leaves info events unhandled by this listener.
    return false;
  }

  /**
   * IMediaPlayer.OnErrorListener
   */
  @Override
  public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
    showHud();
    // Returning false marks the error as not handled by this listener.
    return false;
  }

  /**
   * IMediaPlayer.OnCompletionListener
   */
  @Override
  public void onCompletion(IMediaPlayer iMediaPlayer) {
    showHud();
  }

  @Override
  public void onClick(View v) {
    Logger.log("onClick ");
    // Only taps on the HUD replay the video.
    if(v.equals(hudView)){
      setVideoPathAndPlay(videoPath);
    }
  }

  public void showHud(){
    // Unlike AliPlayerView, showing or hiding the HUD here touches no wake lock, and hideHud runs
    // even when the HUD is already hidden.
    hudView.setVisibility(View.VISIBLE);
    progressAnimator.start();
  }

  public void hideHud(){
    hudView.setVisibility(View.GONE);
    progressAnimator.cancel();
  }
}
