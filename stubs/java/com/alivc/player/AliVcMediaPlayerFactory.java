/*
 * Stand-in for the Aliyun (AliVc) video player SDK: makes the stand-in player.
 */
package com.alivc.player;

import android.content.Context;
import android.view.SurfaceView;

public class AliVcMediaPlayerFactory
{
	public static MediaPlayer createPlayer(Context context, int playerType, String url, SurfaceView surfaceView)
	{
		return new MediaPlayer();
	}
}
