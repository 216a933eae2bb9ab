/*
 * Holds three integer constants that are assigned once in the static initializer.
 */
package app.res.buttons;

public final class ButtonIds {

    public static final int buttonRes;
    public static final int headerRes;
    public static final int footerRes;

    static {
        buttonRes = 2131230793;
        headerRes = 2131230846;
        footerRes = 2131230874;
    }
}
