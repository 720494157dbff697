/*
 * A URL link span that keeps the link color and click handling of URLSpan but draws the text with
 * no underline.
 */
package com.lanlano.aviationdictionary.utils;

import android.text.TextPaint;
import android.text.style.URLSpan;

public class NoUnderlineURL extends URLSpan {
    public NoUnderlineURL(String url) {
        super(url );
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
