/*
 * A selectable view holding one pan/tilt value as an integer Point and converting between that
 * value and pixel positions in its associated grid view. xToPan and yToTilt turn a touch
 * coordinate into pan or tilt, while getXFromPan and getYFromTilt map the stored point back to a
 * pixel offset; setPanTiltGridView must be called before any of them. Each axis uses the grid's
 * content size minus three grid paddings, with the usable area starting 1.5 paddings in.
 */
package app.pantilt;

import android.content.Context;
import android.graphics.Point;

import com.gartaro.djapp.design.components.dasPanTiltGrid.PanTiltView;

import widget.BaseSelectorView;

public class PanTiltPointView extends BaseSelectorView {
   private PanTiltView gridView;
   private Point point = new Point();

   public PanTiltPointView(final Context context) {
      super(context);
   }

   public void setPointXY(int x, int y) {
      this.point.set(x, y);
   }

   /**
    * Example with zero paddings, grid width 300, grid padding 10 and pan range 0..540: usable
    * width is 270 and x is clamped to 15..285, so x=150 gives (150-15)*540/270 = 270; the
    * float-to-int cast truncates.
    */
   public int xToPan(float x) {
      float gridWidth = (float)(this.gridView.getWidth() - this.gridView.getPaddingLeft() - this.gridView.getPaddingRight()) - this.gridView.getGridPadding() * 3.0F;
      float panRange = (float)(this.gridView.getMaxPan() - this.gridView.getMinPan());
      // Clamp into the usable grid area before converting
      if (x < (float)this.getPaddingLeft() + this.gridView.getGridPadding() * 1.5F) {
         x = (float)this.getPaddingLeft() + this.gridView.getGridPadding() * 1.5F;
      }

      if (x > (float)this.getPaddingLeft() + this.gridView.getGridPadding() * 1.5F + gridWidth) {
         x = (float)this.getPaddingLeft() + this.gridView.getGridPadding() * 1.5F + gridWidth;
      }

      return (int)((x - this.gridView.getGridPadding() * 1.5F) * panRange / gridWidth + (float)this.gridView.getMinPan());
   }

   /**
    * Same mapping as xToPan on the vertical axis, using the grid's height and the tilt range.
    */
   public int yToTilt(float y) {
      float gridHeight = (float)(this.gridView.getHeight() - this.gridView.getPaddingTop() - this.gridView.getPaddingBottom()) - this.gridView.getGridPadding() * 3.0F;
      float tiltRange = (float)(this.gridView.getMaxTilt() - this.gridView.getMinTilt());
      // Clamp into the usable grid area before converting
      if (y < (float)this.getPaddingTop() + this.gridView.getGridPadding() * 1.5F) {
         y = (float)this.getPaddingTop() + this.gridView.getGridPadding() * 1.5F;
      }

      if (y > (float)this.getPaddingTop() + this.gridView.getGridPadding() * 1.5F + gridHeight) {
         y = (float)this.getPaddingTop() + this.gridView.getGridPadding() * 1.5F + gridHeight;
      }

      return (int)((y - this.gridView.getGridPadding() * 1.5F) * tiltRange / gridHeight + (float)this.gridView.getMinTilt());
   }

   public PanTiltView getPanTiltGridView() {
      return this.gridView;
   }

   public Point getPoint() {
      return this.point;
   }

   /**
    * Inverse of xToPan using the measured width: with the numbers above, pan 270 gives
    * round(270*270/540) + 15 = 150.
    */
   public float getXFromPan() {
      float gridWidth = (float)(this.gridView.getMeasuredWidth() - this.gridView.getPaddingLeft() - this.gridView.getPaddingRight()) - this.gridView.getGridPadding() * 3.0F;
      float panRange = (float)(this.gridView.getMaxPan() - this.gridView.getMinPan());
      return (float)Math.round((float)(this.point.x - this.gridView.getMinPan()) * gridWidth / panRange) + this.gridView.getGridPadding() * 1.5F;
   }

   public float getYFromTilt() {
      float gridHeight = (float)(this.gridView.getMeasuredHeight() - this.gridView.getPaddingTop() - this.gridView.getPaddingBottom()) - this.gridView.getGridPadding() * 3.0F;
      float tiltRange = (float)(this.gridView.getMaxTilt() - this.gridView.getMinTilt());
      return (float)Math.round((float)(this.point.y - this.gridView.getMinTilt()) * gridHeight / tiltRange) + this.gridView.getGridPadding() * 1.5F;
   }

   public void setPanTiltGridView(PanTiltView gridView) {
      this.gridView = gridView;
   }

   /**
    * Replaces the stored Point by reference, so later setPointXY calls write into the caller's
    * object.
    */
   public void setPoint(Point point) {
      this.point = point;
   }
}
