/*
 * Builds and shows a themed dialog with a title, a body and up to two buttons, plus an optional
 * countdown on the negative button. The body is a message, a custom view or a list. The nested
 * Builder collects text, listeners and content; create() then inflates R.layout.dialog, hides
 * whatever was not set and wires each button's click to its DialogInterface listener. When a
 * negative button text is set, create() hands that button, its text, the timeout and its listener
 * to setDismissTimeoutView. show() then relabels the button each second through a Handler and
 * calls the listener when the count runs out. dismiss() drops any pending countdown messages.
 */
package com.lanvofen.android.ym.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mltcode.ymjjx.R;

public class CustomDialog extends Dialog {
    /**
     * Created in show() only when the countdown runs, so it stays null for dialogs without one;
     * dismiss() checks for that.
     */
    private Handler mHandler;
    private Button timeoutButton;
    private String buttonText;
    /**
     * Timeout in milliseconds; show() turns it into whole seconds by integer division.
     */
    private long time;
    private OnClickListener listener;

    /**
     * Taps outside the dialog never cancel it; the back key is not changed here.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
        setCanceledOnTouchOutside(false);
    }

    public CustomDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Only stores the values; nothing happens until show() reads them. A countdown needs a
     * non-null button here whenever time is 1000 ms or more.
     */
    public void setDismissTimeoutView(Button timeoutButton, String buttonText, long time, OnClickListener listener) {
        this.timeoutButton = timeoutButton;
        this.buttonText = buttonText;
        this.time = time;
        this.listener = listener;
    }

    /**
     * The dialog is shown first and the countdown starts after. With time 3500 ms, sec is 3: the
     * label reads (3) at show and again at 1 s, then (2) at 2 s and (1) at 3 s, and the listener
     * fires at about 4 s.
     */
    @Override
    public void show() {
        super.show();
        // Anything under 1000 ms gives sec 0, so no countdown and no Handler are created.
        int sec = (int) (time / 1000);
        if (sec > 0) {
            timeoutButton.setText(this.buttonText + "(" + sec + ")");
            // Count down once per second on the button, then fire the negative click
            mHandler = new Handler() {
                // The Handler is built without a Looper argument, so it binds to the thread
                // calling show(); that thread must have a Looper, as the main thread does.
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 0) {
                        if (msg.arg1 > 0) {
                            timeoutButton.setText(buttonText + "(" + msg.arg1 + ")");
                            // Each tick posts the next one with arg1 reduced by one, so a single
                            // message is pending at any time; what 0 is the only code used.
                            sendMessageDelayed(obtainMessage(0, msg.arg1 - 1, 0), 1000);
                        } else if (listener != null) {
                            // The dialog is not dismissed here; closing it is left to the
                            // listener. Without one, the countdown just ends.
                            listener.onClick(CustomDialog.this, DialogInterface.BUTTON_NEGATIVE);
                        }
                    }
                }
            };
            mHandler.sendMessageDelayed(mHandler.obtainMessage(0, sec, 0), 1000);
        }
    }

    /**
     * Clearing what 0 stops a pending tick from relabelling the button or calling the listener
     * after the dialog is gone.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (mHandler != null) {
            mHandler.removeMessages(0);
        }
    }


    /**
     * Setters store values and return the builder for chaining. No view work happens until
     * create(), and each create() call builds a new dialog from the current values.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private View contentView;
        /**
         * 打开确认按钮控制接口<br>
         */
        static Button positiveBtn;
        /**
         * The item listener is used only for an items array, and only when no AdapterView listener
         * is set.
         */
        private OnClickListener positiveButtonClickListener, negativeButtonClickListener, itemClickListener;
        private CharSequence[] items;
        private AdapterView.OnItemClickListener listItemClickListener;
        private BaseAdapter adapter;
        private ListView mListview;
        /**
         * Zero by default, which gives no countdown.
         */
        private long dismissTimeout;

        public Builder(Context context) {
            this.context = context;

        }

        /**
         * Set the Dialog message from String
         *
         * @param message
         * @return
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         *
         * @param message
         * @return
         */
        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }


        /**
         * Set the Dialog title from resource
         *
         * @param title
         * @return
         */

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         *
         * @param title
         * @return
         */

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set a custom content view for the Dialog.
         * If a message is set, the contentView is not
         * added to the Dialog...
         *
         * @param v
         * @return
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         *
         * @param positiveButtonText
         * @param listener
         * @return
         */
        public Builder setPositiveButton(int positiveButtonText,
                                         OnClickListener listener) {
            this.positiveButtonText = (String) context
                    .getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }


        public Builder setNegativeButton(int negativeButtonText,
                                         OnClickListener listener) {
            this.negativeButtonText = (String) context
                    .getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * The overloads set either a DialogInterface listener or an AdapterView listener, and
         * neither clears the other. If both kinds are set, create() uses the AdapterView one.
         */
        public Builder setItems(CharSequence[] items, OnClickListener listener) {
            this.items = items;
            this.itemClickListener = listener;
            return this;
        }

        public Builder setItems(int itemsId, OnClickListener listener) {
            this.items = context.getResources().getTextArray(itemsId);
            this.itemClickListener = listener;
            return this;
        }

        public Builder setItems(CharSequence[] items,
                                AdapterView.OnItemClickListener listener) {
            this.items = items;
            this.listItemClickListener = listener;
            return this;
        }

        public Builder setItems(int itemsId, AdapterView.OnItemClickListener listener) {
            this.items = context.getResources().getTextArray(itemsId);
            this.listItemClickListener = listener;
            return this;
        }

        /**
         * The items array is left as it is, and create() falls back to this adapter only when no
         * message, content view or items array is set.
         */
        public Builder setItems(BaseAdapter adapter, AdapterView.OnItemClickListener listener) {
            this.adapter = adapter;
            this.listItemClickListener = listener;
            return this;
        }

        /**
         * Time in milliseconds after which the negative button action fires
         *
         * @param time
         * @return
         */
        public Builder setDismissTimeout(long time) {
            // The countdown runs on the negative button, so this has an effect only together with
            // a negative button text. Values under 1000 ms give no countdown.
            this.dismissTimeout = time;
            return this;
        }

        /**
         * The title's parent container is hidden when the title is null or empty. Each button is
         * hidden when its text is null, and the body takes the first of message, content view,
         * items and adapter that is set.
         */
        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomDialog dialog = new CustomDialog(context, R.style.Dialog_Style);
            View layout = inflater.inflate(R.layout.dialog, null);
            // The layout is added full width and wrap height before the views are filled in;
            // setContentView at the end installs the same layout.
            dialog.addContentView(layout, new ViewGroup.
                    LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the dialog title
            if (TextUtils.isEmpty(title)) {
                ((View) layout.findViewById(android.support.v4.R.id.title).
                        getParent()).setVisibility(View.GONE);
            } else {
                ((TextView) layout.findViewById(android.support.v4.R.id.title))
                        .setText(title);
            }
            // set the confirm button
            setPositiveButtonBtn((Button) layout.findViewById(R.id.positiveButton));
            if (positiveButtonText != null) {
                ((Button) layout.findViewById(R.id.positiveButton))
                        .setText(positiveButtonText);
                // The click handlers only forward to the listener and never dismiss, so closing
                // the dialog is the listener's job. With no listener the button has no click
                // handler.
                if (positiveButtonClickListener != null) {
                    ((Button) layout.findViewById(R.id.positiveButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    positiveButtonClickListener
                                            .onClick(dialog,
                                                    DialogInterface.BUTTON_POSITIVE);
                                }
                            });

                }
            } else {
                // In the one-button case the divider goes and the remaining button takes the
                // single-button background. If both texts are null, both buttons end up hidden.
                layout.findViewById(R.id.positiveButton).setVisibility(
                        View.GONE);
                layout.findViewById(R.id.dialog_btn_divider).setVisibility(
                        View.GONE);
                layout.findViewById(R.id.negativeButton).setBackgroundResource(
                        R.drawable.custom_dialog_btn_cancel_s);
            }
            // set the cancel button
            if (negativeButtonText != null) {
                Button negativeBtn = (Button) layout.findViewById(R.id.negativeButton);
                negativeBtn.setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    negativeBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            negativeButtonClickListener
                                    .onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
                // A tap and the timeout reach the same listener with BUTTON_NEGATIVE. This call
                // happens even with a zero timeout, in which case show() skips the countdown.
                dialog.setDismissTimeoutView(negativeBtn, negativeButtonText, dismissTimeout, negativeButtonClickListener);
            } else {
                layout.findViewById(R.id.negativeButton).setVisibility(
                        View.GONE);
                layout.findViewById(R.id.dialog_btn_divider).setVisibility(
                        View.GONE);
                layout.findViewById(R.id.positiveButton)
                        .setBackgroundResource(
                                R.drawable.custom_dialog_btn_cancel_s);
            }
            // set the content message
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(message);
                // The message wins over any content view, items or adapter also set; the list is
                // hidden and the message view shown.
                mListview = (ListView) layout.findViewById(R.id.content_listview);
                mListview.setVisibility(View.GONE);
                layout.findViewById(R.id.message).setVisibility(View.VISIBLE);
            } else if (contentView != null) {
                // if no message set
                // add the contentView to the dialog body
                ((LinearLayout) layout.findViewById(R.id.content))
                        .removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content)).addView(
                        contentView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
            } else if (items != null) {
                // Items are shown as plain text rows using dialog_menu_single_item.
                mListview = (ListView) layout.findViewById(R.id.content_listview);
                mListview
                        .setAdapter(new ArrayAdapter<Object>(context,
                                R.layout.dialog_menu_single_item, items));
                // The AdapterView listener, possibly null, is set first and replaced below only
                // when it is null and a DialogInterface listener exists.
                mListview.setOnItemClickListener(listItemClickListener);
                if (listItemClickListener == null && itemClickListener != null) {
                    // A DialogInterface listener gets the dialog and the tapped item's index.
                    mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            itemClickListener.onClick(dialog, position);
                        }
                    });
                }
                mListview.setVisibility(View.VISIBLE);
                layout.findViewById(R.id.message).setVisibility(View.GONE);
            } else if (adapter != null) {
                mListview = (ListView) layout.findViewById(R.id.content_listview);
                mListview.setAdapter(adapter);
                mListview.setOnItemClickListener(listItemClickListener);
                mListview.setVisibility(View.VISIBLE);
                layout.findViewById(R.id.message).setVisibility(View.GONE);
            }
            // The dialog is returned without being shown; the caller shows it.
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Purpose:设置可按控制接口<br>
         *
         * @param button
         */
        public void setPositiveButtonBtn(Button button) {
            // The field is static, so every Builder shares it: the getter returns the button from
            // the latest create() or setter call across all builders, or null before any.
            positiveBtn = button;
        }

        /**
         * Description:获取确定按钮控制接口<br>
         *
         * @return Button
         */
        public Button getPositiveButtonBtn() {
            return positiveBtn;
        }
    }
}
