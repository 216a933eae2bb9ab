/*
 * Holds two integer constants, one written in hex and one in decimal.
 */
package app.resources;

public final class ResourceIds {
    public static final int resId = 0x7f080098;
    public static final int resourceId = 2131230873;
}
