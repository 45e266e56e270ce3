/*
 * Holds a recording's length in seconds and the path of its file; both are set only through the
 * constructor and read through getters.
 */
package com.solnerix.library.voice;

/**
 * 一段录音：时长（秒）和文件路径
 */
public class Recorder {

    private float time;
    private String filePathString;

    public Recorder(float time, String filePathString) {
        this.time = time;
        this.filePathString = filePathString;
    }

    public float getTime() {
        return time;
    }

    public String getFilePathString() {
        return filePathString;
    }
}
