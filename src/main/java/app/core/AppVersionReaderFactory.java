/*
 * Kotlin function object that stands for AppVersionReader's one-argument constructor, so the
 * constructor can be passed where a Function1 is expected; invoke casts its argument to Context
 * and hands it to create.
 */
package app.core;

import android.content.Context;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

final class AppVersionReaderFactory extends FunctionReferenceImpl implements Function1 {
   public static final AppVersionReaderFactory instance = new AppVersionReaderFactory();

   AppVersionReaderFactory() {
      super(1, AppVersionReader.class, "<init>", "<init>(Landroid/content/Context;)V", 0);
   }

   @Override
   public Object invoke(Object o) {
      // An argument that isn't a Context throws ClassCastException here.
      return this.create((Context)o);
   }

   public final AppVersionReader create(Context context) {
      Intrinsics.checkNotNullParameter(context, "p0");
      return new AppVersionReader(context);
   }
}
