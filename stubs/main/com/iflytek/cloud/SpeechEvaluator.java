package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the speech evaluation SDK and its cloud, which score pronunciation (no served
 * package does). While evaluating it records the microphone (16 kHz mono, at most 15 s) into the
 * ise_audio_path file as a WAV. When stopped, or at 15 s, it calls onEndOfSpeech, then
 * onResult(result, true) with one sentence element holding a word element per word of the text,
 * whose total_score (0 to 5) grows with the loudness of the word's equal share of the recording.
 * Callbacks come on the main thread.
 */
public class SpeechEvaluator {
    private static final int SAMPLE_RATE = 16000;
    private static final int MAX_BYTES = SAMPLE_RATE * 2 * 15;
    /**
     * The RMS loudness that earns a word full marks.
     */
    private static final double FULL_MARKS_RMS = 3000;
    private final Map<String, String> params = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Evaluation current;

    public static SpeechEvaluator createEvaluator(Context context) {
        return new SpeechEvaluator();
    }

    public void setParameter(String key, String value) {
        params.put(key, value);
    }

    public void startEvaluating(String text, String params, EvaluatorListener listener) {
        cancel();
        current = new Evaluation(text, this.params.get("ise_audio_path"), listener);
        new Thread(current, "evaluator").start();
    }

    public boolean isEvaluating() {
        return current != null;
    }

    /**
     * Ends the recording; the result follows.
     */
    public void stopEvaluating() {
        if (current != null) {
            current.stopped = true;
        }
    }

    /**
     * Ends the recording with no result.
     */
    public void cancel() {
        if (current != null) {
            current.cancelled = true;
            current.stopped = true;
            current = null;
        }
    }

    public void destroy() {
        cancel();
    }

    private class Evaluation implements Runnable {
        final String text;
        final String audioPath;
        final EvaluatorListener listener;
        volatile boolean stopped;
        volatile boolean cancelled;

        Evaluation(String text, String audioPath, EvaluatorListener listener) {
            this.text = text;
            this.audioPath = audioPath;
            this.listener = listener;
        }

        @Override
        public void run() {
            String result = null;
            SpeechError error = null;
            try {
                byte[] pcm = record();
                writeWav(audioPath, pcm);
                result = score(text, pcm);
            } catch (IOException | RuntimeException e) {
                error = new SpeechError("evaluation failed: " + e.getMessage(), e);
            }
            final String finalResult = result;
            final SpeechError finalError = error;
            mainHandler.post(() -> {
                if (cancelled) {
                    return;
                }
                current = null;
                listener.onEndOfSpeech();
                if (finalError != null) {
                    listener.onError(finalError);
                } else {
                    listener.onResult(new EvaluatorResult(finalResult), true);
                }
            });
        }

        private byte[] record() throws IOException {
            int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            try {
                if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                    throw new IOException("microphone unavailable");
                }
                recorder.startRecording();
                mainHandler.post(() -> {
                    if (!cancelled) {
                        listener.onBeginOfSpeech();
                    }
                });
                ByteArrayOutputStream pcm = new ByteArrayOutputStream();
                byte[] buffer = new byte[bufferSize];
                int read;
                while (!stopped && pcm.size() < MAX_BYTES && (read = recorder.read(buffer, 0, bufferSize)) > 0) {
                    pcm.write(buffer, 0, read);
                }
                recorder.stop();
                return pcm.toByteArray();
            } finally {
                recorder.release();
            }
        }
    }

    private static void writeWav(String path, byte[] pcm) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes("US-ASCII")).putInt(36 + pcm.length).put("WAVEfmt ".getBytes("US-ASCII"))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes("US-ASCII")).putInt(pcm.length);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(header.array());
            out.write(pcm);
        }
    }

    /**
     * Unlike the real SDK, whose cloud service judges pronunciation, a word's score here is only
     * the loudness of its equal slice of the recording. For example, three words over 3 s of audio
     * get one second each, and a slice with RMS 1500 scores 5 × 1500 / 3000 = 2.50; the score is
     * capped at 5.
     */
    private static String score(String text, byte[] pcm) {
        String[] words = text.replaceAll("^[^a-zA-Z0-9'-]+", "").split("[^a-zA-Z0-9'-]+");
        StringBuilder xml = new StringBuilder("<xml_result><read_sentence><sentence>");
        int samples = pcm.length / 2;
        for (int i = 0; i < words.length; i++) {
            int from = samples * i / words.length;
            int to = samples * (i + 1) / words.length;
            double sum = 0;
            for (int s = from; s < to; s++) {
                short sample = (short) ((pcm[2 * s] & 0xff) | (pcm[2 * s + 1] << 8));
                sum += (double) sample * sample;
            }
            double rms = to > from ? Math.sqrt(sum / (to - from)) : 0;
            xml.append(String.format(Locale.US, "<word content=\"%s\" total_score=\"%.2f\"/>", words[i],
                    Math.min(5, 5 * rms / FULL_MARKS_RMS)));
        }
        return xml.append("</sentence></read_sentence></xml_result>").toString();
    }
}
