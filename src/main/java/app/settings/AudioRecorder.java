package app.settings;

import android.media.AudioRecord;
import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class AudioRecorder {
    public Function1<byte[], Unit> listener;
    public AudioRecord audioRecord;
    public Thread thread;
    public Function0<Unit> silenceDetector;
    public float level;
    public volatile boolean isRecording;
    public long lastVoiceTime;

    /** Reads PCM from the record and hands each read to the listener until recording stops. */
    public final void readLoop(int bufferSize) {
        byte[] buffer = new byte[bufferSize];
        while (this.isRecording) {
            AudioRecord record = this.audioRecord;
            int n = record != null ? record.read(buffer, 0, bufferSize) : -1;
            if (n < 0) {
                return;
            }
            if (n > 0 && this.listener != null) {
                this.listener.invoke(java.util.Arrays.copyOf(buffer, n));
            }
        }
    }

    public final void stopRecording() {
        // A second stop is a no-op, since isRecording is already false.
        if (!this.isRecording) {
            return;
        }

        // Cleared before the join so a thread polling isRecording can finish by itself.
        this.isRecording = false;
        Thread thread = this.thread;
        if (thread != null) {
            try {
                // Waits at most 2000 ms; a thread still alive after that is interrupted rather
                // than waited on.
                thread.join(2000L);
            } catch (InterruptedException e) {
                throw sneakyThrow(e);
            }
        }

        Thread thread2 = this.thread;
        if (thread2 != null && thread2.isAlive()) {
            Thread thread3 = this.thread;
            if (thread3 != null) {
                thread3.interrupt();
            }
        }
        this.thread = null;
        // Failures in stop or release are logged, not thrown; finally drops the record either way
        // so it is never stopped twice.
        try {
            AudioRecord record = this.audioRecord;
            if (record != null) {
                record.stop();
            }
            AudioRecord record2 = this.audioRecord;
            if (record2 != null) {
                record2.release();
            }
        } catch (Exception e) {
            Log.e("AudioRecorder", "Error stopping", e);
        } finally {
            this.audioRecord = null;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
