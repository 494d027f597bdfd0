package com.lewei.encode;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes the encoder's H.264 samples into an MPEG-4 file at the record path. The muxer starts once
 * the encoder has handed over its track format.
 */
public class LWMediaMuxer {
    private static final String TAG = "LWMediaMuxer";
    private static LWMediaMuxer mInstance;
    private String recordPath;
    private MediaMuxer muxer;
    private int track = -1;

    public static synchronized LWMediaMuxer getInstance() {
        if (mInstance == null) {
            mInstance = new LWMediaMuxer();
        }
        return mInstance;
    }

    public void setRecordPath(String path) {
        recordPath = path;
    }

    /**
     * Opens the file for a video of width x height at fps frames a second; false when it can't be
     * created. The track itself comes from the encoder's output format.
     */
    public synchronized boolean Init(int width, int height, boolean audio, int fps) {
        try {
            muxer = new MediaMuxer(recordPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            track = -1;
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Init " + recordPath, e);
            return false;
        }
    }

    synchronized void addTrack(MediaFormat format) {
        if (muxer != null && track < 0) {
            track = muxer.addTrack(format);
            muxer.start();
        }
    }

    synchronized void writeSample(ByteBuffer data, MediaCodec.BufferInfo info) {
        if (muxer != null && track >= 0) {
            muxer.writeSampleData(track, data, info);
        }
    }

    public synchronized void UnInit() {
        if (muxer == null) {
            return;
        }
        try {
            if (track >= 0) {
                muxer.stop();
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "UnInit", e);
        }
        muxer.release();
        muxer = null;
        track = -1;
    }
}
