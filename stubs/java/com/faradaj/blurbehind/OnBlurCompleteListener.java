// Stand-in for BlurBehind's completion callback.
package com.faradaj.blurbehind;

public interface OnBlurCompleteListener {
    void onBlurComplete();
}
