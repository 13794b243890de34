/*
 * Builds a title-less dialog from a fixed layout with two buttons, whose text and click handler
 * the caller supplies through a Builder. create makes the dialog, sets its content, then binds
 * each button. The buttons are found by id in that layout, so the layout must contain both.
 */
package com.dradenor.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.dradenor.sdk.R;

/**
 * The hint shown after a registration, offering to save a screenshot of the account.
 */
public class HintDialog extends Dialog {

    public HintDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private int negativeText;
        private int positiveText;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public HintDialog create() {
            final HintDialog dialog = new HintDialog(context);
            // Window features must be requested before content is set, so this line has to stay
            // ahead of setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.hw_hint_dialog);
            bind(dialog, R.id.hw_hint_cancel, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            bind(dialog, R.id.hw_hint_sure, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            return dialog;
        }

        /**
         * A click passes the dialog and the matching DialogInterface button constant to the
         * listener, so one listener can tell the two buttons apart. The dialog is not dismissed
         * here; that is left to the listener.
         */
        private void bind(final HintDialog dialog, int id, int text, final DialogInterface.OnClickListener listener, final int which) {
            Button button = dialog.findViewById(id);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(dialog, which);
                }
            });
        }
    }
}
