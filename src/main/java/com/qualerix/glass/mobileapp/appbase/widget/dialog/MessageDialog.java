/*
 * Builds a MessageDialog from text collected by its Builder: the int setters resolve string
 * resources through the builder's context and pass them to the String setters, and create applies
 * the title, the message and each button that has a text.
 */
package com.qualerix.glass.mobileapp.appbase.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * A dialog with a title, a message and up to two buttons. A button given a null listener just
 * closes the dialog.
 */
public class MessageDialog extends AlertDialog {

    /**
     * Protected, so code outside the package and subclasses gets dialogs through Builder.create.
     */
    protected MessageDialog(Context context) {
        super(context);
    }

    /**
     * Collects the dialog's texts and listeners; each setter returns the builder for chaining, and
     * every create call makes a new dialog.
     */
    public static class Builder {
        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private CharSequence mPositiveText;
        private CharSequence mNegativeText;
        private DialogInterface.OnClickListener mPositiveListener;
        private DialogInterface.OnClickListener mNegativeListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(int resId) {
            // Resolves the resource at once, so a missing id throws here rather than in create.
            return setTitle(mContext.getString(resId));
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(int resId) {
            return setMessage(mContext.getString(resId));
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(mContext.getString(resId), listener);
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(mContext.getString(resId), listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public MessageDialog create() {
            MessageDialog dialog = new MessageDialog(mContext);
            // The title is set even when null, unlike the message and the buttons.
            dialog.setTitle(mTitle);
            // Without a message the dialog shows only its title and buttons.
            if (mMessage != null) {
                dialog.setMessage(mMessage);
            }
            // A button is added only when its text is non-null; a listener alone adds nothing.
            if (mPositiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, mPositiveText, mPositiveListener);
            }
            if (mNegativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, mNegativeText, mNegativeListener);
            }
            return dialog;
        }
    }
}
