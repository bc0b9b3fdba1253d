// Stand-in for CameraView 1.x (com.otaliastudios:cameraview): only 2.7.x is served, whose API differs
// (no SessionType, no startCapturingVideo). The camera is a device: this plain view shows no preview;
// it opens "the camera" on start() and closes it on stop(), records video into the given file through
// the platform's MediaRecorder and reports to its listeners on the main thread. Facing and flash only
// keep their values.
package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<CameraListener> listeners = new ArrayList<>();
    private Facing facing = Facing.BACK;
    private Flash flash = Flash.OFF;
    private boolean started;
    private MediaRecorder recorder;
    private File videoFile;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }

    // This stand-in only records video: the session type changes nothing.
    public void setSessionType(SessionType sessionType) {
    }

    public void setFacing(Facing facing) {
        this.facing = facing;
    }

    public Facing getFacing() {
        return facing;
    }

    public void setFlash(Flash flash) {
        this.flash = flash;
    }

    public Flash getFlash() {
        return flash;
    }

    public boolean isStarted() {
        return started;
    }

    // Callers add their listener right after start(), so the news is posted.
    public void start() {
        if (started) return;
        started = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                for (CameraListener l : listeners) l.onCameraOpened(new CameraOptions());
            }
        });
    }

    // Closes the camera; a video being captured ends and is handed on, as stopCapturingVideo() does.
    public void stop() {
        stopCapturingVideo();
        if (!started) return;
        started = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                for (CameraListener l : listeners) l.onCameraClosed();
            }
        });
    }

    // Drops the listeners: news still posted (a video that stop() ended) reaches none.
    public void destroy() {
        listeners.clear();
        releaseRecorder();
        videoFile = null;
        started = false;
    }

    public boolean isCapturingVideo() {
        return videoFile != null;
    }

    public void startCapturingVideo(File file) {
        videoFile = file;
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setOutputFile(file.getPath());
            recorder.prepare();
            recorder.start();
        } catch (final Exception e) {
            releaseRecorder();
            videoFile = null;
            main.post(new Runnable() {
                @Override
                public void run() {
                    for (CameraListener l : listeners) l.onCameraError(new CameraException(e));
                }
            });
        }
    }

    public void stopCapturingVideo() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stopped before any frame was written: the file is what it is
            }
        }
        releaseRecorder();
        final File video = videoFile;
        videoFile = null;
        if (video == null) return;
        main.post(new Runnable() {
            @Override
            public void run() {
                for (CameraListener l : listeners) l.onVideoTaken(video);
            }
        });
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
