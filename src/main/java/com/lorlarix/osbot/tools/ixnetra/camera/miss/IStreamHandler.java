package com.lorlarix.osbot.tools.ixnetra.camera.miss;

public interface IStreamHandler {
    boolean isAutoAudio();

    boolean isAutoVideo();

    void on_command(int command, byte[] data);

    void on_connect(int status, String message);

    void on_disconnect(int code, int reason);

    void on_error(int code, String message);

    /**
     * Payload and frame info arrive as separate arrays, payload first (as MissCameraCapture reads
     * them); video data uses the same shape.
     */
    void receive_audio_data(byte[] data, byte[] frameInfo);

    void receive_video_data(byte[] data, byte[] frameInfo);
}
