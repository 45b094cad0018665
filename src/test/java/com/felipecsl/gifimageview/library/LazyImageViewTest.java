/*
 * Places a LazyImageView inside a 100×100 parent centred on a 480×800 screen, then feeds it touch
 * events whose raw coordinates differ from their view-local ones. The tests check that the first
 * touch switches the parent to top-left placement with margins, and that moves shift those margins
 * by the raw distance. They also check that only a release within a short time counts as a click.
 */
package com.felipecsl.gifimageview.library;

import static org.junit.Assert.assertEquals;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Dragging moves the parent by its margins; a short tap clicks. */
@RunWith(RobolectricTestRunner.class)
public class LazyImageViewTest {
    private FrameLayout parent;
    private LazyImageView view;
    private int clicks;

    @Before
    public void place() {
        FrameLayout screen = new FrameLayout(RuntimeEnvironment.getApplication());
        parent = new FrameLayout(screen.getContext());
        // Centred 100×100 on 480×800, the parent's top-left corner is at ((480−100)/2,
        // (800−100)/2) = (190, 350).
        screen.addView(parent, new FrameLayout.LayoutParams(100, 100, Gravity.CENTER));
        view = new LazyImageView(screen.getContext());
        parent.addView(view);
        view.setOnClickListener(v -> clicks++);
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
    }

    /** An event at raw (x, y), touching the view at (20, 10) of its own. */
    private void touch(int action, long eventTime, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, eventTime, action, x, y, 0);
        // Only the local coordinates move, so the view reads (20, 10) while the raw position,
        // which drives the drag, stays at (x, y).
        event.offsetLocation(20 - x, 10 - y);
        view.dispatchTouchEvent(event);
    }

    @Test
    public void dragMovesTheParentByItsMargins() {
        touch(MotionEvent.ACTION_DOWN, 0, 300, 400);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) parent.getLayoutParams();
        // The first touch turns the centred layout into top-left gravity with margins equal to
        // where the parent already stood, so it does not jump.
        assertEquals(Gravity.START | Gravity.TOP, lp.gravity);
        assertEquals(190, lp.leftMargin);
        assertEquals(350, lp.topMargin);

        // Moving raw by (+10, +30) shifts the margins by the same amount: 190 becomes 200 and 350
        // becomes 380.
        touch(MotionEvent.ACTION_MOVE, 50, 310, 430);
        assertEquals(200, lp.leftMargin);
        assertEquals(380, lp.topMargin);
    }

    @Test
    public void onlyAShortTapClicks() {
        touch(MotionEvent.ACTION_DOWN, 0, 300, 400);
        // Releasing 150 ms after the down counts as a click; 250 ms below does not, so the limit
        // lies between them.
        touch(MotionEvent.ACTION_UP, 150, 300, 400);
        assertEquals(1, clicks);

        touch(MotionEvent.ACTION_DOWN, 0, 300, 400);
        touch(MotionEvent.ACTION_UP, 250, 300, 400);
        assertEquals(1, clicks);
    }
}
