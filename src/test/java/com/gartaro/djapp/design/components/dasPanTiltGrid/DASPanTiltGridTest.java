/*
 * Tests the pan/tilt grid on the left and channels layouts, where pan and tilt run from 0 to
 * 65025. A point dragged to the grid's corners must report both ends of that range. A limitation's
 * right anchor is dragged outward and then past the left edge, which swaps the edge it sets.
 * Points saved in one grid's view state must replace the points of a fresh grid. The Calls
 * listener turns each callback into a short string, with "none" for a point press that carries no
 * point.
 */
package com.gartaro.djapp.design.components.dasPanTiltGrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.gartaro.djapp.design.Screen;
import com.gartaro.mydmxgo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import app.pantilt.PanTiltGridListener;
import app.pantilt.PanTiltPointView;
import app.pantilt.PanTiltSelectionView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DASPanTiltGridTest {

    static class Calls implements PanTiltGridListener {
        final List<String> calls = new ArrayList<>();
        public void onGridClicked(DASPanTiltGrid grid) { calls.add("grid"); }
        public void onPointPressed(DASPanTiltGrid grid, PanTiltPointView p) {
            calls.add(p == null ? "none" : "moved " + p.getPoint().x + "," + p.getPoint().y);
        }
        public void onPointReleased(DASPanTiltGrid grid, PanTiltPointView p) { calls.add("held"); }
        public void onSelectionChanged(DASPanTiltGrid grid, PanTiltSelectionView s) { calls.add("limit"); }
        public void onSelectionMoved(DASPanTiltGrid grid, PanTiltSelectionView s) { calls.add("limit held"); }
    }

    /**
     * Both tests on the left layout get the grid through here, showing layout_panTilt before the
     * grid itself.
     */
    private static DASPanTiltGrid leftGrid(Screen screen) {
        screen.show(R.id.layout_panTilt);
        return screen.show(R.id.panTilt_grid);
    }

    @Test
    public void aPointDragsToTheCornersOfThePanTiltRange() {
        Screen screen = new Screen(R.layout.left_fragment, 400, 800);
        DASPanTiltGrid grid = leftGrid(screen);
        grid.addPoint(new Point(32512, 32512));   // as LeftFragment shows the move's centre
        // The point is added after inflation, so the layout runs again before the point view's
        // position and size are read.
        screen.layout();
        Calls listener = new Calls();
        grid.setListener(listener);
        Bitmap before = Screen.draw(grid);
        assertFalse(Screen.blank(before));

        PanTiltPointView point = grid.getMapSelectedPoint().get(0);
        // The centre of the point view in grid coordinates, from its offset in the grid and its
        // size.
        float x = point.getX() + point.getWidth() / 2f, y = point.getY() + point.getHeight() / 2f;
        Screen.touch(grid, MotionEvent.ACTION_DOWN, x, y);
        // Moving to (0,0) and then to the far corner takes the point to both ends of the range,
        // and the release on the corner is reported as a grid click.
        Screen.touch(grid, MotionEvent.ACTION_MOVE, 0, 0);
        Screen.touch(grid, MotionEvent.ACTION_MOVE, grid.getWidth(), grid.getHeight());
        Screen.touch(grid, MotionEvent.ACTION_UP, grid.getWidth(), grid.getHeight());
        // The expected order is "held" on the down, one "moved" for each move with the point's new
        // pan and tilt, and "grid" on the up.
        assertEquals(List.of("held", "moved 0,0", "moved 65025,65025", "grid"), listener.calls);
        screen.layout();
        assertFalse(before.sameAs(Screen.draw(grid)));    // the point is drawn in its new place
    }

    @Test
    public void aLimitEdgeDragsAndCrossingTheOtherEdgeFlipsIt() {
        Screen screen = new Screen(R.layout.channels_fragment, 1280, 800);
        DASPanTiltGrid grid = screen.show(R.id.panTilt_grid);
        // 16256 and 48769 are a quarter and three quarters of 65025 (16256.25 and 48768.75,
        // rounded), so the range covers the middle half.
        grid.setMinPan(16256);           // as ChannelsFragment shows a fixture's pan/tilt range
        grid.setMaxPan(48769);
        grid.setMinTilt(16256);
        grid.setMaxTilt(48769);
        PanTiltSelectionView limit = grid.addLimitation(new RectF(16256, 16256, 48769, 48769));
        screen.layout();
        Calls listener = new Calls();
        grid.setListener(listener);
        Bitmap before = Screen.draw(grid);

        RectF right = limit.rightCenterAnchor.getRect();
        // w is the width of the grid's inner view. Drag targets are fractions of w, so 0.9 × w
        // should map to a pan of 0.9 × 65025 ≈ 58523, within the tolerance of 1000.
        float x = right.centerX(), y = right.centerY(), w = grid.getView().getWidth();
        Screen.drag(grid, x, y, w * 0.9f, y);
        assertEquals(0.9 * 65025, grid.getMaxPan(), 1000);
        assertEquals(16256, grid.getMinPan(), 1000);
        // A drag fires each kind of callback many times. The LinkedHashSet keeps only the first
        // occurrence of each, so the test checks the order in which the kinds first appear.
        assertEquals(List.of("limit held", "limit", "grid"), new ArrayList<>(new LinkedHashSet<>(listener.calls)));
        assertFalse(before.sameAs(Screen.draw(grid)));

        right = limit.rightCenterAnchor.getRect();
        // The drag starts from the anchor's new position and ends at 0.1 of the width, crossing
        // the left edge at 16256. The dragged edge becomes the minimum (0.1 × 65025 ≈ 6503) and
        // the old minimum becomes the maximum.
        Screen.drag(grid, right.centerX(), right.centerY(), w * 0.1f, y);   // past the left edge
        assertEquals(0.1 * 65025, grid.getMinPan(), 1000);
        assertEquals(16256, grid.getMaxPan(), 1000);
        assertTrue(limit.isLeftRightLimited());
    }

    @Test
    public void pointsRoundTripThroughTheViewState() {
        DASPanTiltGrid grid = leftGrid(new Screen(R.layout.left_fragment, 400, 800));
        grid.addPoint(new Point(1000, 60000));
        grid.addPoint(new Point(30000, 200));

        DASPanTiltGrid fresh = leftGrid(new Screen(R.layout.left_fragment, 400, 800));
        // The fresh grid gets a point of its own, so the test can show that applying the state
        // removes it.
        fresh.addPoint(new Point(5, 5));
        Calls listener = new Calls();
        fresh.setListener(listener);
        fresh.applyViewState(grid.getViewState());
        // The points come back in the order in which they were added.
        assertEquals(List.of(new Point(1000, 60000), new Point(30000, 200)), fresh.getSelectedPoint());
        assertEquals(List.of("none"), listener.calls);   // the old points are cleared first
    }
}
