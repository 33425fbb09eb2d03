/*
 * Callbacks for a pan/tilt grid: a click on the grid, press and release of a point view, and
 * change or movement of a selection view, each passed the grid.
 */
package app.pantilt;

import com.gartaro.djapp.design.components.dasPanTiltGrid.DASPanTiltGrid;

public interface PanTiltGridListener {
   void onGridClicked(DASPanTiltGrid grid);

   void onPointPressed(DASPanTiltGrid grid, PanTiltPointView pointView);

   void onPointReleased(DASPanTiltGrid grid, PanTiltPointView pointView);

   void onSelectionChanged(DASPanTiltGrid grid, PanTiltSelectionView selectionView);

   void onSelectionMoved(DASPanTiltGrid grid, PanTiltSelectionView selectionView);
}
