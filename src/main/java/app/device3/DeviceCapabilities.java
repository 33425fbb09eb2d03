/*
 * Reads device traits from boolean resources. isPhone stays false until updatePhoneFlag has run,
 * which stores the negation of the is_tablet resource in a static flag.
 */
package app.device3;

import android.content.Context;

import com.gartaro.mydmxgo.R;

public final class DeviceCapabilities {

  public static final DeviceCapabilities instance = new DeviceCapabilities();
  private static boolean phone;

  private DeviceCapabilities() {
  }

  public final boolean isPhone() {
    return phone;
  }

  public final boolean isSupported( Context context ) {
    return context.getResources().getBoolean( R.bool.is_supported );
  }

  public final void updatePhoneFlag( Context context ) {
    phone = context.getResources().getBoolean( R.bool.is_tablet ) ^ true;
  }
}
