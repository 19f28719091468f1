/*
 * Shows a single-button alert dialog that is configured through a Builder, which writes straight
 * into the new fragment's fields before it is shown. getBuilder creates the fragment, the setters
 * fill in the title, message, button text, color, click handler and cancelability, and build
 * returns that same instance. onCreateView inflates the layout and caches the three text views,
 * onViewCreated copies the stored settings onto them, and onCreateDialog applies the cancel flag.
 * Every setter must therefore run before the framework reaches those callbacks.
 */
package com.sellatia.cpa.util.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sellatia.cpa.R;
import com.sellatia.cpa.util.StringUtils;

public class CommonAlertDialog extends BaseDialogFragment {

    private String title;
    private String info;
    private String buttonText;
    private SpannableStringBuilder spannableStringInfo;
    private OnClickListener buttonOnClick;
    /**
     * Raw ARGB color, applied as it is with setTextColor; 0 means keep the layout's own color, so
     * a fully transparent color cannot be chosen here.
     */
    private int buttonColor = 0x00000000;
    /**
     * True by default; only false changes anything, and only in onCreateDialog.
     */
    private boolean cancelAble = true;

    private TextView tvConfirm;
    private TextView tvTitle;
    private TextView tvInfo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is DialogFragment.STYLE_NORMAL, so the look comes entirely from the app's Dialog
        // theme.
        setStyle(0, R.style.Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout params are not resolved against
        // the container.
        View view = inflater.inflate(R.layout.dialog_common_alert, null);
        tvConfirm = view.findViewById(R.id.tv_confirm);
        tvTitle = view.findViewById(R.id.tv_title);
        tvInfo = view.findViewById(R.id.tv_info);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (buttonColor != 0) {
            tvConfirm.setTextColor(buttonColor);
        }

        if (!StringUtils.isEmpty(buttonText)) {
            tvConfirm.setText(buttonText);
        }

        // The message text is set without changing visibility, so whether tvInfo shows depends on
        // the layout; the spannable branch below runs later and replaces this text when both are
        // set.
        if(!StringUtils.isEmpty(info)){
            tvInfo.setText(info);
        }

        if (spannableStringInfo != null) {
            tvInfo.setVisibility(View.VISIBLE);
            tvInfo.setText(spannableStringInfo);
        }

        // The title becomes visible only with non-empty text; otherwise it keeps whatever
        // visibility the layout gives it.
        if (!StringUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }

        // A custom listener receives the dialog and has to dismiss it itself; with no listener,
        // the button only dismisses.
        if (buttonOnClick != null) {
            tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buttonOnClick.onClick(CommonAlertDialog.this);
                }
            });
        } else {
            tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Cancelling is blocked at three points: the fragment flag, touches outside the window,
        // and the dialog's own back-key cancel.
        if (!cancelAble) {
            setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }
        return dialog;
    }

    public static Builder getBuilder() {
        return new Builder(new CommonAlertDialog());
    }


    public static class Builder {

        CommonAlertDialog mDialog;

        private Builder(CommonAlertDialog dialog) {
            this.mDialog = dialog;
        }

        public Builder setInfo(String info) {
            mDialog.info = info;
            return this;
        }

        public Builder setTitle(String title) {
            mDialog.title = title;
            return this;
        }

        public Builder setButtonText(String text) {
            mDialog.buttonText = text;
            return this;
        }

        public Builder setInfo(SpannableStringBuilder spannableString) {
            mDialog.spannableStringInfo = spannableString;
            return this;
        }

        public Builder setButtonColor(int color) {
            mDialog.buttonColor = color;
            return this;
        }

        public Builder setButtonOnClick(OnClickListener buttonOnClick) {
            mDialog.buttonOnClick = buttonOnClick;
            return this;
        }

        /**
         * The Boolean is unboxed on assignment, so passing null throws a NullPointerException.
         */
        public Builder setCancelable(Boolean cancelable) {
            mDialog.cancelAble = cancelable;
            return this;
        }

        /**
         * Returns the same instance on every call, so setters called afterwards still change the
         * dialog that was already returned.
         */
        public CommonAlertDialog build() {
            return mDialog;
        }

    }

    public interface OnClickListener {
        void onClick(CommonAlertDialog dialog);
    }

}
