/*
 * A base for the app's screens. It gives short names for setContentView and findViewById, and a
 * dialog dismiss that tolerates null.
 */
package com.syridex.core.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public class BaseActivity extends Activity {
    protected void setLayout(int layoutId) {
        setContentView(layoutId);
    }

    protected View findView(int id) {
        return findViewById(id);
    }

    /**
     * Dismisses the dialog when it shows; a null dialog is ignored.
     */
    protected void dismissDialog(Dialog dialog) {
        // The isShowing check means a dialog that is already closed is left alone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
