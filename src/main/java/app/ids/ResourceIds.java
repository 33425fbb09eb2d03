package app.ids;

/**
 * A class that holds a resource ID.
 */
public abstract class ResourceIds {

        public static final int resourceId;

        static {
                // A static-block assignment keeps this out of callers' constant inlining.
                resourceId = 2131296555;
        }
}
