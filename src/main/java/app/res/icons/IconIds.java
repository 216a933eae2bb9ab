/*
 * Holds one integer constant that is assigned in the static initializer.
 */
package app.res.icons;

public final class IconIds {

    public static final int dialogIconRes;

    static {
        dialogIconRes = 2131230799;
    }
}
