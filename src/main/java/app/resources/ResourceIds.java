package app.resources;

/**
 * Holds a resource id used by the app.
 */

public abstract class ResourceIds {

    public static final int resourceId;

    static {
        // Because it is assigned here rather than inline, it is not a compile-time constant, so
        // other classes read it at run time.
        resourceId = 2131492965;
    }

}
