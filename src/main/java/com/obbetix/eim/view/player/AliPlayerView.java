/*
 * Wraps a player from the com.alivc library in a frame layout that holds a SurfaceView and an
 * inflated HUD overlay whose progress image pulses. initView builds the surface and the HUD. The
 * surface's creation callback then creates the player and, if a path is set, starts preparing it;
 * later surface callbacks hand the surface to the existing player. Player callbacks switch the
 * HUD: being prepared or fully buffered hides it and takes a screen wake lock, and an error shows
 * it and gives the lock back. Clicking the HUD, or calling setVideoPathAndPlay, destroys the
 * player and rebuilds the views, so playback restarts through a new surface.
 */
package com.obbetix.eim.view.player;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import util.log.Logger;

import com.alivc.player.AliVcMediaPlayerFactory;
import com.alivc.player.MediaPlayer;
import com.obbetix.eim.R;
import com.obbetix.eim.view.AspectRatioFrameLayout;
import com.obbetix.mzlibs.util.DeviceUtil;

public class AliPlayerView extends FrameLayout implements View.OnClickListener {

  private SurfaceView surfaceView;
  private MediaPlayer.MediaPlayerVideoSizeChangeListener videoSizeChangeListener;
  private android.os.PowerManager.WakeLock wakeLock;
  private MediaPlayer player;
  private View hudView, progressView;
  /**
   * Target width-to-height ratio used by onMeasure, where 0 turns the resizing off; 1.777778 is 16
   * divided by 9.
   */
  private float aspectRatio = 1.777778f;// 16:9
  private String videoPath;
  private ObjectAnimator progressAnimator;

  public AliPlayerView(Context context) {
    this(context, null);
  }

  public AliPlayerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AliPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView();
  }

  private void acquireWakeLock() {
    // The lock is created lazily and set back to null on release, so each acquire after a release
    // builds a new lock.
    if (wakeLock == null) {
      PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
      wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
          "SmsSyncService.sync() wakelock."
      );
    }
    wakeLock.acquire();
  }

  private void releaseWakeLock() {
    if (wakeLock != null) {
      wakeLock.release();
      wakeLock = null;
    }
  }

  /**
   * 首次调用时创建播放器，路径不为空时开始播放
   */
  private void startPlayback() {
    Logger.log("startToPlay#");
    // stop() sets player to null, so the next surfaceCreated builds a new player bound to the
    // current videoPath and surfaceView.
    if (player == null) {
      Logger.log("startToPlay# create player");
      player = AliVcMediaPlayerFactory.createPlayer(getContext(), 1, videoPath, surfaceView);
      setPlayerListeners();
      player.setMaxBufferDuration(5000);
      player.enableNativeLog();
    }

    // TextUtils.isEmpty also covers null; with no path the created player stays idle until
    // setVideoPathAndPlay gives it one.
    if (!TextUtils.isEmpty(videoPath)) {
      showHud();
      player.prepareAndPlay(videoPath);
    }
  }

  /**
   * 添加播放容器
   */
  private boolean addSurfaceView() {
    // Each call makes a new surface; initView removes all children first, so the old surface has
    // left the layout before this one is added.
    surfaceView = new SurfaceView(getContext());
    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    surfaceView.setLayoutParams(params);
    addView(surfaceView);
    surfaceView.setZOrderOnTop(false);
    // This callback drives player creation, so it has to be registered before the surface is
    // created.
    surfaceView.getHolder().addCallback(surfaceCallback);
    return true;
  }

  private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
      Logger.log("surfaceCreated#");
      holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
      holder.setKeepScreenOn(true);

      // A surface recreated while the player still lives is attached to that player instead of a
      // second player being built.
      if (player != null) {
        player.setVideoSurface(surfaceView.getHolder().getSurface());
      } else {
        startPlayback();
      }
      Logger.log("surfaceCreated# over");
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      Logger.log("onSurfaceChanged# is valid ? %s", holder.getSurface().isValid());
      if (player != null) {
        player.setSurfaceChanged();
      }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
      Logger.log("surfaceDestroyed# ");
      // This only detaches the surface, so the player survives and a later surfaceCreated can
      // attach it again.
      if (player != null) {
        player.releaseVideoSurface();
      }
    }
  };

  /**
   * 设置相关监听器
   */
  private void setPlayerListeners() {
    player.setPreparedListener(new MediaPlayer.MediaPlayerPreparedListener() {
      public void onPrepared() {
        Logger.log("onPrepared#");
        hideHud();
      }
    });

    player.setErrorListener(new MediaPlayer.MediaPlayerErrorListener() {
      public void onError(int what, int extra) {
        showHud();
        Logger.log("onError# what:%d extra:%d", what, extra);
      }
    });

    player.setInfoListener(new MediaPlayer.MediaPlayerInfoListener() {
      public void onInfo(int what, int extra) {
        Logger.log("onInfo# what:%d extra:%d", what, extra);
      }
    });

    player.setSeekCompleteListener(new MediaPlayer.MediaPlayerSeekCompleteListener() {
      public void onSeekCompleted() {
        Logger.log("onSeekCompleted");
      }
    });

    player.setCompletedListener(new MediaPlayer.MediaPlayerCompletedListener() {
      public void onCompleted() {
        Logger.log("onCompleted");
      }
    });

    player.setBufferingUpdateListener(new MediaPlayer.MediaPlayerBufferingUpdateListener() {
      @Override
      public void onBufferingUpdateListener(int progress) {
        // Buffering at 100 counts as ready and hides the HUD even if onPrepared already ran; the
        // GONE check in hideHud keeps the wake lock from being acquired twice.
        if (progress == 100) hideHud();
      }
    });

    player.setVideoSizeChangeListener(new MediaPlayer.MediaPlayerVideoSizeChangeListener() {
      @Override
      public void onVideoSizeChange(int width, int height) {
        if (videoSizeChangeListener != null) videoSizeChangeListener.onVideoSizeChange(width, height);
      }
    });
  }

  private void initView() {
    // Clearing first lets setVideoPathAndPlay call this again without stacking surfaces or HUDs.
    removeAllViews();

    addSurfaceView();

    hudView = LayoutInflater.from(getContext()).
        inflate(R.layout.include_widget_infoplayer_hud_view, null);
    addView(hudView);
    progressView = hudView.findViewById(R.id.iv_progress);
    hudView.setOnClickListener(this);

    // Animates alpha from its current value to 0.1 over 2000 ms and repeats until hideHud cancels
    // it.
    progressAnimator = ObjectAnimator.ofFloat(progressView, "alpha", .1f);
    progressAnimator.setDuration(2000);
    progressAnimator.setRepeatCount(ObjectAnimator.INFINITE);
    showHud();
  }

  private void showHud() {
    // Any held lock is given back whenever the HUD shows, because no video is on screen then.
    releaseWakeLock();
    hudView.setVisibility(View.VISIBLE);
    progressAnimator.start();
  }

  private void hideHud() {
    // Because of this check, repeated hides, for example onPrepared followed by buffering at 100,
    // take the lock only once.
    if (hudView.getVisibility() != View.GONE) {
      acquireWakeLock();
      hudView.setVisibility(View.GONE);
      progressAnimator.cancel();
    }
  }

  // #################### 调整比例

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // A ratio of 0 keeps the size that the parent's specs gave.
    if (0 == aspectRatio) return;

    int width = getMeasuredWidth();
    int height = getMeasuredHeight();

    float viewAspectRatio = (float) width / height;
    // Example: with ratio 1.777778 in a 1080x1080 view the deformation is 0.777778, which is above
    // 0, so height becomes (int)(1080 / 1.777778) = 607. With ratio 0.5 in a 1000x1000 view the
    // deformation is -0.5, so width becomes 500.
    final float aspectDeformation = aspectRatio / viewAspectRatio - 1;

    // Within 1% of the target ratio, the first measurement is kept.
    if (Math.abs(aspectDeformation) <= 0.01f) return;

    if (aspectDeformation > 0) height = (int) (width / aspectRatio);// 变胖
    else width = (int) (height * aspectRatio);// 变瘦

    int screenHeight = DeviceUtil.getScreenHeight(getContext());
    // Any height of at least half the screen is raised to the full screen height: with a screen
    // height of 2000, a computed 1000 becomes 2000 while 607 stays.
    height = (height >= screenHeight / 2) ? screenHeight : height;
    super.onMeasure(
        MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
  }

  /**
   * 调整比例
   */
  public void setAspectRatio(float aspectRatio) {
    Logger.log("setAspectRatio# %f", aspectRatio);

    // A parent of this type gets the same ratio, so its own sizing matches.
    if (getParent() instanceof AspectRatioFrameLayout) {
      ((AspectRatioFrameLayout) getParent()).setAspectRatio(aspectRatio);
    }

    // The scaling mode follows the new ratio: 0 fits the video, any other ratio crops it.
    if (aspectRatio == 0) {
      // player must exist here, which holds only after surfaceCreated has created it and before
      // stop().
      player.setVideoScalingMode(MediaPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT);
    } else {
      player.setVideoScalingMode(MediaPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
    }

    // Layout is requested only when the ratio actually changes, so repeated calls with the same
    // value don't remeasure.
    if (this.aspectRatio != aspectRatio) {
      this.aspectRatio = aspectRatio;
      requestLayout();
    }
  }

  public void setVideoPathAndPlay(String videoPath) {
    Logger.log("setVideoPathAndPlay# %s", videoPath);
    this.videoPath = videoPath;
    // The old player goes, so the new surface's creation starts a player on this path.
    stop();
    initView();
  }

  public void stop() {
    Logger.log("stop");
    if (player != null) {
      // The order is stop, detach the surface, unhook the callback, then destroy.
      player.stop();
      player.releaseVideoSurface();
      // Unhooking keeps the old surface's later callbacks from reaching this player or starting a
      // new one.
      surfaceView.getHolder().removeCallback(surfaceCallback);
      player.destroy();
      player = null;
      // The lock taken while video showed is given back with the player.
      releaseWakeLock();
    }
  }

  @Override
  public void onClick(View v) {
    if (v.equals(hudView)) {
      // Replays the stored path, which rebuilds the views; with a null path a player is still
      // created, but nothing is prepared.
      setVideoPathAndPlay(videoPath);
    }
  }


  public int getVideoWidth() {
    // Returns 0 when there is no player, which is the case before the first surface and after
    // stop().
    return player == null ? 0 : player.getVideoWidth();
  }

  public int getVideoHeight() {
    return player == null ? 0 : player.getVideoHeight();
  }
}
