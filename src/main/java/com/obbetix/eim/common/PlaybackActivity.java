/*
 * Base activity that binds to PlaybackService while it is visible, binding in onStart and
 * unbinding in onStop. When the connection arrives, it stores the service, shares it with
 * PlaybackManager and registers itself as a listener; on disconnection it removes the listener.
 * The protected helpers let subclasses play a URL, stop, toggle, and read position and duration.
 * Each helper does nothing, or returns 0, while no service is connected.
 */
package com.obbetix.eim.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.obbetix.eim.activity.BaseActivity;
import com.obbetix.eim.manager.PlaybackManager;
import com.obbetix.eim.service.PlaybackControl;
import com.obbetix.eim.service.PlaybackService;

import util.log.Logger;

public class PlaybackActivity extends BaseActivity
		implements PlaybackService.ServiceClient.Callback, PlaybackControl.Listener
{

	private PlaybackService.ServiceClient serviceClient;
	protected PlaybackService playbackService;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The client is created here so it exists before the first bind in onStart.
		serviceClient = new PlaybackService.ServiceClient(this, this);
	}

	@Override
	protected void onStart()
	{
		Logger.debug("onStart");
		super.onStart();
		serviceClient.bind();
	}

	@Override
	protected void onStop()
	{
		Logger.debug("onStop");
		super.onStop();
		serviceClient.unbind();
	}

	@Override
	public void onConnected(PlaybackService server)
	{
		Logger.debug("onConnected# ");
		playbackService = server;
		PlaybackManager.getInstance().setPlaybackService(server);
		playbackService.addListener(this);
	}

	@Override
	public void onDisconnected()
	{
		// This relies on onConnected having set the service; without it, playbackService would be
		// null here.
		playbackService.removeListener(this);
		playbackService = null;
	}

	@Override
	public void onStateChanged(int state)
	{}

	protected void playAudioUrl(String audioUrl)
	{
		// A missing service or a null or empty URL is silently ignored.
		if (playbackService == null || TextUtils.isEmpty(audioUrl)) {
			return;
		}
		playbackService.playUrl(audioUrl);
	}

	protected void stopPlayback()
	{
		if (playbackService != null) {
			playbackService.releasePlayer(false);
		}
	}

	/**
	 * Pauses when playing, otherwise starts playback of whatever the service currently holds.
	 */
	protected void togglePlayback()
	{
		if (playbackService != null) {
			if (playbackService.isPlaying()) {
				playbackService.pause();
			} else {
				playbackService.startPlayback();
			}
		}
	}

	protected int getPlaybackProgress()
	{
		return playbackService == null ? 0 : playbackService.getCurrentPosition();
	}

	protected long getPlaybackDuration()
	{
		return playbackService == null ? 0 : playbackService.getDuration();
	}
}
