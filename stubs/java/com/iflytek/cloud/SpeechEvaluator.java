// A STAND-IN for iFlytek's SpeechEvaluator (com.iflytek.cloud), which is not served. It does the
// recording part for real: the microphone (android.media.AudioRecord, 16 kHz mono 16-bit) is
// written to the WAV file named by the parameter "ise_audio_path", with the volume reported as it
// goes. It has no evaluation engine, so when the speech ends it reports the error
// "no evaluation engine" and never a score.
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

public class SpeechEvaluator {
    private static final int RATE = 16000;
    /** Speech longer than this (in samples) ends the recording. */
    private static final int MAX_SAMPLES = RATE * 60;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private volatile Session session;

    private SpeechEvaluator() {
    }

    public static SpeechEvaluator createEvaluator(Context context, InitListener listener) {
        SpeechEvaluator evaluator = new SpeechEvaluator();
        if (listener != null) listener.onInit(0);
        return evaluator;
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    /** Records the reading of text until stopEvaluating (0: started, -1: cannot record). */
    public int startEvaluating(String text, String unused, EvaluatorListener listener) {
        cancel();
        String path = params.get("ise_audio_path");
        AudioRecord record = null;
        try {
            int size = Math.max(3200, AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT));
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
        } catch (RuntimeException ignored) {
            // no microphone, or no permission to use it
        }
        if (path == null || record == null || record.getState() != AudioRecord.STATE_INITIALIZED) {
            if (record != null) record.release();
            main.post(() -> listener.onError(new SpeechError("cannot record")));
            return -1;
        }
        Session s = new Session(record, path, listener);
        session = s;
        new Thread(s::run, "SpeechEvaluator").start();
        return 0;
    }

    /** The speech is over: the recording is kept and handed to the engine. */
    public void stopEvaluating() {
        Session s = session;
        if (s != null) s.recording = false;
    }

    /** Drops the current evaluation without a report. */
    public void cancel() {
        Session s = session;
        session = null;
        if (s != null) {
            s.cancelled = true;
            s.recording = false;
        }
    }

    public boolean destroy() {
        cancel();
        return true;
    }

    private class Session {
        final AudioRecord record;
        final String path;
        final EvaluatorListener listener;
        volatile boolean recording = true;
        volatile boolean cancelled;

        Session(AudioRecord record, String path, EvaluatorListener listener) {
            this.record = record;
            this.path = path;
            this.listener = listener;
        }

        void run() {
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            short[] buf = new short[RATE / 10];
            ByteBuffer bytes = ByteBuffer.allocate(buf.length * 2).order(ByteOrder.LITTLE_ENDIAN);
            record.startRecording();
            while (recording && pcm.size() / 2 < MAX_SAMPLES) {
                int n = record.read(buf, 0, buf.length);
                if (n <= 0) break;
                bytes.clear();
                double sum = 0;
                for (int i = 0; i < n; i++) {
                    bytes.putShort(buf[i]);
                    sum += (double) buf[i] * buf[i];
                }
                pcm.write(bytes.array(), 0, n * 2);
                // about 3 dB a step: full scale (90 dB) is 30
                int volume = (int) Math.min(30, 20 * Math.log10(Math.max(1, Math.sqrt(sum / n))) / 3);
                byte[] chunk = java.util.Arrays.copyOf(bytes.array(), n * 2);
                if (!cancelled) main.post(() -> listener.onVolumeChanged(volume, chunk));
            }
            record.stop();
            record.release();
            if (cancelled) return;
            try {
                writeWav(new File(path), pcm.toByteArray());
            } catch (IOException e) {
                main.post(() -> listener.onError(new SpeechError("cannot keep the recording")));
                return;
            }
            main.post(listener::onEndOfSpeech);
            main.post(() -> listener.onError(new SpeechError("no evaluation engine")));
        }
    }

    private static void writeWav(File file, byte[] pcm) throws IOException {
        File dir = file.getParentFile();
        if (dir != null) dir.mkdirs();
        ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVE".getBytes());
        h.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(RATE)
                .putInt(RATE * 2).putShort((short) 2).putShort((short) 16);
        h.put("data".getBytes()).putInt(pcm.length);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(h.array());
            out.write(pcm);
        }
    }
}
