// Stand-in for the mini equalizer library (es.claucookie.miniequalizerlibrary), which is not served here.
package es.claucookie.miniequalizerlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/** Three bars that rise and fall while animating and stand still at a low height when stopped. */
public class EqualizerView extends View {

    private static final int BARS = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean animating;

    public EqualizerView(Context context) {
        this(context, null);
    }

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The colour is fixed and attributes are ignored; the library takes the bar colour from
        // layout attributes.
        paint.setColor(Color.parseColor("#E91E63"));
    }

    public void animateBars() {
        animating = true;
        invalidate();
    }

    public void stopBars() {
        animating = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float barWidth = getWidth() / (BARS * 2f - 1f);
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < BARS; i++) {
            float level = animating
                    ? 0.55f + 0.45f * (float) Math.sin(time / 150.0 + i * 2.1)
                    : 0.25f;
            float left = i * 2 * barWidth;
            canvas.drawRect(left, getHeight() * (1f - level), left + barWidth, getHeight(), paint);
        }
        if (animating) {
            postInvalidateOnAnimation();
        }
    }
}
