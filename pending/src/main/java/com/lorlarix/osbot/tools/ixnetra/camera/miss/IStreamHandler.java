package com.lorlarix.osbot.tools.ixnetra.camera.miss;

public interface IStreamHandler {
    boolean isAutoAudio();

    boolean isAutoVideo();

    void on_command(int command, byte[] data);

    void on_connect(int status, String message);

    void on_disconnect(int code, int reason);

    void on_error(int code, String message);

    /**
     * Frame info and payload arrive as separate arrays; video data uses the same shape.
     */
    void receive_audio_data(byte[] frameInfo, byte[] data);

    void receive_video_data(byte[] frameInfo, byte[] data);
}
