/*
 * TextInputLayout that keeps its EditText's background tint from changing when the drawable state
 * changes or an error is set. Each override first saves the background's current color filter. It
 * then lets TextInputLayout do its work, which may recolor the background. Finally it puts the
 * saved filter back.
 */
package com.gartaro.djapp.design.other;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.textfield.TextInputLayout;

public class NoChangingBackgroundTextInputLayout extends TextInputLayout {
    public NoChangingBackgroundTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void applyColorFilter(ColorFilter filter) {
        // Does nothing when there is no EditText or it has no background; passing a null filter
        // clears any tint.
        if (getEditText() != null && getEditText().getBackground() != null) {
            getEditText().getBackground().setColorFilter(filter);
        }
    }

    private ColorFilter getBackgroundDefaultColorFilter() {
        return getEditText() != null && getEditText().getBackground() != null ?
                DrawableCompat.getColorFilter(getEditText().getBackground()) :
                null;
    }

    @Override
    protected void drawableStateChanged() {
        // Must be read before super, since the super call is where the layout can replace the
        // filter.
        final ColorFilter backgroundDefaultColorFilter = getBackgroundDefaultColorFilter();
        super.drawableStateChanged();
        applyColorFilter(backgroundDefaultColorFilter);
    }

    @Override
    public void setError(CharSequence error) {
        // The same save-then-restore order as in drawableStateChanged, so showing or clearing an
        // error does not retint the field.
        final ColorFilter backgroundDefaultColorFilter = getBackgroundDefaultColorFilter();
        super.setError(error);
        applyColorFilter(backgroundDefaultColorFilter);
    }
}
