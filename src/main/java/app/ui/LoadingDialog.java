/*
 * Creates and shows a dialog in the NewDialog style whose only content is a ProgressBar spinner.
 * Both showProgress overloads fill in defaults and pass on to createAndShowProgress. It returns
 * the dialog already showing, and the caller keeps it so it can call dismiss() later.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.alvilin.toto.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.NewDialog);
    }

    /**
     * Shows a non-cancelable dialog holding a progress spinner.
     */
    public static LoadingDialog showProgress(Context context, CharSequence title,
                                             CharSequence message) {
        // Passes indeterminate as false to the four-argument overload.
        return showProgress(context, title, message, false);
    }

    /**
     * Shows a non-cancelable dialog holding a progress spinner.
     */
    public static LoadingDialog showProgress(Context context, CharSequence title,
                                             CharSequence message, boolean indeterminate) {
        // Fixes cancelable to false and the cancel listener to null, so only an explicit dismiss()
        // closes this dialog.
        return createAndShowProgress(context, title, message, indeterminate, false, null);
    }

    /**
     * Sets the title, the cancel behaviour and the listener before show(), so they apply from the
     * first frame. The spinner is added at wrap-content size on top of the dialog's content area.
     */
    public static LoadingDialog createAndShowProgress(Context context, CharSequence title,
                                                      CharSequence message, boolean indeterminate, boolean cancelable,
                                                      DialogInterface.OnCancelListener l) {
        LoadingDialog instance = new LoadingDialog(context);
        instance.setTitle(title);
        instance.setCancelable(cancelable);
        instance.setOnCancelListener(l);
        ProgressBar bar = new ProgressBar(context);
        instance.addContentView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        instance.show();
        return instance;
    }
}
