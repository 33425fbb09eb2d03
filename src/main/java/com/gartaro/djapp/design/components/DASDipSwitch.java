/*
 * Draws a row of ten DIP switch levers over a background drawable, with the lever positions set
 * from an integer. setValue splits the integer into bits with toBitArray, stores them in dipStates
 * and asks for a redraw. onDraw then paints one white square per bit, placed high for a 1 and
 * lower for a 0.
 */
package com.gartaro.djapp.design.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import app.device.StyleableIds;

import com.gartaro.mydmxgo.R;

public class DASDipSwitch extends View {
    /**
     * One entry per lever, each 0 or 1; index 0 holds the least significant bit and is drawn
     * leftmost.
     */
    private byte[] dipStates = new byte[10];
    private Drawable switchDrawable;
    private Paint dotPaint;


    public DASDipSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }



    private void init(AttributeSet attrs, int defStyle) {
        // Read the attributes set in XML
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs,
                StyleableIds.DASDipSwitch,
                defStyle,
                0);

        // No attribute is read from the array, so it is released right away.
        a.recycle();

        // Paint for the switch levers
        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(Color.WHITE);
        dotPaint.setStyle(Paint.Style.FILL);


        // From API 21 the theme-aware overload is used with no theme; older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            switchDrawable = getResources().getDrawable(R.drawable.dip_switch, null);
        } else {
            switchDrawable = getResources().getDrawable(R.drawable.dip_switch);
        }
    }

    /**
     * Integer.toBinaryString gives the most significant bit first, so the loop reads it right to
     * left into bits[0] upward; for 5 ("101") and ten bits, bits becomes 1,0,1,0,0,0,0,0,0,0, and
     * bits above the tenth are dropped.
     */
    private static void toBitArray(int value, byte bits[]) {
        // Writes the lowest bits of value into bits, least significant bit first

        String strBits = Integer.toBinaryString(value);
        int offset = 0;
        for (int i = 0; i < bits.length; i++) {
            offset = i - bits.length + strBits.length();
            final byte b;
            // A negative offset means the binary string is shorter than the array, so those high
            // positions are set to 0.
            if ((offset >= 0) && (strBits.charAt(i - bits.length + strBits.length()) == '1')) {
                b = 1;
            } else {
                b = 0;
            }
            bits[bits.length - 1 - i] = b;
        }


        String bloop = "";
        for(int i = 0;i<bits.length;i++){
            bloop += "" + bits[i];
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        // Paint internal shapes
        int frameWidth = getWidth() - paddingLeft - paddingRight;
        int frameHeight = getHeight() - paddingTop - paddingBottom;

        if (switchDrawable != null) {
            switchDrawable.setBounds(paddingLeft, paddingTop, paddingLeft + frameWidth, paddingTop + frameHeight);
            switchDrawable.draw(canvas);
        }

        // Lever size and positions are fixed fractions of the frame; the square uses dotWidth for
        // both sides, and a 1 sits at dotHeight from the top while a 0 sits at a third of the
        // height.
        float dotWidth = frameWidth / 17f;
        float dotHeight = frameHeight / 12f;
        float up = frameHeight / 3f;

        float right = frameWidth / 5.7f;
        for (int i = 0; i < dipStates.length; i++) {
            float top = dipStates[i] == 1 ? dotHeight : up;

            canvas.drawRect(
                    paddingLeft + right,
                    paddingTop + top,
                    paddingLeft + right + dotWidth,
                    paddingTop + top + dotWidth,
                    dotPaint);

            // For a 170 px frame the first lever starts near 29.8 px and each next one is about
            // 14.2 px to the right.
            right = right + frameWidth / 12f;
        }
    }

    public void setValue(int value){
        toBitArray(value, dipStates);
        invalidate();
    }
}
