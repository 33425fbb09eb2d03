/*
 * Holds one non-null DASArea, rejecting null at construction; the reference can't be replaced
 * afterward.
 */
package app.layout;

import com.gartaro.djapp.design.components.DASArea;

import kotlin.jvm.internal.Intrinsics;

public final class DasAreaHolder {
   private final DASArea area;

   public DasAreaHolder(DASArea dasArea) {
      Intrinsics.checkNotNullParameter(dasArea, "dasArea");
      this.area = dasArea;
   }

   public final DASArea getArea() {
      return this.area;
   }
}
