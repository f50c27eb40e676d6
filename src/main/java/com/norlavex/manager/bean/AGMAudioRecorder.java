/*
 * Records microphone audio into an AMR narrowband file under the resource root. On stop it reads
 * the whole file and passes its bytes to native code. start() must run before stop(), and stop()
 * does nothing when no recording is active.
 */
package com.norlavex.manager.bean;

import android.media.MediaRecorder;

import com.norlavex.manager.natives.AGMNativeManager;
import com.norlavex.manager.utils.AGMFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class AGMAudioRecorder
{
	private MediaRecorder recorder;
	String outpath;

	public void start() throws IOException
	{
		// Releases any recorder left from an earlier start(), so a repeated start() begins a fresh
		// recording instead of keeping the old one open.
		killMediaRecorder();
		this.outpath = (AGMFileUtil.getResRootDir() + "temp.amr");
		File path = new File(outpath);
		if (path.exists())
		{
			path.delete();
		}
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(outpath);
		// The source, format, encoder and output file must all be set before prepare(), and
		// prepare() must come before start().
		recorder.prepare();
		recorder.start();
	}

	private void killMediaRecorder()
	{
		if (this.recorder != null)
		{
			recorder.release();
			recorder = null;
		}
	}

	public void stop() throws IOException
	{
		if (recorder != null)
		{
			recorder.stop();
			// The recorder is stopped and released before the file is opened, so the bytes read
			// are those of the finished recording.
			killMediaRecorder();
			// hand the recorded file contents to the native side
			FileInputStream fis = new FileInputStream(this.outpath);
			try
			{
				byte[] bytes = new byte[fis.available()];
				fis.read(bytes);
				AGMNativeManager.nativeSendRecordData(bytes);
			} finally
			{
				fis.close();
			}
		}
	}

}
