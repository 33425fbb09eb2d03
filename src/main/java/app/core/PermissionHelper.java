/*
 * Walks the user through runtime permissions one at a time: microphone first, then, below API 29,
 * external storage writing. requestPermissions asks for the first missing one, and the activity
 * must forward the result to onRequestPermissionsResult. On a grant, that method calls
 * requestPermissions again for the next permission. When nothing is missing the granted flag is
 * set and the listener is invoked; a denial shows a dialog whose Retry starts the chain over.
 */
package app.core;

import android.app.Activity;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.gartaro.mydmxgo.R;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PermissionHelper {
   public static final Companion companion = new Companion(null);
   private boolean granted;
   private final Activity activity;
   private final Function0 listener;

   public PermissionHelper(Activity activity, Function0 onPermissionsListener) {
      Intrinsics.checkNotNullParameter(activity, "activity");
      Intrinsics.checkNotNullParameter(onPermissionsListener, "onPermissionsListener");
      this.activity = activity;
      this.listener = onPermissionsListener;
   }

   /**
    * The dialog can't be dismissed by back or an outside tap; Cancel just closes it, leaving the
    * listener uninvoked.
    */
   private final void showPermissionDialog(int message) {
      (new AlertDialog.Builder(this.activity)).setTitle(R.string.permissions_title).setMessage(message).setCancelable(false).setPositiveButton(R.string.mobileappkit_Retry, (dialog, which) -> this.requestPermissions()).setNegativeButton(R.string.mobileappkit_Cancel, (dialog, which) -> {
      }).show();
   }

   public final boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      Intrinsics.checkNotNullParameter(permissions, "permissions");
      Intrinsics.checkNotNullParameter(grantResults, "grantResults");
      // Once everything is granted, later results are not handled and false is returned.
      if (!this.granted) {
         boolean accepted;
         if (requestCode == 15) {
            // length == 0 ^ true means non-empty; 0 is PackageManager.PERMISSION_GRANTED, and only
            // the first entry is checked.
            if (permissions.length == 0 ^ true && Intrinsics.areEqual(permissions[0], "android.permission.RECORD_AUDIO") && grantResults.length == 0 ^ true && grantResults[0] == 0) {
               accepted = true;
            } else {
               accepted = false;
            }

            if (accepted) {
               this.requestPermissions();
            } else {
               this.showPermissionDialog(R.string.toast_app_permission_record_audio_denied);
            }

            // True tells the caller this request code was handled, whether granted or not.
            return true;
         }

         if (requestCode == 23) {
            if (permissions.length == 0 ^ true && Intrinsics.areEqual(permissions[0], "android.permission.WRITE_EXTERNAL_STORAGE") && grantResults.length == 0 ^ true && grantResults[0] == 0) {
               accepted = true;
            } else {
               accepted = false;
            }

            if (accepted) {
               this.requestPermissions();
            } else {
               this.showPermissionDialog(R.string.toast_app_permission_write_file_denied);
            }

            return true;
         }
      }

      return false;
   }

   public final void requestPermissions() {
      if (ContextCompat.checkSelfPermission(this.activity, "android.permission.RECORD_AUDIO") != 0) {
         ActivityCompat.requestPermissions(this.activity, new String[]{"android.permission.RECORD_AUDIO"}, 15);
      } else if (Build.VERSION.SDK_INT < 29 && ContextCompat.checkSelfPermission(this.activity, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
         ActivityCompat.requestPermissions(this.activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 23);
      } else {
         this.granted = true;
         this.listener.invoke();
      }

   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
