/*
 * Builds and shows AlertDialogs from a title, a message and a cancelable flag, which differ only
 * in their buttons and listeners. Each method catches any exception from building or showing the
 * dialog and prints it, so a failed dialog never reaches the caller. Every button label except the
 * one in showDialog comes from string resources.
 */
package io.newfaces.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import io.newfaces.R;

public class DialogHelper {
    /**
     * The OK button gets a listener that does nothing, so tapping it only dismisses the dialog.
     * With cancelable false, neither back nor an outside tap closes it.
     */
    public static void showInfoDialog(Context context, String title, String body, boolean cancelable) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setPositiveButton(context.getString(R.string.ok), new NoOpClickListener());
            builder.setTitle(title);
            builder.setMessage(body);
            builder.setCancelable(cancelable);
            builder.create().show();
        }
        catch(Exception excp) {
            excp.printStackTrace();
        }
    }

    /**
     * The caller supplies the label of the positive button as well as its listener.
     */
    public static void showDialog(Context context, String positiveButtonTitle, String title, String body, boolean cancelable, DialogInterface.OnClickListener ocListener) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setPositiveButton(positiveButtonTitle, ocListener);
            builder.setTitle(title);
            builder.setMessage(body);
            builder.setCancelable(cancelable);
            builder.create().show();
        }
        catch(Exception excp) {
            excp.printStackTrace();
        }

    }

    public static void showDialogWithListener(Context context, String title, String body, boolean cancelable, DialogInterface.OnClickListener ocListener) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setPositiveButton(context.getString(R.string.ok), ocListener);
            builder.setTitle(title);
            builder.setMessage(body);
            builder.setCancelable(cancelable);
            builder.create().show();
        }
        catch(Exception excp) {
            excp.printStackTrace();
        }
    }

    /**
     * The Cancel button has no listener, so it only dismisses the dialog; the caller's listener
     * runs only for OK.
     */
    public static void showDialogWithCancel(Context context, String title, String body, boolean cancelable, DialogInterface.OnClickListener ocListener) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setPositiveButton(context.getString(R.string.ok), ocListener);
            builder.setNegativeButton(context.getString(R.string.cancel), null);
            builder.setTitle(title);
            builder.setMessage(body);
            builder.setCancelable(cancelable);
            builder.create().show();
        }
        catch(Exception excp) {
            excp.printStackTrace();
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by its which argument:
     * DialogInterface.BUTTON_POSITIVE for yes and BUTTON_NEGATIVE for no.
     */
    public static void showYesNoDialog(Context context, String title, String body, boolean cancelable, DialogInterface.OnClickListener ocListener) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setPositiveButton(context.getString(R.string.yes), ocListener);
            builder.setNegativeButton(context.getString(R.string.no), ocListener);
            builder.setTitle(title);
            builder.setMessage(body);
            builder.setCancelable(cancelable);
            builder.create().show();
        }
        catch(Exception excp) {
            excp.printStackTrace();
        }
    }

    /**
     * Builds the same dialog as showDialogWithListener: one OK button wired to the caller's
     * listener.
     */
    public static void showOkDialog(Context context, String title, String body, boolean cancelable, DialogInterface.OnClickListener ocListener) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setPositiveButton(context.getString(R.string.ok), ocListener);
            builder.setTitle(title);
            builder.setMessage(body);
            builder.setCancelable(cancelable);
            builder.create().show();
        }
        catch(Exception excp) {
            excp.printStackTrace();
        }
    }
}
