/*
 * Builds a styled prompt dialog from the dialog_common layout, with an optional title, a content
 * text and either one button or a left/right pair. DialogBuilder gathers settings through chained
 * setters with defaults. build() then creates the dialog, styles each TextView through style(),
 * picks which button group is visible and wires the clicks. A button passes the dialog and view to
 * its callback, or dismisses the dialog when no callback was given.
 */
package com.torsavo.boanjie.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.torsavo.boanjie.R;

/**
 * 通用提示对话框: 标题、内容，单按钮或左右两个按钮.
 */
public class CommonDialog extends Dialog {

    /**
     * Loads the layout at once so build() can find and style the views before the dialog is shown.
     */
    private CommonDialog(Context context) {
        super(context, R.style.CommonDialog);
        setContentView(R.layout.dialog_common);
    }

    public static class DialogBuilder {
        private final Context context;
        private boolean showTitle = true;
        private String title;
        /**
         * Sizes are in sp, since style() calls TextView.setTextSize(float). Colors are color
         * resource IDs resolved by ContextCompat.getColor, so a raw ARGB value would fail the
         * resource lookup.
         */
        private int titleTextSize = 18;
        private int titleTextColor = R.color.black;
        private String content;
        private int contentTextSize = 14;
        private int contentTextColor = R.color.black;
        /**
         * False by default, so the left/right pair shows unless singleButton(true) is called.
         */
        private boolean singleButton;
        private String singleButtonText;
        private int singleButtonTextColor = R.color.blue;
        private String leftButtonText;
        private int leftButtonTextColor = R.color.dark_gray;
        private String rightButtonText;
        private int rightButtonTextColor = R.color.blue;
        private int buttonTextSize = 16;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        /**
         * Only the single button reads singleListener, and only the left and right buttons read
         * doubleListener; when the matching one is null, the click just dismisses.
         */
        private DialogCallbacks.DialogCallback<CommonDialog> singleListener;
        private DialogCallbacks.ConfirmListener<CommonDialog> doubleListener;

        public DialogBuilder(Context context) {
            this.context = context;
        }

        public DialogBuilder showTitle(boolean showTitle) {
            this.showTitle = showTitle;
            return this;
        }

        public DialogBuilder title(String title) {
            this.title = title;
            return this;
        }

        public DialogBuilder titleTextSize(int sp) {
            this.titleTextSize = sp;
            return this;
        }

        public DialogBuilder titleTextColor(int colorRes) {
            this.titleTextColor = colorRes;
            return this;
        }

        public DialogBuilder content(String content) {
            this.content = content;
            return this;
        }

        public DialogBuilder contentTextSize(int sp) {
            this.contentTextSize = sp;
            return this;
        }

        public DialogBuilder contentTextColor(int colorRes) {
            this.contentTextColor = colorRes;
            return this;
        }

        public DialogBuilder singleButton(boolean singleButton) {
            this.singleButton = singleButton;
            return this;
        }

        public DialogBuilder singleButtonText(String text) {
            this.singleButtonText = text;
            return this;
        }

        public DialogBuilder singleButtonTextColor(int colorRes) {
            this.singleButtonTextColor = colorRes;
            return this;
        }

        public DialogBuilder leftButtonText(String text) {
            this.leftButtonText = text;
            return this;
        }

        public DialogBuilder leftButtonTextColor(int colorRes) {
            this.leftButtonTextColor = colorRes;
            return this;
        }

        public DialogBuilder rightButtonText(String text) {
            this.rightButtonText = text;
            return this;
        }

        public DialogBuilder rightButtonTextColor(int colorRes) {
            this.rightButtonTextColor = colorRes;
            return this;
        }

        public DialogBuilder buttonTextSize(int sp) {
            this.buttonTextSize = sp;
            return this;
        }

        public DialogBuilder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public DialogBuilder canceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        public DialogBuilder singleListener(DialogCallbacks.DialogCallback<CommonDialog> listener) {
            this.singleListener = listener;
            return this;
        }

        public DialogBuilder doubleListener(DialogCallbacks.ConfirmListener<CommonDialog> listener) {
            this.doubleListener = listener;
            return this;
        }

        public CommonDialog build() {
            // A fresh dialog each call, so one builder can make several; the listeners are shared,
            // each call receiving its own dialog.
            final CommonDialog dialog = new CommonDialog(context);
            dialog.setCancelable(cancelable);
            // Dialog turns cancelable back on when setCanceledOnTouchOutside(true) follows
            // setCancelable(false). To block cancelling, both cancelable(false) and
            // canceledOnTouchOutside(false) are needed.
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            // A hidden title passes null so style() keeps the layout's text; size, color and
            // visibility are still applied.
            TextView titleView = style(dialog, R.id.dialog_title, showTitle ? title : null, titleTextSize, titleTextColor);
            titleView.setVisibility(showTitle ? View.VISIBLE : View.GONE);
            style(dialog, R.id.dialog_content, content, contentTextSize, contentTextColor);
            TextView single = style(dialog, R.id.dialog_single, singleButtonText, buttonTextSize, singleButtonTextColor);
            TextView left = style(dialog, R.id.dialog_left, leftButtonText, buttonTextSize, leftButtonTextColor);
            TextView right = style(dialog, R.id.dialog_right, rightButtonText, buttonTextSize, rightButtonTextColor);
            // Exactly one of the single button and the dialog_double row is visible, but all three
            // buttons are styled and wired either way.
            single.setVisibility(singleButton ? View.VISIBLE : View.GONE);
            dialog.findViewById(R.id.dialog_double).setVisibility(singleButton ? View.GONE : View.VISIBLE);
            // With a listener set, nothing dismisses the dialog automatically; the callback must
            // close it if it should go.
            single.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (singleListener != null) {
                        singleListener.onClick(dialog, v);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (doubleListener != null) {
                        doubleListener.onLeftClick(dialog, v);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (doubleListener != null) {
                        doubleListener.onRightClick(dialog, v);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            return dialog;
        }

        /**
         * Sets the text only when it is non-null, then applies the size and resolved color. An id
         * absent from dialog_common yields null and a NullPointerException here.
         */
        private TextView style(Dialog dialog, int id, String text, int size, int colorRes) {
            TextView view = (TextView) dialog.findViewById(id);
            if (text != null) {
                view.setText(text);
            }
            view.setTextSize(size);
            view.setTextColor(ContextCompat.getColor(context, colorRes));
            return view;
        }
    }
}
