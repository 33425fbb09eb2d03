/*
 * Resolves color state lists and drawables from styled attributes. AppCompatResources is preferred
 * for referenced resources, and the TypedArray getter is the fallback.
 */
package app.resources2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Each resolver first tries AppCompatResources with the attribute's resource id, then falls back to the
 * TypedArray's own getter.
 */
public abstract class AttributeResolver {

   public static ColorStateList resolveColorStateList(Context context, TypedArray typedArray, int index) {
      if (typedArray.hasValue(index)) {
         int colorStateListId = typedArray.getResourceId(index, 0);
         // getResourceId returns the default 0 when the attribute is not a resource reference,
         // such as a literal color, so those values go to the TypedArray getter.
         if (colorStateListId != 0) {
            ColorStateList colorStateList = AppCompatResources.getColorStateList(context, colorStateListId);
            if (colorStateList != null) {
               return colorStateList;
            }
         }
      }

      // Reached when the attribute is missing, holds no reference, or AppCompat returned null; a
      // missing attribute yields null here.
      return typedArray.getColorStateList(index);
   }

   public static Drawable resolveDrawable(Context context, TypedArray typedArray, int index) {
      if (typedArray.hasValue(index)) {
         int drawableId = typedArray.getResourceId(index, 0);
         if (drawableId != 0) {
            Drawable drawable = AppCompatResources.getDrawable(context, drawableId);
            if (drawable != null) {
               return drawable;
            }
         }
      }

      return typedArray.getDrawable(index);
   }

}
