package app.ids;

/**
 * A class that holds a resource ID.
 */
public abstract class LayoutIds {

        public static final int resourceId;

        static {
                // Assigned in a static block, so it is not a compile-time constant.
                resourceId = 2130969198;
        }
}
