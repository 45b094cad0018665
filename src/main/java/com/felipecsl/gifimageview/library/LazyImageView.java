/*
 * ImageView that can act as a drag handle for its parent view inside a FrameLayout. On a down
 * event its touch listener records the raw pointer position and switches the parent to top-left
 * margins. It then moves those margins by each pointer change, and on release it fires a click if
 * the press lasted under 200 ms.
 */
package com.felipecsl.gifimageview.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class LazyImageView extends ImageView
{
    private static final String TAG = "LazyImageView";

    /**
     * Only this constructor attaches the drag handler; views built through the other constructors,
     * as XML inflation does, keep plain ImageView touch handling.
     */
    public LazyImageView(Context context) {
        super(context);
        attachDragGesture(this);
    }

    public LazyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LazyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void attachDragGesture(View v) {
        v.setOnTouchListener(new OnTouchListener() {
            // Last raw pointer position. Raw screen coordinates are used because the view moves
            // under the finger, which would shift view-relative coordinates.
            int mLastX;
            int mLastY;
            @Override
            public boolean onTouch(View v, final MotionEvent event) {
                if( event.getAction() == MotionEvent.ACTION_UP )
                {
                    mLastX = 0;
                    mLastY = 0;

                    Log.i(TAG, "time=" + (event.getEventTime() - event.getDownTime()));
                    // A press shorter than 200 ms counts as a click, however far the finger moved:
                    // 150 ms clicks and 250 ms does not. Because this listener consumes every
                    // event, performClick is the only way click listeners run.
                    if(event.getEventTime() - event.getDownTime() < 200)
                    {
                        performClick();
                    }

                    return true;
                }
                View movedView = (View) v.getParent();
                // The parent's layout params must be FrameLayout.LayoutParams; any other type
                // makes this cast throw.
                FrameLayout.LayoutParams parentLp = (FrameLayout.LayoutParams) movedView.getLayoutParams();

                // Drag the parent view by moving its margins
                {
                    if( event.getAction() == MotionEvent.ACTION_DOWN ) {
                        mLastX = (int) event.getRawX();
                        mLastY = (int) event.getRawY();
                        // Switch the parent to top-left gravity once, placing its margins at its
                        // current position in its container so it does not jump.
                        if (parentLp.gravity != (Gravity.START | Gravity.TOP)) {
                            View container = (View) movedView.getParent();
                            parentLp.gravity = Gravity.START | Gravity.TOP;
                            parentLp.leftMargin = movedView.getLeft() - container.getPaddingLeft();
                            parentLp.topMargin = movedView.getTop() - container.getPaddingTop();
                            movedView.setLayoutParams(parentLp);
                        }
                        // Returning true on down keeps the following move and up events coming to
                        // this listener.
                        return true;
                    }
                    // Any other action, typically a move, shifts the margins by the finger's
                    // change: going from raw (100, 200) to (130, 190) gives dx 30 and dy -10, so
                    // leftMargin grows by 30 and topMargin shrinks by 10.
                    int dx = (int) (event.getRawX() - mLastX);
                    int dy = (int) (event.getRawY() - mLastY);
                    mLastX = (int) event.getRawX();
                    mLastY = (int) event.getRawY();
                    parentLp.leftMargin += dx;
                    parentLp.topMargin += dy;
                    movedView.setLayoutParams(parentLp);

                }



                return true;
            }
        });
    }
}
