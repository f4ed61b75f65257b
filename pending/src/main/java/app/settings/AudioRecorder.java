package app.settings;

import android.media.AudioRecord;
import android.util.Log;

import app.platform.LambdaDispatcher;
import w0.RecognizerListener;

public final class AudioRecorder {
    public RecognizerListener listener;
    public AudioRecord audioRecord;
    public id.a_2 recordingThread;
    public LambdaDispatcher silenceDetector;
    public float level;
    public volatile boolean running;
    public long startTime;

    public final void stopRecording() {
        // A second stop is a no-op, since running is already false.
        if (!this.running) {
            return;
        }

        // Cleared before the join so a thread polling running can finish by itself.
        this.running = false;
        Thread thread = this.recordingThread;
        if (thread != null) {
            try {
                // Waits at most 2000 ms; a thread still alive after that is interrupted rather
                // than waited on.
                thread.join(2000L);
            } catch (InterruptedException e) {
                throw sneakyThrow(e);
            }
        }

        Thread thread2 = this.recordingThread;
        if (thread2 != null && thread2.isAlive()) {
            Thread thread3 = this.recordingThread;
            if (thread3 != null) {
                thread3.interrupt();
            }
        }
        this.recordingThread = null;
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
