package app.viewutil;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewGroupKt;
import androidx.core.view.ViewKt;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

/**
 * Every view visited by disposeTree or disposeChildren gets a DisposableHolder stored under
 * holderTagKey, created on the first visit.
 */
public abstract class ViewDisposer {

   private static final int holderTagKey = ResourceIds.holderTagId;
   private static final int flagTagKey = ResourceIds.flagTagId;

   /**
    * Calls dispose on the holder of the view and of each view below it (ViewKt.getAllViews). A view without a holder gets an
    * empty one attached first.
    */
   public static final void disposeTree(View view) {
      Intrinsics.checkNotNullParameter(view, "<this>");
      Iterator iterator = ViewKt.getAllViews(view).iterator();

      while (iterator.hasNext()) {
         getHolder((View)iterator.next()).dispose();
      }
   }

   /**
    * Works like disposeTree, but over the views below the group (ViewGroupKt.getDescendants).
    */
   public static final void disposeChildren(ViewGroup group) {
      Intrinsics.checkNotNullParameter(group, "<this>");
      Iterator iterator = ViewGroupKt.getDescendants(group).iterator();

      while (iterator.hasNext()) {
         getHolder((View)iterator.next()).dispose();
      }

   }

   // Returns the holder stored in the view's tag, creating and storing one when missing.
   private static final DisposableHolder getHolder(View view) {
      DisposableHolder holder = (DisposableHolder)view.getTag(holderTagKey);
      DisposableHolder result = holder;
      if (holder == null) {
         result = new DisposableHolder();
         view.setTag(holderTagKey, result);
      }

      return result;
   }

   /**
    * Stores the boolean boxed under flagTagKey, replacing any earlier value.
    */
   public static final void setFlag(View view, boolean value) {
      Intrinsics.checkNotNullParameter(view, "<this>");
      view.setTag(flagTagKey, value);
   }

}
