/*
 * A touch-rotated image knob. Each drag move turns it a fixed 3 degrees and reports the step to
 * the knob listener. On release it snaps to 0 or 90 degrees and reports which one to the toggle
 * listener. The touch listener tracks the finger's angle around the view centre, angle holds the
 * knob's rotation, and onDraw clamps that rotation to 0..90 before rotating the canvas.
 */
package synorio.mindcafe.diagnosis;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import synorio.mindcafe.R;

public class RotaryKnobView extends AppCompatImageView {
    public interface KnobListener {
        void onKnobStep(int direction);
    }

    public interface ToggleListener {
        void onToggle(boolean isVisible);
    }

    /**
     * Knob rotation in degrees; it can drift outside 0..90 between moves until onDraw clamps it.
     */
    private float angle = 0;
    /**
     * Finger angle at the previous touch event, used as the base for the next move's delta.
     */
    private float touchAngle = 0;
    private KnobListener knobListener;
    private ToggleListener toggleListener;

    public RotaryKnobView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Returns the angle of (x, y) around the view centre in [0, 360) degrees. atan2 gives
     * -180..180, so negative results get 360 added; for example, -90 becomes 270.
     */
    private float angleAt(final float x, final float y) {
        float px = x - getWidth() / 2.0f;
        float py = y - getHeight() / 2.0f;
        float norm = (float) Math.sqrt(px * px + py * py);
        float normX = px / norm;
        float normY = py / norm;
        // radians to degrees
        float angle = (float)Math.atan2(normY, normX) * 57.29578f;
        return angle < 0 ? (angle + 360) : angle;
    }

    private void dispatchStep(final int direction) {
        if (knobListener != null) {
            knobListener.onKnobStep(direction);
        }
    }

    // snaps the knob to either 0 or 90 degrees
    private void finishRotation() {
        // Halfway is the threshold: 45 degrees or more snaps to 90 and counts as on.
        final boolean tog = angle >= 45.0f;
        angle = tog ? 90.0f : 0.0f;
        invalidate();
        // toggleListener must be set through setUpEvent before the first ACTION_UP arrives.
        toggleListener.onToggle(tog);
    }

    public void initView() {
        setImageResource(R.drawable.jaga_logo_center_3);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x = event.getX(0);
                float y = event.getY(0);
                float curAngle = angleAt(x, y);

                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_MOVE:
                        invalidate();
                        {
                            // Wraps the delta into -180..180 so that crossing the 0/360 seam is
                            // not read as a near-full turn; for example, 10 minus 350 gives -340,
                            // which becomes +20.
                            float deg = curAngle - touchAngle;
                            if (deg > 180) {
                                deg -= 360;
                            } else if (deg < -180) {
                                deg += 360;
                            }
                            touchAngle = curAngle;

                            // Only the sign of the move matters, so each move event turns the knob
                            // exactly 3 degrees; a zero delta counts as -1.
                            final int direction = (deg > 0 ? 1 : -1);
                            angle += direction * 3;
                            dispatchStep(direction);
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // Records the starting angle so the first move is measured from where the
                        // finger touched down.
                        touchAngle = curAngle;
                        break;
                    case MotionEvent.ACTION_UP:
                        finishRotation();
                        break;
                }
                // Consuming every event keeps the MOVE and UP events of the gesture arriving here.
                return true;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (angle < 0) {
            angle = 0;
        }
        else if (angle > 90) {
            angle = 90;
        }
        // Rotation is about the view centre, which is the same point angleAt measures from.
        canvas.rotate(angle, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
    }

    public void setKnobListener(KnobListener listener) {
        knobListener = listener;
    }

    public void setUpEvent(ToggleListener toggleListener){
        this.toggleListener = toggleListener;
    }
}
