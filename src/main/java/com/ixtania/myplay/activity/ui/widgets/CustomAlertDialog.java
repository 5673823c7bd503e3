/*
 * Wraps an AlertDialog.Builder in a chainable builder whose setters take either strings or string
 * resource ids. The id versions resolve the string through the context and pass it to the string
 * versions. show() creates a new AlertDialog from the builder each time and keeps it, so cancel()
 * and dismiss() act on the latest dialog and do nothing before the first show().
 */
package com.ixtania.myplay.activity.ui.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's alert: title, message and up to two buttons, built like AlertDialog.Builder and
 * shown once with show(). cancel() and dismiss() close the dialog shown last.
 */
public class CustomAlertDialog {

    /** Told when a dialog built on this one is closed. */
    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * Used only to turn resource ids into strings.
     */
    private final Context context;
    private final AlertDialog.Builder builder;
    /**
     * Null until show(); replaced by each later show().
     */
    private AlertDialog dialog;

    public CustomAlertDialog(Context context) {
        this.context = context;
        this.builder = new AlertDialog.Builder(context);
    }

    public CustomAlertDialog setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public CustomAlertDialog setTitle(int titleId) {
        return setTitle(context.getString(titleId));
    }

    public CustomAlertDialog setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    public CustomAlertDialog setMessage(int messageId) {
        return setMessage(context.getString(messageId));
    }

    /** The button closes the dialog after the listener (which may be null) has run. */
    public CustomAlertDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }

    public CustomAlertDialog setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(context.getString(textId), listener);
    }

    public CustomAlertDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public CustomAlertDialog setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(context.getString(textId), listener);
    }

    /** Whether back (and a tap outside) may close the dialog. */
    public CustomAlertDialog setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public CustomAlertDialog setOnCancelListener(DialogInterface.OnCancelListener listener) {
        builder.setOnCancelListener(listener);
        return this;
    }

    public void show() {
        // The dialog takes what the builder holds at this moment; setters called afterwards affect
        // only the next show().
        dialog = builder.create();
        dialog.show();
    }

    /** Closes the dialog as back would, so the cancel listener hears of it. */
    public void cancel() {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    /**
     * Unlike cancel(), this closes the dialog without calling the cancel listener.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
