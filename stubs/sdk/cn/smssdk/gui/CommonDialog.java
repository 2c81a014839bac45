/*
 * Stand-in for SMSSDK's CommonDialog (Mob's SMS verification service UI): the plain waiting dialog
 * the app shows during slow work.
 */
package cn.smssdk.gui;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

public class CommonDialog {

    public static Dialog ProgressDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        return dialog;
    }
}
