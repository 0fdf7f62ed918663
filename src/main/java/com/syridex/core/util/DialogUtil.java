/*
 * Builds and shows a yes/no dialog from the dialog_tips layout and returns it, so the caller can
 * dismiss it later.
 */
package com.syridex.core.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.syridex.core.R;

public class DialogUtil {
    /**
     * Shows the message with two buttons: the first calls cancelListener, the second
     * confirmListener.
     */
    public static Dialog showTipsDialog(Activity activity, String message, Typeface typeface,
                                        View.OnClickListener cancelListener, View.OnClickListener confirmListener) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_tips);
        ((TextView) dialog.findViewById(R.id.tv_message)).setText(message);
        // The given typeface is applied to the message and to both buttons, so all three must be
        // TextViews in the layout.
        for (int id : new int[] { R.id.tv_message, R.id.btn_cancel, R.id.btn_confirm }) {
            ((TextView) dialog.findViewById(id)).setTypeface(typeface);
        }
        // The listeners only receive the click. The dialog stays open unless a listener closes it.
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(cancelListener);
        dialog.findViewById(R.id.btn_confirm).setOnClickListener(confirmListener);
        // The dialog is shown before it is returned, so callers do not call show again.
        dialog.show();
        return dialog;
    }
}
