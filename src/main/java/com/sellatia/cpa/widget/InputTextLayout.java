/*
 * Input field wrapper that inflates icons, a clear button, an error text and an underline, then
 * adopts an EditText child declared in XML by moving it into its inner frame through addView.
 * Attributes choose the icons, a password visibility toggle on the right icon, the clear button
 * and whether the error row shows. A text watcher shows the clear button and clears the error
 * while text is present. Methods that touch etInput require that EditText child to have been added
 * first, or they fail with a null reference.
 */
package com.sellatia.cpa.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sellatia.cpa.R;

public class InputTextLayout extends FrameLayout {
    ImageView ivLeft;
    ImageView ivRight;
    ImageView ivCancel;
    FrameLayout flInput;
    TextView tvError;
    View vLine;
    EditText etInput;
    int rightIconID =0;
    int leftIconID =0;
    String hint = "";
    boolean passwordToggleEnabled = false;
    boolean showCancel = false;
    boolean showError = true;


    /**
     * True while the password is shown in plain text; each tap of the right icon flips it.
     */
    boolean passwordToggle = false;

    public InputTextLayout(Context context) {
        this(context,null);
    }

    public InputTextLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public InputTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        if (attrs != null) {
            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.InputEditText);
            // Attributes are read by position in the InputEditText styleable; missing icons keep 0
            // and stay hidden.
            rightIconID = arr.getResourceId(4,rightIconID);
            leftIconID = arr.getResourceId(1,leftIconID);
            hint = arr.getString(0);
            passwordToggleEnabled = arr.getBoolean(3,passwordToggleEnabled);
            showCancel = arr.getBoolean(5,showCancel);
            showError = arr.getBoolean(6,showError);
        }

        if ( leftIconID!=0){
            ivLeft.setVisibility(VISIBLE);
            ivLeft.setImageResource(leftIconID);
        }

        if (rightIconID!=0){
            ivRight.setVisibility(VISIBLE);
            ivRight.setImageResource(rightIconID);
        }

        // Runs after the right icon setup, so an enabled toggle replaces any custom right icon
        // with the eye image.
        if (passwordToggleEnabled){
            ivRight.setVisibility(VISIBLE);
            ivRight.setImageResource(R.mipmap.ic_pwd_see);
            ivRight.setOnClickListener(v -> {
                if (passwordToggle){
                    passwordToggle =false;
                    ivRight.setImageResource(R.mipmap.ic_pwd_see);
                    etInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }else {
                    passwordToggle =true;
                    ivRight.setImageResource(R.mipmap.ic_pwd_un_see);
                    etInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                try {
                    // Puts the cursor at the end of the text after the transformation changes.
                    etInput.setSelection(etInput.getText().toString().length());
                }catch (Exception e){

                }
            });
        }

        if (showCancel){
            ivCancel.setOnClickListener(v -> {
               // setText fires afterTextChanged, which sets the button INVISIBLE first; GONE on
               // the next line then wins and frees its space.
               etInput.setText("");
               ivCancel.setVisibility(GONE);
            });
        }

        if (!showError){
            tvError.setVisibility(GONE);
        }


    }

    private void init() {

        View view = inflate(getContext(), R.layout.view_input_layout,this);
        ivLeft = view.findViewById(R.id.iv_left_icon);
        ivRight = view.findViewById(R.id.iv_right_icon);
        ivCancel = view.findViewById(R.id.view_input_iv_cancel);
        flInput = view.findViewById(R.id.fl_input);
        tvError = view.findViewById(R.id.tv_error);
        vLine = view.findViewById(R.id.view_input_v_line);

    }

    public void setText(String text){
        etInput.setText(text);
    }

    public void setText(int resId){this.etInput.setText(resId);}

    public void setHint(String text){
        etInput.setHint(text);
    }
    public void setHint(int resId){
        etInput.setHint(resId);
    }

    public void setError(String msg){
        // Null or empty restores the normal underline colour and clears the message; anything else
        // turns the line red and shows the message.
        if (msg == null || "".equals(msg)){
            vLine.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.line_color));
            tvError.setText("");
        }else {
            vLine.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.text_red));
            tvError.setText(msg);
        }
    }

    public void setError(int resId){
        setError(getContext().getString(resId));
    }


    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof EditText) {
            etInput= (EditText) child;

            LayoutParams editParams = new LayoutParams(params);
            // Clears only the vertical gravity bits and adds centre vertical, so START|TOP becomes
            // START|CENTER_VERTICAL and the horizontal placement is kept.
            editParams.gravity = (editParams.gravity & ~Gravity.VERTICAL_GRAVITY_MASK) | Gravity.CENTER_VERTICAL;
            flInput.addView(child, editParams);
            initEditText();
        } else {
            // Children that are not an EditText are added to this frame normally.
            super.addView(child, index, params);
        }
    }

    public EditText getEditText(){return etInput;}

    public String getInputString(){return etInput.getText().toString();}

    private void initEditText() {
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text calls setError with an empty message, so an error disappears as
                // soon as the user types.
                if (s.toString().length() != 0){
                    if (showCancel){
                        ivCancel.setVisibility(VISIBLE);
                    }
                    setError("");
                }else {
                    // INVISIBLE keeps the button's space when the text is emptied, whether or not
                    // showCancel is set.
                    ivCancel.setVisibility(INVISIBLE);
                }
            }
        });
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        // Making the EditText unfocusable stops it taking keyboard input, so a tap on it runs the
        // same listener; etInput must already be set.
        etInput.setFocusable(false);
        etInput.setOnClickListener(l);
    }
}
