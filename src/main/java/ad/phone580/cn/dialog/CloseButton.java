/*
 * A small custom view that draws a close icon: a filled circle with a white cross, gray normally
 * and red while a finger is down. The touch listener only toggles the pressed flag and asks for a
 * redraw. Because it returns false, the view's normal click handling still runs, so BannerView's
 * click listener fires.
 */
package ad.phone580.cn.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * View to draw "x"(close) img
 * 
 */
public class CloseButton extends View implements View.OnTouchListener {

    private boolean pressed = false;

    private Paint currentPaint;
    private Paint grayPaint;
    private Paint redPaint;
    private Paint strokePaint;

    private int measuredWidth;
    private int measuredHeight;

    private boolean active = true;

    public CloseButton(Context context) {
        super(context);
        initPaints();
        setClickable(true);
        setOnTouchListener(this);
    }

    private void initPaints() {
        strokePaint = new Paint();
        strokePaint.setColor(Color.WHITE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(1.0f);

        grayPaint = new Paint();
        grayPaint.setColor(Color.GRAY);
        grayPaint.setAntiAlias(true);
        grayPaint.setStrokeWidth(3.0f);

        redPaint = new Paint();
        redPaint.setColor(Color.RED);
        redPaint.setAntiAlias(true);
        redPaint.setStrokeWidth(3.0f);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        // The paint is chosen on each draw so that a redraw after a touch event shows the new
        // pressed state.
        currentPaint = pressed ? redPaint : grayPaint;
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
        drawIcon(canvas, pressed);
    }

    private void drawIcon(Canvas canvas, boolean pressed) {
        Paint paint = currentPaint;
        paint.setStyle(Paint.Style.FILL);
        // The icon uses the smaller side with a 10% margin; for a 50×50 view, s is 40 and the
        // canvas shifts by 5, giving a circle centred at (20,20) with radius 16 and crossing lines
        // between 10 and 30.
        int mx = this.measuredWidth < this.measuredHeight ? this.measuredWidth : this.measuredHeight;
        float s = (float) (mx * 0.8);
        // save and restore undo the translate so that later drawing on this canvas is not shifted.
        canvas.save();
        canvas.translate((float) (mx * 0.1), (float) (mx * 0.1));
        canvas.drawCircle((float) (s * 0.5), (float) (s * 0.5), (float) (s * 0.4), paint);
        canvas.drawLine((float) (s * 0.25), (float) (s * 0.25), (float) (s * 0.75),
                (float) (s * 0.75), strokePaint);
        canvas.drawLine((float) (s * 0.75), (float) (s * 0.25), (float) (s * 0.25),
                (float) (s * 0.75), strokePaint);
        canvas.restore();
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
        postInvalidate();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                pressed = true;
                postInvalidate();
                break;
            }
            // Cancel also clears the flag, so the red state does not stick when the gesture is
            // taken away.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                pressed = false;
                postInvalidate();
                break;
            }
        }
        // Returning false leaves the event unconsumed, so setClickable's click handling still
        // delivers clicks.
        return false;
    }
}
