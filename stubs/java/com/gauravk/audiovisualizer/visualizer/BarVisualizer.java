// Stand-in for AudioVisualizer's BarVisualizer (the library isn't served): draws the waveform's
// levels as vertical bars centred on the view.
package com.gauravk.audiovisualizer.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.gauravk.audiovisualizer.base.BaseVisualizer;

public class BarVisualizer extends BaseVisualizer {
    private static final int BARS = 50;

    public BarVisualizer(Context context) {
        super(context);
    }

    public BarVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        byte[] bytes = mRawAudioBytes;
        if (bytes == null || bytes.length == 0) return;
        float barWidth = getWidth() / (float) BARS;
        float middle = getHeight() / 2f;
        for (int i = 0; i < BARS; i++) {
            int sample = bytes[i * bytes.length / BARS] & 0xff;
            float level = Math.abs(sample - 128) / 128f;
            float half = Math.max(1f, level * middle);
            float left = i * barWidth;
            canvas.drawRect(left + barWidth * 0.2f, middle - half, left + barWidth * 0.8f, middle + half, mPaint);
        }
    }
}
