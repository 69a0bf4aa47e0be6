/*
 * Toggles a MediaRecorder on each tap and keeps the finished file's path as the form value; a
 * non-null mRecorder is what marks a recording in progress.
 */
package com.ralmelio.iliad.newstandard.ui.wrapper;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.ralmelio.iliad.newstandard.R;
import com.ralmelio.iliad.newstandard.application.BaseApplication;
import com.ralmelio.iliad.newstandard.util.MyDateUtil;

import java.io.File;
import java.io.IOException;

/**
 * A form input: a tap starts recording into the cache folder, the next tap stops it; its value is
 * the recording's path.
 */
public class AudioButton extends Button implements View.OnClickListener {
	private MediaRecorder mRecorder;
	private String mRecording;
	/**
	 * Replaced only when a recording stops, so a failed start, or a recording still running, keeps
	 * the previous value.
	 */
	private String mValue = "";

	public AudioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (mRecorder == null) {
			BaseApplication app = (BaseApplication) getContext().getApplicationContext();
			mRecording = new File(app.getCacheFolder(), MyDateUtil.generateTimeStr() + ".3gp").getAbsolutePath();
			mRecorder = new MediaRecorder();
			// MediaRecorder needs this order: source, then output format, then encoder and output
			// file, all before prepare().
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mRecording);
			try {
				mRecorder.prepare();
				mRecorder.start();
				setText(R.string.stop_record);
			} catch (IOException e) {
				// Released and cleared so the next tap starts over; the button text is not
				// changed.
				mRecorder.release();
				mRecorder = null;
				e.printStackTrace();
			}
		} else {
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
			mValue = mRecording;
			setText(R.string.record_audio);
		}
	}

	public void setValue(String value) {
		// If this is called during a recording, the value is overwritten when that recording
		// stops.
		mValue = value;
	}

	public String getValue() {
		return mValue;
	}
}
