/*
 * Shows and hides Android progress dialogs. The first showProgress keeps its dialog in the static
 * field, closing any earlier one first, and dismissProgress closes it; the second showProgress
 * returns its dialog and leaves the field alone. setHandler ties a dialog to an xUtils HttpHandler
 * so dismissing the dialog cancels the request.
 */
package com.dorvatia.salespeed0.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.lidroid.xutils.http.HttpHandler;

public class LoadingDialog {
    public static ProgressDialog dialog;

    public static void showProgress(final Activity context, CharSequence title,
                                    CharSequence content, boolean indeterminable,
                                    boolean cancelable) {
        try {
            // Closing the previous dialog first keeps the field from losing a dialog still on
            // screen; exceptions while building or showing are swallowed.
            dismissProgress();
            dialog = new ProgressDialog(context);
            dialog.setTitle(title);
            dialog.setMessage(content);
            dialog.setIndeterminate(indeterminable);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(false);

            dialog.show();
        } catch (Exception e) {

        }
    }

    public static void dismissProgress() {
        try {
            if (dialog != null) {
                dialog.cancel();
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ProgressDialog showProgress(final Activity context,
                                              CharSequence content, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(null);
        dialog.setMessage(content);
        dialog.setIndeterminate(false);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
        return dialog;
    }

    public static void setHandler(ProgressDialog dialog,
                                  final HttpHandler<?> handler) {
        if (dialog != null) {
            // cancel() on a dialog also dismisses it, so cancelled and dismissed dialogs both
            // reach this listener.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    Log.d("dialog", "cancle");
                    if (handler != null) {
                        handler.cancel();
                    }
                }
            });
        }
    }
}
