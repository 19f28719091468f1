// Stand-in for the unserved library VerificationCodeEditText (package com.jkb.vcedittext): only the
// members this app calls: the listener type of VerificationCodeEditText.
package com.jkb.vcedittext;

public interface VerificationAction {

    interface OnVerificationCodeChangedListener {

        /** Every change of the text. */
        void onVerCodeChanged(CharSequence s, int start, int before, int count);

        /** The text has reached the figure count. */
        void onInputCompleted(CharSequence s);
    }
}
