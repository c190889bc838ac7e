/*
 * Stand-in for the MDDialog library (cn.carbs.android.library.MDDialog), which no registry serves.
 * Written from the app's callers only (Main, SplashActivity, ToDoList, PermissionsActivity): a
 * Material-style dialog built in code on android.app.Dialog. The callers use a form whose
 * callbacks take the Dialog first: ContentViewOperator.operate(dialog, contentView) and
 * OnMultiClickListener.onClick(dialog, clickedView, contentView). The buttons never dismiss the
 * dialog themselves; every caller dismisses it from its multi-listener (ToDoList keeps it open
 * while its input is invalid).
 */
package cn.carbs.android.library;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class MDDialog {

    /**
     * Called once at create() with the dialog and the view inflated from setContentView(int).
     */
    public interface ContentViewOperator {
        void operate(Dialog dialog, View contentView);
    }

    /**
     * A button click: the dialog, the button that was clicked and the content view.
     */
    public interface OnMultiClickListener {
        void onClick(Dialog dialog, View clickedView, View contentView);
    }

    private final Dialog mDialog;
    private final int mWidthMaxPx;

    private MDDialog(Dialog dialog, int widthMaxPx) {
        mDialog = dialog;
        mWidthMaxPx = widthMaxPx;
    }

    public void show() {
        mDialog.show();
        // The width is applied once the window exists: the screen width less a margin, at most
        // widthMaxDp.
        Window window = mDialog.getWindow();
        if (window != null) {
            int width = mDialog.getContext().getResources().getDisplayMetrics().widthPixels
                    - dp(mDialog.getContext(), 32);
            if (mWidthMaxPx > 0 && width > mWidthMaxPx) {
                width = mWidthMaxPx;
            }
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    private static int dp(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static class Builder {
        private final Context mContext;
        private int mContentLayout;
        private ContentViewOperator mOperator;
        private CharSequence mTitle;
        private int mIconRes;
        private CharSequence[] mMessages;
        private int mContentTextSizeDp = 14;
        private CharSequence mPositiveText;
        private CharSequence mNegativeText;
        private View.OnClickListener mPositiveListener;
        private View.OnClickListener mNegativeListener;
        private OnMultiClickListener mPositiveMultiListener;
        private OnMultiClickListener mNegativeMultiListener;
        private int mPrimaryTextColor = 0xFF2196F3;
        private int mWidthMaxDp;
        private boolean mShowTitle = true;
        private boolean mShowButtons = true;
        private boolean mCancelable = true;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setContentView(int layoutRes) {
            mContentLayout = layoutRes;
            return this;
        }

        public Builder setContentViewOperator(ContentViewOperator operator) {
            mOperator = operator;
            return this;
        }

        public Builder setTitle(int titleRes) {
            mTitle = mContext.getString(titleRes);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setIcon(int iconRes) {
            mIconRes = iconRes;
            return this;
        }

        /**
         * Lines of text shown above the content view, one row each.
         */
        public Builder setMessages(CharSequence[] messages) {
            mMessages = messages;
            return this;
        }

        public Builder setContentTextSizeDp(int sizeDp) {
            mContentTextSizeDp = sizeDp;
            return this;
        }

        public Builder setPositiveButton(int textRes, View.OnClickListener listener) {
            return setPositiveButton(mContext.getString(textRes), listener);
        }

        public Builder setPositiveButton(CharSequence text, View.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textRes, View.OnClickListener listener) {
            return setNegativeButton(mContext.getString(textRes), listener);
        }

        public Builder setNegativeButton(CharSequence text, View.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public Builder setPositiveButtonMultiListener(OnMultiClickListener listener) {
            mPositiveMultiListener = listener;
            return this;
        }

        public Builder setNegativeButtonMultiListener(OnMultiClickListener listener) {
            mNegativeMultiListener = listener;
            return this;
        }

        /**
         * Colour of the title and of the button texts.
         */
        public Builder setPrimaryTextColor(int color) {
            mPrimaryTextColor = color;
            return this;
        }

        public Builder setWidthMaxDp(int widthMaxDp) {
            mWidthMaxDp = widthMaxDp;
            return this;
        }

        public Builder setShowTitle(boolean showTitle) {
            mShowTitle = showTitle;
            return this;
        }

        public Builder setShowButtons(boolean showButtons) {
            mShowButtons = showButtons;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public MDDialog create() {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(mCancelable);
            dialog.setCanceledOnTouchOutside(mCancelable);

            LinearLayout root = new LinearLayout(mContext);
            root.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.WHITE);
            bg.setCornerRadius(dp(mContext, 4));
            root.setBackground(bg);
            int pad = dp(mContext, 24);

            // Title row: icon and title.
            if (mShowTitle && (mTitle != null || mIconRes != 0)) {
                LinearLayout titleRow = new LinearLayout(mContext);
                titleRow.setOrientation(LinearLayout.HORIZONTAL);
                titleRow.setGravity(Gravity.CENTER_VERTICAL);
                titleRow.setPadding(pad, pad, pad, dp(mContext, 12));
                if (mIconRes != 0) {
                    ImageView icon = new ImageView(mContext);
                    icon.setImageResource(mIconRes);
                    int size = dp(mContext, 24);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                    lp.rightMargin = dp(mContext, 12);
                    titleRow.addView(icon, lp);
                }
                if (mTitle != null) {
                    TextView title = new TextView(mContext);
                    title.setText(mTitle);
                    title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                    title.setTypeface(Typeface.DEFAULT_BOLD);
                    title.setTextColor(mPrimaryTextColor);
                    titleRow.addView(title, new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                root.addView(titleRow, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            // Body: the messages, then the content view, scrolling when taller than the screen.
            ScrollView scroll = new ScrollView(mContext);
            LinearLayout body = new LinearLayout(mContext);
            body.setOrientation(LinearLayout.VERTICAL);
            body.setPadding(pad, mShowTitle ? 0 : pad, pad, dp(mContext, 8));
            if (mMessages != null) {
                for (CharSequence message : mMessages) {
                    TextView tv = new TextView(mContext);
                    tv.setText(message);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mContentTextSizeDp);
                    tv.setTextColor(0xDE000000);
                    tv.setPadding(0, dp(mContext, 4), 0, dp(mContext, 4));
                    body.addView(tv, new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
            FrameLayout contentContainer = new FrameLayout(mContext);
            body.addView(contentContainer, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            View contentView = null;
            if (mContentLayout != 0) {
                contentView = LayoutInflater.from(mContext).inflate(mContentLayout, contentContainer, false);
                contentContainer.addView(contentView);
            }
            scroll.addView(body, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Weight 1: when the whole dialog is taller than the screen, only the body shrinks,
            // so the buttons stay visible.
            root.addView(scroll, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            // Buttons, right-aligned: negative, then positive.
            if (mShowButtons && (mPositiveText != null || mNegativeText != null)) {
                LinearLayout buttons = new LinearLayout(mContext);
                buttons.setOrientation(LinearLayout.HORIZONTAL);
                buttons.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                buttons.setPadding(dp(mContext, 8), dp(mContext, 8), dp(mContext, 8), dp(mContext, 8));
                if (mNegativeText != null) {
                    buttons.addView(makeButton(dialog, mNegativeText, mNegativeListener,
                            mNegativeMultiListener, contentView));
                }
                if (mPositiveText != null) {
                    buttons.addView(makeButton(dialog, mPositiveText, mPositiveListener,
                            mPositiveMultiListener, contentView));
                }
                root.addView(buttons, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            dialog.setContentView(root);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            if (mOperator != null) {
                mOperator.operate(dialog, contentView);
            }
            return new MDDialog(dialog, mWidthMaxDp > 0 ? dp(mContext, mWidthMaxDp) : 0);
        }

        private TextView makeButton(final Dialog dialog, CharSequence text,
                                    final View.OnClickListener listener,
                                    final OnMultiClickListener multiListener,
                                    final View contentView) {
            TextView button = new TextView(mContext);
            button.setText(text);
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            button.setTypeface(Typeface.DEFAULT_BOLD);
            button.setTextColor(mPrimaryTextColor);
            button.setGravity(Gravity.CENTER);
            button.setMinWidth(dp(mContext, 64));
            int h = dp(mContext, 16);
            int v = dp(mContext, 10);
            button.setPadding(h, v, h, v);
            button.setClickable(true);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    if (listener != null) {
                        listener.onClick(clicked);
                    }
                    if (multiListener != null) {
                        multiListener.onClick(dialog, clicked, contentView);
                    }
                }
            });
            return button;
        }
    }
}
