/*
 * Immutable holder for a non-null overrides map; the getter returns the same map object that was
 * passed in, so changes to it are shared.
 */
package app.layout;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class ChannelOverrides {
   private final HashMap channelOverrides;

   public ChannelOverrides(HashMap channelOverrides) {
      Intrinsics.checkNotNullParameter(channelOverrides, "channelOverrides");
      this.channelOverrides = channelOverrides;
   }

   public final HashMap getChannelOverrides() {
      return this.channelOverrides;
   }
}
