package app.res2;

/**
 * Resource ids kept as raw values.
 */
public abstract class ResourceIds {
    /**
     * Plain int literals. Nothing links them to generated resources, so update them by hand.
     */
    public static final int firstId = 2131296521;
    public static final int secondId = 2131296763;
    public static final int thirdId = 2131296877;
}
