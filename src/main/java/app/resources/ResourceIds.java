package app.resources;

public final class ResourceIds {
    /**
     * Compile-time constant, so classes reading it inline the value and need recompiling after a
     * change.
     */
    public static final int resId = 0x7f080098;
}
