/*
 * Handles recording and playback separately. startRecord opens the microphone on the caller's
 * thread; a background thread then writes PCM behind a 44-byte placeholder and fills in the WAV
 * header once the loop ends. stopRecord clears the volatile flag, takes the thread, and joins it
 * on an io thread, so the file is emitted only after it is complete. Playback keeps one
 * MediaPlayer and its path; a second call for the same path stops it. The synchronized methods
 * guard the shared fields.
 */
package com.drarezo.im.api.manager;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.text.TextUtils;

import com.drarezo.log.MLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The sound of voice messages: records the microphone into a WAV file (16 kHz mono 16-bit PCM)
 * and plays a voice file, one recording and one playback at a time.
 */
public class AudioManager {
    /**
     * Samples per second, used both by AudioRecord and in the header.
     */
    private static final int RATE = 16000;
    /**
     * Bytes of the WAV header, reserved first and rewritten once the size is known.
     */
    private static final int HEADER = 44;

    /**
     * Volatile because the writer thread polls it while stopRecord clears it from another thread.
     */
    private volatile boolean recording;
    private Thread recorder;
    private File file;
    private long startedAt;
    private int duration;
    private MediaPlayer player;
    private String playing;

    /**
     * Starts recording into a new file in dir; false when the microphone can't be had.
     */
    @SuppressLint("MissingPermission")
    public synchronized boolean startRecord(File dir) {
        if (recording) {
            return false;
        }
        // At 16-bit mono, 16000 samples/s come to 32000 bytes/s, so RATE / 5 gives 3200 bytes, or
        // 0.1 s. A negative error code from getMinBufferSize still yields 3200.
        int buffer = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), RATE / 5);
        AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, buffer);
            // If startRecording fails, the record is released before the error is rethrown; the
            // outer catch then logs it and returns false.
            try {
                record.startRecording();
            } catch (RuntimeException e) {
                record.release();
                throw e;
            }
        } catch (RuntimeException e) {
            MLog.e(e);
            return false;
        }
        dir.mkdirs();
        File out = new File(dir, "voice_" + System.currentTimeMillis() + ".wav");
        file = out;
        recording = true;
        startedAt = System.currentTimeMillis();
        // The thread captures record, out and buffer itself, so later changes to the fields do not
        // affect it.
        recorder = new Thread(() -> write(record, out, buffer), "voice-record");
        recorder.start();
        return true;
    }

    private void write(AudioRecord record, File out, int bufferSize) {
        byte[] buffer = new byte[bufferSize];
        try (RandomAccessFile f = new RandomAccessFile(out, "rw")) {
            f.setLength(0);
            f.write(new byte[HEADER]);
            while (recording) {
                int n = record.read(buffer, 0, buffer.length);
                if (n > 0) {
                    f.write(buffer, 0, n);
                }
            }
            // dataSize is the byte count after the header; for example, 1 s of audio is 32000.
            writeHeader(f, (int) (f.length() - HEADER));
        } catch (IOException e) {
            MLog.e(e);
            // After a write failure the file is deleted, and stopRecord then finds it missing and
            // sets duration to 0.
            out.delete();
        } finally {
            // The writer thread owns record, and stops and releases it on both success and
            // failure.
            record.stop();
            record.release();
        }
    }

    private static void writeHeader(RandomAccessFile f, int dataSize) throws IOException {
        f.seek(0);
        f.writeBytes("RIFF");
        // RandomAccessFile writes big-endian, so reverseBytes gives WAV's little-endian order. The
        // RIFF size is the file length minus 8: 36 + 32000 = 32036 for 1 s.
        f.writeInt(Integer.reverseBytes(36 + dataSize));
        f.writeBytes("WAVEfmt ");
        f.writeInt(Integer.reverseBytes(16));
        // PCM format 1, then 1 channel, the rate, a byte rate of 32000, a block align of 2 and 16
        // bits per sample.
        f.writeShort(Short.reverseBytes((short) 1));
        f.writeShort(Short.reverseBytes((short) 1));
        f.writeInt(Integer.reverseBytes(RATE));
        f.writeInt(Integer.reverseBytes(RATE * 2));
        f.writeShort(Short.reverseBytes((short) 2));
        f.writeShort(Short.reverseBytes((short) 16));
        f.writeBytes("data");
        f.writeInt(Integer.reverseBytes(dataSize));
    }

    public boolean isRecording() {
        return recording;
    }

    /** Whole seconds since the recording started. */
    public int getRecordSeconds() {
        // Integer division truncates, so 2.9 s reads as 2.
        return recording ? (int) ((System.currentTimeMillis() - startedAt) / 1000) : 0;
    }

    /**
     * Stops recording: emits the finished WAV file on the main thread; getDuration() then gives
     * its length in seconds.
     */
    public Observable<File> stopRecord() {
        Thread thread;
        File out;
        synchronized (this) {
            thread = recorder;
            out = file;
            // Rounded rather than truncated, so 2.6 s gives 3. It is computed under the lock
            // before the flag is cleared.
            duration = recording ? Math.round((System.currentTimeMillis() - startedAt) / 1000f) : 0;
            recording = false;
            recorder = null;
        }
        if (thread == null) {
            // When nothing is recording, the stream completes without emitting.
            return Observable.empty();
        }
        return Observable.fromCallable(() -> {
            // Waits until the writer has left its loop and written the header.
            thread.join();
            if (!out.exists()) {
                duration = 0;
            }
            return out;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** The length of the last recording, in seconds. */
    public int getDuration() {
        return duration;
    }

    /**
     * Plays the voice file at path; a call for the file that is playing stops it. onDone runs when
     * the playing ends or fails.
     */
    public synchronized void play(String path, Runnable onDone) {
        // Compared before stopPlay clears playing.
        boolean same = TextUtils.equals(path, playing);
        stopPlay();
        if (same) {
            return;
        }
        MediaPlayer p = new MediaPlayer();
        player = p;
        playing = path;
        p.setOnCompletionListener(mp -> {
            stopPlay();
            onDone.run();
        });
        // Returning true marks the error as handled, so MediaPlayer does not also fire the
        // completion listener.
        p.setOnErrorListener((mp, what, extra) -> {
            stopPlay();
            onDone.run();
            return true;
        });
        try {
            p.setDataSource(path);
            p.prepare();
            p.start();
        } catch (IOException | RuntimeException e) {
            MLog.e(e);
            stopPlay();
            onDone.run();
        }
    }

    public synchronized boolean isPlaying(String path) {
        return path != null && path.equals(playing);
    }

    public synchronized void stopPlay() {
        if (player != null) {
            player.release();
            player = null;
        }
        // Cleared even when no player exists.
        playing = null;
    }
}
