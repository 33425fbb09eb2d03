package app.compat;

import app.suppress.ThrowableSuppressor;

/**
 * Platform implementation that provides suppressed exceptions.
 */
public class AddSuppressedCompat extends ThrowableSuppressor {

        /**
         * True if the SDK level is unknown or at least the given level.
         */
        private final boolean isSdkAtLeast(int level) {

                // A null level means unknown and counts as new enough, so addSuppressed then takes
                // the platform path.
                Integer sdkInt = SdkVersionHolder.sdkInt;
                return sdkInt == null || sdkInt.intValue() >= level;
        }

        @Override
        public void addSuppressed(Throwable cause, Throwable exception) {
                // Throwable.addSuppressed exists on Android from API 19. Older levels fall back to
                // the superclass.
                if (this.isSdkAtLeast(19)) {
                        cause.addSuppressed(exception);
                } else {
                        super.addSuppressed(cause, exception);
                }

        }

        /**
         * Cache the value lazily in a holder class.
         */
        private static final class SdkVersionHolder {

                public static final SdkVersionHolder INSTANCE = new SdkVersionHolder();
                /**
                 * Computed once, when this holder class is first initialized. Zero or negative
                 * levels are stored as null.
                 */
                public static final Integer sdkInt;

                static {
                        Integer version;
                        try {
                                // Read reflectively, so a missing Android class only leaves the
                                // level null. Any Throwable is caught, including linkage errors.
                                Object value = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
                                if (value instanceof Integer) {
                                        version = (Integer) value;
                                } else {
                                        version = null;
                                }
                        } catch (Throwable e) {
                                version = null;
                        }

                        // Only a positive level counts as known
                        sdkInt = version != null && version.intValue() > 0 ? version : null;
                }
        }
}
