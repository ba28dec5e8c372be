/*
 * Stand-in for the Tencent IM SDK: a short-video element; sending uploads the video and its snapshot from their
 * paths, receivers fetch them by uuid.
 */
package com.tencent;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

public class TIMVideoElem extends TIMElem
{
	private String videoPath;
	private String snapshotPath;
	private TIMVideo video;
	private TIMSnapshot snapshot;

	public TIMVideoElem()
	{
		super(TIMElemType.Video);
	}

	public void setVideoPath(String videoPath)
	{
		this.videoPath = videoPath;
	}

	public void setSnapshotPath(String snapshotPath)
	{
		this.snapshotPath = snapshotPath;
	}

	public void setVideo(TIMVideo video)
	{
		this.video = video;
	}

	public void setSnapshot(TIMSnapshot snapshot)
	{
		this.snapshot = snapshot;
	}

	public TIMVideo getVideoInfo()
	{
		return video;
	}

	public TIMSnapshot getSnapshotInfo()
	{
		return snapshot;
	}

	@Override
	void fill(JSONObject j, TIMManager manager) throws IOException
	{
		byte[] data = TIMManager.read(videoPath);
		video.uuid = manager.upload(data);
		video.size = data.length;
		data = TIMManager.read(snapshotPath);
		snapshot.uuid = manager.upload(data);
		snapshot.size = data.length;
		j.put("video", video.json());
		j.put("snapshot", snapshot.json());
	}
}
