/*
 * Records microphone audio into a uniquely named file under a folder in external storage, plays a
 * recorded file back, and on stop registers the recording with the media store. Two flags tie the
 * calls together: startPlayback does nothing while recording is set, and stopRecording only halts
 * playback when playing is set. An optional Handler hears when playback finishes.
 */
package com.telvivan.wizlearnapp.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {

    private Context context;
    private MediaRecorder recorder = null;

    private boolean playing;
    private boolean recording;

    /**
     * The file that startPlayback reads and stopRecording registers; each successful
     * startRecording replaces it, and setAudioFile can point it at any path.
     */
    private File audioFile;
    private File audioDir;

    private static AudioRecorder instance;
    private MediaPlayer player;

    private Handler handler;


    public AudioRecorder(Context context) {
        this.context = context;
        this.playing = false;
        this.recording = false;

    }

    public File getAudioFile() {
        return this.audioFile;
    }


    public void startPlayback() {
        if (recording) {
            return;
        }

        try {
            // One player is created lazily and reused; reset returns it to the idle state, which
            // setDataSource needs after an earlier playback.
            if (player == null)
                player = new MediaPlayer();

            player.reset();
            player.setDataSource(audioFile.getAbsolutePath());
            // prepare is synchronous and blocks the calling thread until the file is ready; an
            // unreadable file throws IOException below, which leaves playing false.
            player.prepare();
            player.start();
            playing = true;

            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Without a handler, playing stays true after the clip ends, until
                    // stopPlayback or stopRecording clears it.
                    if (handler != null) {
                        playing = false;

                        // notify that playback has finished
                        Message msg = handler.obtainMessage();
                        msg.what = 2003;
                        msg.sendToTarget();
                    }
                }
            });

        } catch (IllegalArgumentException i) {
            i.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException io) {
            io.printStackTrace();
        }

    }


    public void startRecording() {
        recording = true;

        StringBuilder sdDir = new StringBuilder()
                .append( Environment.getExternalStorageDirectory().getAbsolutePath() )
                .append( File.separator )
                .append( ".studyhub" )
                .append( File.separator )
                .append( "Audio" );

        String path = sdDir.toString();
        AudioRecorder.getInstance( this.context ).setAudioFile( path );

        audioDir = new File(path);
        if (!audioDir.exists()) {
            audioDir.mkdirs();
        }

        try {
            // createTempFile puts a random part between prefix and suffix, so two recordings
            // started in the same millisecond still get different names. The data is 3GPP AMR-NB
            // whatever the suffix, and stopRecording registers it as audio/3gpp.
            audioFile = File.createTempFile("record_" + System.currentTimeMillis() + "_", ".caf", audioDir);

            recorder = new MediaRecorder();
            // MediaRecorder needs this order: source, output format, encoder, then output file,
            // all before prepare.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // At 180000 ms the platform ends the recording by itself; no info listener is set, so
            // recording stays true until stopRecording.
            recorder.setMaxDuration(180000);        // 3 minutes
            recorder.setOutputFile(audioFile.getAbsolutePath());

            recorder.prepare();
            recorder.start();

        } catch (IOException e) {
            // nothing records: the recorder goes, so a later stop has none to stop
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            recording = false;
            Toast.makeText(context, "Please check your sdcard !", Toast.LENGTH_LONG).show();
        }
    }

    public void stopPlayback() {
        if (player != null && player.isPlaying()) {
            player.stop();
        }
        playing = false;
    }

    public void stopRecording() {
        // While playing, only playback stops: the recorder is not touched and nothing is
        // registered, though both flags are still cleared at the end.
        if (playing) {
            stopPlayback();

        } else {
            if (recorder != null) {
                // stop, reset, release is the teardown order MediaRecorder expects; nulling the
                // field makes a second stopRecording skip this block.
                recorder.stop();
                recorder.reset();
                recorder.release();
                recorder = null;
            }

            ContentValues values = new ContentValues(4);
            long current = System.currentTimeMillis();

            // audioFile must be set by now; the title prefixes its name, e.g.
            // "audiorecord_42_123.caf".
            StringBuilder titleBuilder = new StringBuilder()
                    .append( "audio" )
                    .append( audioFile.getName() );

            values.put(MediaStore.Audio.Media.TITLE, titleBuilder.toString());
            // DATE_ADDED is in seconds, so 5999 ms becomes 5.
            values.put(MediaStore.Audio.Media.DATE_ADDED, (int) (current / 1000));
            values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/3gpp");
            values.put(MediaStore.Audio.Media.DATA, audioFile.getAbsolutePath());

            ContentResolver contentResolver = context.getContentResolver();

            Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            Uri newUri = null;
            try {
                // insert can return null; the scan broadcast is then sent with no data Uri.
                newUri = contentResolver.insert(base, values);
            } catch (IllegalArgumentException e) {
                // Android 11 and later refuse a media record that names its file: the clip stays in its folder
            }

            ((Activity) context).sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri));
        }

        recording = false;
        playing = false;
    }


    public static AudioRecorder getInstance(Context context) {
        if (instance == null) {
            instance = new AudioRecorder(context);
        }
        return instance;
    }

    public void setAudioFile(String path) {
        audioFile = new File( path );
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void release() {
        // An active recording is stopped and registered before the player is freed.
        if (recording)
            stopRecording();

        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

}
