package jcom.video.merger.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import jcom.video.merger.PSWM_Help;

/**
 * A trim bar with two handles over 0..max (milliseconds). The handles never cross and stay at
 * least progressMinDiff apart.
 */
public class PSWM_VideoSliceSeekBar extends View {

    int maxValue, leftProgress, rightProgress, progressMinDiff;
    boolean leftSelected;
    /**
     * The handle radius, also kept free at both ends so the handles are drawn whole.
     */
    float radius = PSWM_Help.w(20);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    SeekBarChangeListener listener;

    public interface SeekBarChangeListener {
        void SeekBarValueChanged(int leftThumb, int rightThumb);
    }

    public PSWM_VideoSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Maps a value in 0..max to its x on the track.
     */
    float toX(int value) {
        return radius + (getWidth() - 2 * radius) * value / maxValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f, left = toX(leftProgress), right = toX(rightProgress);
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(radius / 3);
        canvas.drawLine(radius, y, getWidth() - radius, y, paint);
        paint.setColor(0xFFE91E63);
        paint.setStrokeWidth(radius / 1.5f);
        canvas.drawLine(left, y, right, y, paint);
        canvas.drawCircle(left, y, radius, paint);
        canvas.drawCircle(right, y, radius, paint);
    }

    /**
     * Down picks the nearer handle (the right one on a tie); move drags it to the touched value.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int value = (int) Math.max(0, Math.min(maxValue, (event.getX() - radius) * maxValue / (getWidth() - 2 * radius)));
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            leftSelected = value - leftProgress < rightProgress - value;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (leftSelected) {
                leftProgress = Math.min(value, rightProgress - progressMinDiff);
            } else {
                rightProgress = Math.max(value, leftProgress + progressMinDiff);
            }
            listener.SeekBarValueChanged(leftProgress, rightProgress);
            invalidate();
        }
        return true;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setLeftProgress(int leftProgress) {
        this.leftProgress = leftProgress;
        invalidate();
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public void setRightProgress(int rightProgress) {
        this.rightProgress = rightProgress;
        invalidate();
    }

    public int getRightProgress() {
        return rightProgress;
    }

    public void setProgressMinDiff(int progressMinDiff) {
        this.progressMinDiff = progressMinDiff;
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }
}
