/*
 * Holds one integer constant that is assigned in the static initializer.
 */
package app.res.menu;

public final class MenuIds {

    public static final int emptyIconRes;

    static {
        emptyIconRes = 2131230870;
    }
}
