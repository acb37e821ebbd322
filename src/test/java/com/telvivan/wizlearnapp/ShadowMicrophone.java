package com.telvivan.wizlearnapp;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * The microphone, which Robolectric's MediaRecorder lacks: a recording that stops holds what the microphone heard,
 * the content of the file given to hear(). refuseNext() makes the next prepare fail.
 */
@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder {

	private static File heard;

	private static boolean refuseNext;

	/** What the next recordings hear: this file's content. */
	public static void hear(File sound) {
		heard = sound;
	}

	/** The next recording cannot be prepared, as when storage is unavailable. */
	public static void refuseNext() {
		refuseNext = true;
	}

	@Implementation
	@Override
	protected void prepare() {
		if (refuseNext) {
			refuseNext = false;
			ShadowMicrophone.<RuntimeException>raise(new IOException("storage unavailable"));
		}
		super.prepare();
	}

	/** A device's recorder refuses to stop what it has not started. */
	@Implementation
	@Override
	protected void stop() {
		if (getState() != STATE_RECORDING) {
			throw new IllegalStateException("stop() before start()");
		}
		super.stop();
		if (heard != null && getOutputPath() != null) {
			try {
				Files.copy(heard.toPath(), Paths.get(getOutputPath()), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	/** Throws the checked exception that MediaRecorder.prepare() declares. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> void raise(Throwable e) throws T {
		throw (T) e;
	}
}
