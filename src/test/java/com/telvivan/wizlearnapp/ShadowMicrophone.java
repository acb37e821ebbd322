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
 * the content of the file given to hear().
 */
@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder {

	private static File heard;

	/** What the next recordings hear: this file's content. */
	public static void hear(File sound) {
		heard = sound;
	}

	@Implementation
	@Override
	protected void stop() {
		super.stop();
		if (heard != null && getOutputPath() != null) {
			try {
				Files.copy(heard.toPath(), Paths.get(getOutputPath()), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}
}
