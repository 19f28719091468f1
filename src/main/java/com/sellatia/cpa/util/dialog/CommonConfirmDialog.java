/*
 * Shows a confirm dialog with either a left/right button pair or a single alert button, set up
 * through a Builder that writes into the fragment's fields before display. onCreateView inflates
 * the layout and caches six text views. onViewCreated then applies colors, texts and visibility
 * from those fields and wires up the buttons. Every button runs its optional View.OnClickListener
 * and then dismisses the dialog, so callers never dismiss it themselves. Setters must run before
 * the fragment is shown, because the fields are read only once, in onViewCreated.
 */
package com.sellatia.cpa.util.dialog;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.sellatia.cpa.R;
import com.sellatia.cpa.util.StringUtils;

public class CommonConfirmDialog extends BaseDialogFragment {

    private String title;
    private String info;
    private String notice;
    private String leftButtonText;
    private String rightButtonText;
    private String alertButtonText;
    private SpannableStringBuilder spannableStringInfo;
    private View.OnClickListener rightButtonOnClick;
    private View.OnClickListener leftButtonOnClick;
    private View.OnClickListener alertButtonOnClick;
    /**
     * Unlike the alert dialog, these colors are color resource ids that are resolved with
     * ContextCompat.getColor; 0 means keep the layout's color.
     */
    private int rightButtonColor = 0x00000000;
    private int leftButtonColor = 0x00000000;
    /**
     * Has no initializer, so it starts at 0 like the other colors and is skipped unless it is set.
     */
    private int alertButtonColor;

    private TextView tvConfirm;
    private TextView tvCancel;
    private TextView tvTitle;
    private TextView tvInfo;
    private TextView tvNotice;
    private TextView tvAlert;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, R.style.Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_common_confrim, null);
        tvConfirm = view.findViewById(R.id.tv_confirm);
        tvCancel = view.findViewById(R.id.tv_cancel);
        tvInfo = view.findViewById(R.id.tv_info);
        tvTitle = view.findViewById(R.id.tv_title);
        tvNotice = view.findViewById(R.id.tv_notice);
        tvAlert = view.findViewById(R.id.tv_alert);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Left-button settings go to tvConfirm and right-button settings go to tvCancel.
        if (leftButtonColor != 0) {
            // requireContext throws if the fragment is detached; during onViewCreated the fragment
            // is attached.
            tvConfirm.setTextColor(ContextCompat.getColor(requireContext(),leftButtonColor));
        }

        if (!StringUtils.isEmpty(leftButtonText)) {
            tvConfirm.setText(leftButtonText);
        }

        if(rightButtonColor != 0){
            tvCancel.setTextColor(ContextCompat.getColor(requireContext(),rightButtonColor));
        }

        if(!StringUtils.isEmpty(rightButtonText)){
            tvCancel.setText(rightButtonText);
        }

        if(alertButtonColor != 0){
            tvAlert.setTextColor(ContextCompat.getColor(requireContext(),alertButtonColor));
        }

        // Non-empty alert text switches to single-button mode: the alert button shows and both
        // paired buttons are hidden. Otherwise the alert button is hidden, even if its color or
        // listener was set.
        if(!StringUtils.isEmpty(alertButtonText)){
            tvAlert.setVisibility(View.VISIBLE);
            tvConfirm.setVisibility(View.GONE);
            tvCancel.setVisibility(View.GONE);
            tvAlert.setText(alertButtonText);
        } else {
            tvAlert.setVisibility(View.GONE);
        }

        // The title here, and the notice below, appear only with non-empty text; otherwise they
        // keep the layout's visibility.
        if (!StringUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }

        // Plain info makes the message view visible; the spannable branch below runs after it, so
        // when both are set the spannable text wins.
        if (!StringUtils.isEmpty(info)) {
            tvInfo.setVisibility(View.VISIBLE);
            tvInfo.setText(info);
        } else {
            tvInfo.setVisibility(View.GONE);
        }

        if (spannableStringInfo != null) {
            tvInfo.setVisibility(View.VISIBLE);
            // LinkMovementMethod lets ClickableSpan ranges in the spannable text react to taps.
            tvInfo.setMovementMethod(LinkMovementMethod.getInstance());
            tvInfo.setText(spannableStringInfo);
        }

        if(spannableStringInfo == null && StringUtils.isEmpty(info)){
            tvInfo.setVisibility(View.GONE);
        }

        if(!StringUtils.isEmpty(notice)){
            tvNotice.setVisibility(View.VISIBLE);
            tvNotice.setText(notice);
        }

        // The caller's listener gets the tapped view and runs before dismiss; dismiss still
        // happens when no listener was set.
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftButtonOnClick != null) {
                    leftButtonOnClick.onClick(v);
                }
                dismiss();
            }
        });

        tvAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertButtonOnClick != null) {
                    alertButtonOnClick.onClick(v);
                }
                dismiss();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rightButtonOnClick != null){
                    rightButtonOnClick.onClick(v);
                }
                dismiss();
            }
        });

    }

    /**
     * Each call starts a fresh dialog instance, which the builder then fills in place.
     */
    public static Builder getBuilder() {
        return new Builder(new CommonConfirmDialog());
    }


    public static class Builder {

        CommonConfirmDialog mDialog;

        private Builder(CommonConfirmDialog dialog) {
            this.mDialog = dialog;
        }

        public Builder setTitle(String title) {
            mDialog.title = title;
            return this;
        }

        public Builder setInfo(String info) {
            mDialog.info = info;
            return this;
        }

        public Builder setInfo(SpannableStringBuilder spannableString) {
            mDialog.spannableStringInfo = spannableString;
            return this;
        }

        public Builder setNotice(String Notice) {
            mDialog.notice = Notice;
            return this;
        }

        public Builder setAlertButtonText(String alertButtonText) {
            mDialog.alertButtonText = alertButtonText;
            return this;
        }

        public Builder setLeftButtonText(String buttonText) {
            mDialog.leftButtonText = buttonText;
            return this;
        }

        public Builder setRightButtonText(String buttonCancelText) {
            mDialog.rightButtonText = buttonCancelText;
            return this;
        }

        public Builder setRightButtonColor(int color) {
            mDialog.rightButtonColor = color;
            return this;
        }

        public Builder setAlertButtonColor(int color){
            mDialog.alertButtonColor = color;
            return this;
        }

        public Builder setLeftButtonColor(int color) {
            mDialog.leftButtonColor = color;
            return this;
        }

        public Builder setRightButtonOnClick(View.OnClickListener rightButtonOnClick) {
            this.mDialog.rightButtonOnClick = rightButtonOnClick;
            return this;
        }
        public Builder setAlertButtonOnClick(View.OnClickListener alertButtonOnClick) {
            this.mDialog.alertButtonOnClick = alertButtonOnClick;
            return this;
        }

        public Builder setLeftButtonOnClick(View.OnClickListener leftButtonOnClick) {
            this.mDialog.leftButtonOnClick = leftButtonOnClick;
            return this;
        }

        /**
         * Returns the configured instance itself, not a copy.
         */
        public CommonConfirmDialog build() {
            return mDialog;
        }
    }
}
