package com.lanlano.aviationdictionary.utils.blur;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Takes a blurred picture of one screen and shows it behind the next one. execute() draws the
 * current activity's window at a reduced size, blurs it and keeps it; setBackground() makes it the
 * window background of the activity opened next, and then lets it go.
 */
public class BlurBehind {

    /**
     * The window is drawn at 1/SCALE of its size; stretching it back up adds to the blur.
     */
    private static final int SCALE = 8;
    private static final int RADIUS = 3;
    private static final int PASSES = 2;

    private static BlurBehind instance;

    private Bitmap blurred;

    private BlurBehind() {
    }

    public static BlurBehind getInstance() {
        if (instance == null)
            instance = new BlurBehind();
        return instance;
    }

    /**
     * Must run on the main thread, as it draws the window's views. The listener is called on the
     * main thread afterwards, also when the window had no size yet and nothing could be drawn.
     */
    public void execute(Activity activity, final OnBlurCompleteListener listener) {
        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth() / SCALE;
        int height = decor.getHeight() / SCALE;
        blurred = null;
        if (width > 0 && height > 0) {
            Bitmap small = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(small);
            canvas.scale(1f / SCALE, 1f / SCALE);
            decor.draw(canvas);
            blur(small);
            blurred = small;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onBlurComplete();
            }
        });
    }

    /**
     * Puts the picture taken by execute() behind the activity's content. Does nothing when no
     * picture is held.
     */
    public void setBackground(Activity activity) {
        if (blurred == null)
            return;
        activity.getWindow().setBackgroundDrawable(new BitmapDrawable(activity.getResources(), blurred));
        blurred = null;
    }

    /**
     * Box blur, a horizontal then a vertical pass, repeated PASSES times.
     */
    private static void blur(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < PASSES; pass++) {
            boxBlur(pixels, buffer, height, width, 1, width);
            boxBlur(buffer, pixels, width, height, width, 1);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Averages each pixel with its RADIUS neighbours on each side along one direction: count lines
     * (rows or columns) of length pixels each, step apart within a line, lineStep apart between the
     * starts of two lines. Edges repeat the outermost pixel.
     */
    private static void boxBlur(int[] from, int[] to, int count, int length, int step, int lineStep) {
        int window = 2 * RADIUS + 1;
        for (int line = 0; line < count; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -RADIUS; i <= RADIUS; i++) {
                int p = from[start + clamp(i, length) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                to[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int out = from[start + clamp(i - RADIUS, length) * step];
                int in = from[start + clamp(i + RADIUS + 1, length) * step];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
