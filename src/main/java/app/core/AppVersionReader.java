/*
 * Reads the app's version name from the package manager and keeps it along with a numeric code
 * built from its first three dot-separated numbers. Both fields hold an empty name and 0 until
 * loadVersion runs. The companion passes AppVersionReaderFactory, which builds a reader from a
 * Context, to LazyValue's constructor.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.device3.LazyValue;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class AppVersionReader {
   public static final Companion companion = new Companion(null);
   private final Context context;
   private String versionName;
   private int versionCode;

   public AppVersionReader(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      this.context = context;
      this.versionName = "";
   }

   // Encodes "major.minor.patch" as major * 1000000 + minor * 1000 + patch
   private final int parseVersionCode(String version) {
      // Example: "2.5.13" gives 2*1000000 + 5*1000 + 13 = 2005013; parts after the third are
      // ignored, and fewer than three parts or a non-numeric part throws.
      return Integer.parseInt((String)StringsKt.split(version, new String[]{"."}, false, 0).get(0)) * 1000000 + Integer.parseInt((String)StringsKt.split(version, new String[]{"."}, false, 0).get(1)) * 1000 + Integer.parseInt((String)StringsKt.split(version, new String[]{"."}, false, 0).get(2));
   }

   public final void loadVersion() {
      PackageManager packageManager = this.context.getPackageManager();
      String version = null;
      PackageInfo packageInfo;

      try {
         packageInfo = packageManager.getPackageInfo(this.context.getPackageName(), 0);
      } catch (PackageManager.NameNotFoundException e) {
         e.printStackTrace();
         // A missing package leaves packageInfo null, which falls through to an empty version
         // name.
         packageInfo = null;
      }

      if (packageInfo != null) {
         version = packageInfo.versionName;
      }

      if (version == null) {
         version = "";
      }

      this.versionName = version;
      this.versionCode = this.parseVersionCode(version);
   }

   public static final class Companion extends LazyValue {
      private Companion() {
         super(AppVersionReaderFactory.instance);
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
