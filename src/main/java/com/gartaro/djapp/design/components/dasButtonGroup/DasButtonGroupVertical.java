/*
 * Draws a vertical stack of selectable items over a rounded background outline. Each item is
 * filled with a normal or selected gradient, outlined, and labelled with text and an optional
 * icon, and a final pass adds a glow around checked items. The background, the button paths, both
 * gradients and the shift matrix are built on the first onDraw that finds them null, then reused
 * on later draws. The first item takes firstButtonPath and the last takes lastButtonPath. Every
 * other item without a path gets a copy of middleButtonPath, moved down one more buttonHeight each
 * time. Each item's bounds, clip region and touch region come from its path once and then drive
 * where its icon and text are placed.
 */
package com.gartaro.djapp.design.components.dasButtonGroup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.util.Objects;

import buttongroup.AutomoodSelection;

public final class DasButtonGroupVertical extends DASButtonGroup {

    public DasButtonGroupVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after the superclass constructor, so the attributes are read into this already
        // built instance.
        readAttributes(attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int usableWidth = getWidth() - paddingLeft - paddingRight;
        int usableHeight = getHeight() - paddingTop - paddingBottom;

        // useGlow is the margin kept clear at each edge: the larger of glowRadius and strokeWidth.
        // deltaGlow is how far the glow reaches past the stroke, and is zero otherwise. For
        // example, glowRadius 12 and strokeWidth 4 give useGlow 12 and deltaGlow 8.
        int useGlow = (int) Math.max(glowRadius, strokeWidth);
        int deltaGlow = glowRadius < strokeWidth ? 0 : (int) (glowRadius - strokeWidth);

        // The outline runs clockwise from just after the top-left corner. It bends with a topInset
        // curve at the top right, a bottomInset curve at the bottom right, an innerRadius curve at
        // the bottom left and a cornerRadius curve back to the start.
        if (backgroundPath == null) {
            backgroundPath = new Path();
            backgroundPath.moveTo(paddingLeft + deltaGlow + cornerRadius, paddingTop + deltaGlow);
            backgroundPath.rLineTo(usableWidth - 2*deltaGlow - cornerRadius - topInset, 0);
            backgroundPath.rQuadTo(topInset - strokeWidth, strokeWidth, topInset, topInset);
            backgroundPath.rLineTo(0, usableHeight - 2*deltaGlow - topInset - bottomInset);
            backgroundPath.rQuadTo(-strokeWidth, bottomInset - strokeWidth, -bottomInset, bottomInset);
            backgroundPath.rLineTo(-(usableWidth - 2*deltaGlow - cornerRadius - bottomInset), 0);
            backgroundPath.rQuadTo(-innerRadius + strokeWidth, -strokeWidth, -innerRadius, -innerRadius);
            backgroundPath.rLineTo(0, -(usableHeight - 2*deltaGlow - cornerRadius - innerRadius));
            backgroundPath.rQuadTo(strokeWidth, -cornerRadius + strokeWidth, cornerRadius, -cornerRadius);
            backgroundPath.close();
        }

        fillPaint.setColor(backgroundColor);
        // fillPaint is shared with the item pass below, so on later frames the stroke part of this
        // style uses the outlineWidth left from the last item outline.
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawPath(backgroundPath, fillPaint);

        int glowSpan = useGlow * 2;
        int contentHeight = usableHeight - glowSpan;
        // One gap is added before dividing so the buttons split the content height evenly. For
        // example, usableHeight 400 with useGlow 10 gives contentHeight 380, and a gap of 20 with
        // 4 buttons gives 100 per button.
        float buttonHeight = (contentHeight + gapWidth) / buttonCount;

        if (firstButtonPath == null) {
            firstButtonPath = new Path();
            // Only the top-left corner of the first button is rounded, by cornerRadius, with an
            // innerRadius curve below it.
            firstButtonPath.moveTo(paddingLeft + useGlow + cornerRadius, paddingTop + useGlow);
            firstButtonPath.rLineTo(usableWidth - gapWidth - cornerRadius, 0);
            firstButtonPath.rLineTo(0, buttonHeight - useGlow);
            firstButtonPath.rLineTo(-(usableWidth - gapWidth - cornerRadius), 0);
            firstButtonPath.rQuadTo(-innerRadius, 0, -innerRadius, -innerRadius);
            firstButtonPath.rLineTo(0, -(buttonHeight - useGlow - cornerRadius - innerRadius));
            firstButtonPath.rQuadTo(0, -cornerRadius, cornerRadius, -cornerRadius);
            firstButtonPath.close();
            this.items.get(0).path = firstButtonPath;
        }

        if (middleButtonPath == null) {
            middleButtonPath = new Path();
            middleButtonPath.moveTo(paddingLeft + useGlow, paddingTop + useGlow);
            middleButtonPath.rLineTo(usableWidth - gapWidth, 0);
            middleButtonPath.rLineTo(0, buttonHeight - useGlow);
            middleButtonPath.rLineTo(-(usableWidth - gapWidth), 0);
            middleButtonPath.rLineTo(0, -(buttonHeight - useGlow));
            middleButtonPath.close();
        }

        if (lastButtonPath == null) {
            lastButtonPath = new Path();
            // Placed from the full view height, one buttonHeight above the bottom edge.
            lastButtonPath.moveTo(paddingLeft + useGlow, getHeight() - buttonHeight);
            lastButtonPath.rLineTo(usableWidth - gapWidth, 0);
            lastButtonPath.rLineTo(0, buttonHeight - useGlow);
            lastButtonPath.rLineTo(-(usableWidth - gapWidth), 0);
            lastButtonPath.rLineTo(0, -(buttonHeight - useGlow));
            lastButtonPath.close();

            this.items.get(this.items.size() - 1).path = lastButtonPath;
        }

        if (normalGradient == null) {
            // The gradient spans the whole content height in view coordinates, so each button
            // shows the slice of colour at its own position. CLAMP holds the end colours outside
            // that span.
            normalGradient = new LinearGradient(0, paddingTop + useGlow, 0, paddingTop + usableHeight - useGlow, this.normalFillColor, this.normalStrokeColor, Shader.TileMode.CLAMP);
        }

        if (selectedGradient == null) {
            selectedGradient = new LinearGradient(0, paddingTop + useGlow, 0, paddingTop + usableHeight - useGlow, this.selectedFillStart, this.selectedFillEnd, Shader.TileMode.CLAMP);
        }

        if (shiftMatrix == null) {
            shiftMatrix = new Matrix();
            shiftMatrix.setTranslate(0f, buttonHeight);
        }

        for (AutomoodSelection item : items) {
            if (item.path == null) {
                // The shared middle path is moved in place before it is copied. Each later middle
                // item therefore lands one buttonHeight lower than the one before: the second item
                // is shifted once, the third twice.
                middleButtonPath.transform(shiftMatrix);
                item.path = new Path(middleButtonPath);
            }

            if (item.clipRegion == null) {
                // The touch region is the path clipped to its own integer bounding box, so touches
                // follow the button's shape and not just its rectangle.
                item.path.computeBounds(item.bounds, true);
                item.clipRegion = new Region((int) item.bounds.left, (int) item.bounds.top, (int) item.bounds.right, (int) item.bounds.bottom);
                item.touchRegion.setPath(item.path, item.clipRegion);
            }

            Shader gradient = item.isChecked() ? selectedGradient : normalGradient;
            float textY;

            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setShader(gradient);
            canvas.drawPath(item.path, fillPaint);
            // Clearing the shader keeps the outline and the next frame's background fill in plain
            // colour.
            fillPaint.setShader(null);

            // The outline uses the end colour of the gradient that matches the item's state.
            int didIndex = item.isChecked() ? this.selectedFillEnd : this.normalStrokeColor;

            fillPaint.setStyle(Paint.Style.STROKE);
            fillPaint.setStrokeWidth(this.outlineWidth);
            fillPaint.setColor(didIndex);
            canvas.drawPath(item.path, fillPaint);

            if (item.isChecked()) {
                item.textPaint.setColor(selectedTextColor);
            } else {
                item.textPaint.setColor(normalTextColor);
            }

            Drawable iconToDraw = null;

            if (item.icon != null && !item.isChecked()) {
                iconToDraw = item.icon;
            }

            // A checked item shows only selectedIcon and an unchecked one only icon. If the
            // matching icon is missing, the item shows centred text alone.
            if(item.selectedIcon != null && item.isChecked()) {
                iconToDraw = item.selectedIcon;
            }

            // Baseline for text centred vertically with no icon. For example, top 0, height 100
            // and textHeight 20 give 60.
            textY = item.bounds.top + (item.bounds.height() + item.textHeight) / 2f;

            if(iconToDraw != null) {
                float aspectRatio = (float) iconToDraw.getIntrinsicWidth() / (float) iconToDraw.getIntrinsicHeight();

                float iconWidth = usableWidth - gapWidth * 2f - iconPadding * 2;
                float iconHeight = item.bounds.height() - iconPadding * 2;

                if (!Objects.equals(item.label, "")) {
                    // A label reserves room for its text height and a third padding under the
                    // icon.
                    iconHeight = item.bounds.height() - iconPadding * 3 - item.textHeight;
                }

                // The icon is first fitted to the width. If that makes it too tall, it is fitted
                // to the height instead. For example, width 80 at ratio 2 gives 40, and an allowed
                // height of 30 shrinks it to 60 by 30.
                float scaledHeight = iconWidth / aspectRatio;
                if (scaledHeight > iconHeight) {
                    iconWidth = iconHeight * aspectRatio;
                } else {
                    iconHeight = scaledHeight;
                }

                float freeHeight = item.bounds.height() - iconHeight;
                int iconY = (int) (item.bounds.top + freeHeight / 2f);

                if (!Objects.equals(item.label, "")) {
                    // With a label, a third of the space left after the text goes above the icon.
                    iconY = (int) item.bounds.top + (int) ((freeHeight - item.textHeight) / 3);
                }

                float iconEndY = iconY + iconHeight;

                iconToDraw.setBounds((int) ((usableWidth - iconWidth) / 2f + item.bounds.left), iconY, (int) (item.bounds.left + (usableWidth + iconWidth) / 2f), (int) iconEndY);
                iconToDraw.draw(canvas);

                // The text baseline moves under the icon, one iconPadding lower.
                textY = iconPadding + iconEndY + item.textHeight;
            }

            canvas.drawText(item.label, item.bounds.left + (item.bounds.width() - item.textWidth) / 2f, textY, item.textPaint);
        }

        // Glow around selected items
        for (AutomoodSelection item : items) {
            // The glow is drawn after every item so a neighbouring fill cannot cover it. Nothing
            // is drawn while glowFilter is null.
            if (item.isChecked() && glowFilter != null) {
                glowPaint.setColor(glowColor);
                glowPaint.setMaskFilter(glowFilter);

                canvas.drawPath(item.path, glowPaint);
            }
        }
    }
}
