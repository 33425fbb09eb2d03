/*
 * Draws a rectangular pan/tilt selection as a view placed over a grid and keeps eight hit areas
 * for its corner and edge-center anchors. The selection is kept in a RectF in 0..65025 units;
 * setRectBounds stores it, then layoutAnchors scales it to the grid's content pixels, moves this
 * view through RelativeLayout margins and rebuilds each anchor's hit rect. The background is a
 * layer drawable whose four edge layers are tinted by the left/right and top/bottom limit flags.
 * The grid view must be set and measured before layout calls, since every conversion reads its
 * measured size.
 */
package app.pantilt;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.graphics.drawable.DrawableCompat;

import com.gartaro.djapp.design.components.dasPanTiltGrid.PanTiltView;
import com.gartaro.mydmxgo.R;

import java.util.ArrayList;

public class PanTiltSelectionView extends View {
   /**
    * Static, so every instance shares these; init overwrites them from dimension resources on each
    * construction.
    */
   public static float anchorSize = 20.0F;
   public static float totalSize = 60.0F;
   /**
    * Filled in init with the eight anchors, starting at bottom-left and going around along the
    * bottom, right, top and left edges.
    */
   private final ArrayList anchors;
   public final RectHolder bottomCenterAnchor;
   public final RectHolder bottomLeftAnchor;
   public final RectHolder bottomRightAnchor;
   private PanTiltView gridView;
   public final RectHolder leftCenterAnchor;
   private LayerDrawable layer;
   private boolean leftRightLimited;
   /**
    * Selection in 0..65025 units per axis, with the vertical axis flipped by setRectBounds.
    */
   private RectF rect;
   public final RectHolder rightCenterAnchor;
   private RectHolder selectedAnchor;
   public final RectHolder topCenterAnchor;
   public final RectHolder topLeftAnchor;
   public final RectHolder topRightAnchor;
   private boolean topBottomLimited;
   /**
    * Set in dp here and converted to pixels in init; each anchor hit rect extends this far beyond
    * the anchor square.
    */
   public float touchRadius;

   public PanTiltSelectionView(Context context) {
      super(context);
      this.touchRadius = 20.0F;
      this.rect = new RectF();
      this.leftRightLimited = false;
      this.topBottomLimited = false;
      this.bottomLeftAnchor = new RectHolder();
      this.bottomCenterAnchor = new RectHolder();
      this.bottomRightAnchor = new RectHolder();
      this.rightCenterAnchor = new RectHolder();
      this.topRightAnchor = new RectHolder();
      this.topCenterAnchor = new RectHolder();
      this.topLeftAnchor = new RectHolder();
      this.leftCenterAnchor = new RectHolder();
      this.anchors = new ArrayList();
      this.init((AttributeSet)null, 0);
   }

   // Limited edges are tinted red, the others white
   private void applyLimitTints() {
      // Only top is null-checked below; left, right and bottom are used as if present whenever top
      // is.
      Drawable left = this.layer.findDrawableByLayerId(R.id.rect_limit_left);
      Drawable right = this.layer.findDrawableByLayerId(R.id.rect_limit_right);
      Drawable top = this.layer.findDrawableByLayerId(R.id.rect_limit_top);
      Drawable bottom = this.layer.findDrawableByLayerId(R.id.rect_limit_bottom);
      int leftRightColor;
      if (this.isLeftRightLimited()) {
         leftRightColor = -65536;
      } else {
         leftRightColor = -1;
      }

      int topBottomColor;
      if (this.isTopBottomLimited()) {
         topBottomColor = -65536;
      } else {
         topBottomColor = -1;
      }

      if (top != null) {
         // Below API 21 tinting goes through DrawableCompat on a wrapped, mutated drawable; newer
         // versions tint the layer directly.
         if (Build.VERSION.SDK_INT < 21) {
            DrawableCompat.setTint(DrawableCompat.wrap(top).mutate(), topBottomColor);
            DrawableCompat.setTint(DrawableCompat.wrap(left).mutate(), leftRightColor);
            DrawableCompat.setTint(DrawableCompat.wrap(bottom).mutate(), topBottomColor);
            DrawableCompat.setTint(DrawableCompat.wrap(right).mutate(), leftRightColor);
         } else {
            top.setTint(topBottomColor);
            left.setTint(leftRightColor);
            bottom.setTint(topBottomColor);
            right.setTint(leftRightColor);
         }

      }
   }

   private void init(AttributeSet attrs, int defStyle) {
      // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the 20 dp default becomes pixels for the screen
      // density.
      this.touchRadius = TypedValue.applyDimension(1, this.touchRadius, this.getResources().getDisplayMetrics());
      anchorSize = this.getResources().getDimension(R.dimen.anchor_size);
      float anchorMargin = this.getResources().getDimension(R.dimen.anchor_margin);
      // Three anchors plus two gaps; for example an anchor of 20 px and a margin of 10 px give 80
      // px.
      totalSize = anchorSize * 3.0F + anchorMargin * 2.0F;
      if (Build.VERSION.SDK_INT < 21) {
         this.layer = (LayerDrawable)this.getResources().getDrawable(R.drawable.white_rect);
      } else {
         this.layer = (LayerDrawable)this.getResources().getDrawable(R.drawable.white_rect, null);
      }

      if (Build.VERSION.SDK_INT < 16) {
         this.setBackgroundDrawable(this.layer);
      } else {
         this.setBackground(this.layer);
      }

      this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
      // The add order defines the iteration order seen by getAnchors callers.
      this.anchors.add(this.bottomLeftAnchor);
      this.anchors.add(this.bottomCenterAnchor);
      this.anchors.add(this.bottomRightAnchor);
      this.anchors.add(this.rightCenterAnchor);
      this.anchors.add(this.topRightAnchor);
      this.anchors.add(this.topCenterAnchor);
      this.anchors.add(this.topLeftAnchor);
      this.anchors.add(this.leftCenterAnchor);
   }

   /**
    * Returns the live list, not a copy.
    */
   public ArrayList<RectHolder> getAnchors() {
      return this.anchors;
   }

   /**
    * Scales the rect's height from 0..65025 units to the grid's content height, without
    * subtracting grid padding: a content height of 510 and a rect height of 13005 give
    * 13005*510/65025 = 102.
    */
   public float getHeightFromRect() {
      float gridHeight = (float)(this.gridView.getMeasuredHeight() - this.gridView.getPaddingTop() - this.gridView.getPaddingBottom());
      RectF rect = this.rect;
      float bottom = rect.bottom;
      float top = rect.top;
      return (float)Math.round(Math.abs(bottom - top) * gridHeight / 65025.0F);
   }

   public PanTiltView getPanTiltGridView() {
      return this.gridView;
   }

   public RectF getRect() {
      return this.rect;
   }

   public RectHolder getSelectedAnchor() {
      return this.selectedAnchor;
   }

   /**
    * Horizontal counterpart of getHeightFromRect; abs makes the result independent of left/right
    * order.
    */
   public float getWidthFromRect() {
      float gridWidth = (float)(this.gridView.getMeasuredWidth() - this.gridView.getPaddingLeft() - this.gridView.getPaddingRight());
      RectF rect = this.rect;
      float right = rect.right;
      float left = rect.left;
      return (float)Math.round(Math.abs(right - left) * gridWidth / 65025.0F);
   }

   /**
    * Adds the grid's left padding, so the result is an offset from the grid's edge: content width
    * 1020 and rect.left 32512.5 give 510 plus that padding.
    */
   public float getXFromRect() {
      float gridWidth = (float)(this.gridView.getMeasuredWidth() - this.gridView.getPaddingLeft() - this.gridView.getPaddingRight());
      float x = (float)Math.round(this.rect.left * gridWidth / 65025.0F);
      float paddingLeft = (float)this.gridView.getPaddingLeft();
      return x + paddingLeft;
   }

   /**
    * Same as getXFromRect on the vertical axis, using rect.top, which setRectBounds has already
    * flipped.
    */
   public float getYFromRect() {
      float gridHeight = (float)(this.gridView.getMeasuredHeight() - this.gridView.getPaddingTop() - this.gridView.getPaddingBottom());
      float y = (float)Math.round(this.rect.top * gridHeight / 65025.0F);
      float paddingTop = (float)this.gridView.getPaddingTop();
      return y + paddingTop;
   }

   public boolean isLeftRightLimited() {
      return this.leftRightLimited;
   }

   public boolean isTopBottomLimited() {
      return this.topBottomLimited;
   }

   public void layoutAnchors() {
      float x = this.getXFromRect();
      float y = this.getYFromRect();
      float width = this.getWidthFromRect();
      float height = this.getHeightFromRect();
      // The view is moved only if it already has layout params; params of another type would fail
      // this cast with ClassCastException.
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.getLayoutParams();
      if (layoutParams != null) {
         layoutParams.leftMargin = (int)x;
         layoutParams.topMargin = (int)y;
         layoutParams.width = (int)width;
         layoutParams.height = (int)height;
         this.setLayoutParams(layoutParams);
      }

      // Each hit rect is the anchor square grown by touchRadius on all sides, in the same
      // coordinates as the margins. With x=100, y=50, width 200, anchorSize 20 and touchRadius 20,
      // the top-center rect spans 170..230 horizontally and 30..90 vertically.
      this.topLeftAnchor.getRect().set(x - this.touchRadius, y - this.touchRadius, x + anchorSize + this.touchRadius, y + anchorSize + this.touchRadius);
      this.topCenterAnchor.getRect().set(x + (width - anchorSize) / 2.0F - this.touchRadius, y - this.touchRadius, x + (width + anchorSize) / 2.0F + this.touchRadius, y + anchorSize + this.touchRadius);
      this.topRightAnchor.getRect().set(x + width - anchorSize - this.touchRadius, y - this.touchRadius, x + width + this.touchRadius, y + anchorSize + this.touchRadius);
      this.bottomRightAnchor.getRect().set(x + width - anchorSize - this.touchRadius, y + height - anchorSize - this.touchRadius, x + width + this.touchRadius, y + height + this.touchRadius);
      this.bottomCenterAnchor.getRect().set(x + (width - anchorSize) / 2.0F - this.touchRadius, y + height - anchorSize - this.touchRadius, x + (width + anchorSize) / 2.0F + this.touchRadius, y + height + this.touchRadius);
      this.bottomLeftAnchor.getRect().set(x - this.touchRadius, y + height - anchorSize - this.touchRadius, x + anchorSize + this.touchRadius, y + height + this.touchRadius);
      this.rightCenterAnchor.getRect().set(x + width - anchorSize - this.touchRadius, y + (height - anchorSize) / 2.0F - this.touchRadius, x + width + this.touchRadius, y + (height + anchorSize) / 2.0F + this.touchRadius);
      this.leftCenterAnchor.getRect().set(x - this.touchRadius, y + (height - anchorSize) / 2.0F - this.touchRadius, x + anchorSize + this.touchRadius, y + (height + anchorSize) / 2.0F + this.touchRadius);
   }

   public void setLeftRightLimited(boolean leftRightLimited) {
      this.leftRightLimited = leftRightLimited;
      this.applyLimitTints();
   }

   public void setPanTiltGridView(PanTiltView gridView) {
      this.gridView = gridView;
   }

   /**
    * Replaces the rect by reference and only refreshes tints; anchors and layout wait for the next
    * layoutAnchors call.
    */
   public void setRect(RectF rect) {
      this.rect = rect;
      this.applyLimitTints();
   }

   public void setRectBounds(float left, float top, float right, float bottom) {
      // The vertical axis is flipped within the 0..65025 range
      this.rect.set(left, 65025.0F - bottom, right, 65025.0F - top);
      // Input top 1000 and bottom 11000 become rect.top 54025 and rect.bottom 64025; anchors and
      // layout then follow the new rect before the redraw.
      this.layoutAnchors();
      this.invalidate();
   }

   public void setSelectedAnchor(RectHolder selectedAnchor) {
      this.selectedAnchor = selectedAnchor;
   }

   public void setTopBottomLimited(boolean topBottomLimited) {
      this.topBottomLimited = topBottomLimited;
      this.applyLimitTints();
   }
}
