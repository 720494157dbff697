package com.lanlano.aviationdictionary.utils.blur;

/**
 * Called on the main thread once BlurBehind holds the blurred picture of the screen.
 */
public interface OnBlurCompleteListener {
    void onBlurComplete();
}
