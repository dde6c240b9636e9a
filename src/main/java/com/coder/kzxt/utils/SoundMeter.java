/*
 * Records the microphone to an AMR-NB file. start sets up one MediaRecorder writing through a
 * FileOutputStream, and stop must follow to end the recording and release both; the fields hold
 * them between the two calls.
 */
package com.coder.kzxt.utils;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 录音：按住录音按钮时把麦克风的声音录成 Constants.RECORD 下的 amr 文件
 */
public class SoundMeter {

	private MediaRecorder recorder;
	private FileOutputStream output;

	/** 开始录音，录到 Constants.RECORD + name */
	public void start(Context context, String name) {
		// A second start while recording is ignored, so the first file keeps recording.
		if (recorder != null) {
			return;
		}
		try {
			File dir = new File(Constants.RECORD);
			dir.mkdirs();
			output = new FileOutputStream(new File(dir, name));
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(output.getFD());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// On any setup failure, stop releases whatever was created, so the next start begins
			// fresh.
			stop();
		}
	}

	/** 停止录音，文件写完 */
	public void stop() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			recorder.release();
			recorder = null;
		}
		if (output != null) {
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			output = null;
		}
	}
}
