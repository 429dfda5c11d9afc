// Stand-in for AudioVisualizer's BaseVisualizer (the library isn't served): a view that captures
// the waveform of an audio session through the platform Visualizer and redraws with each capture.
package com.gauravk.audiovisualizer.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

public abstract class BaseVisualizer extends View {
    /** The last waveform: unsigned 8-bit samples, 128 is silence. */
    protected byte[] mRawAudioBytes;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Visualizer mVisualizer;
    protected int mColor = Color.BLUE;

    public BaseVisualizer(Context context) {
        this(context, null);
    }

    public BaseVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(mColor);
    }

    public void setAudioSessionId(int audioSessionId) {
        if (mVisualizer != null) release();
        mVisualizer = new Visualizer(audioSessionId);
        mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
                setRawAudioBytes(waveform);
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, false);
        mVisualizer.setEnabled(true);
    }

    public void setRawAudioBytes(byte[] bytes) {
        mRawAudioBytes = bytes;
        postInvalidate();
    }

    public void release() {
        if (mVisualizer != null) mVisualizer.release();
        mVisualizer = null;
    }
}
