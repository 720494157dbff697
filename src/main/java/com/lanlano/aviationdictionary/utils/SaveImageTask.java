/*
 * Runs the whole save off the main thread and returns true only when the folder exists or could be
 * made, the PNG was written and the stream closed. Any false result is logged or leaves the file
 * removed, so callers see either a complete image or none.
 */
package com.lanlano.aviationdictionary.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a downloaded image as PNG to images/&lt;dir&gt;/&lt;name&gt; in the app's external files
 * directory, where CommonMethods looks for stored flags, logos and aircraft images.
 */
public class SaveImageTask extends AsyncTask<Void, Void, Boolean> {

    private final Context context;
    private final Bitmap bitmap;
    private final String dir;
    private final String name;

    public SaveImageTask(Context context, Bitmap bitmap, String dir, String name) {
        this.context = context.getApplicationContext();
        this.bitmap = bitmap;
        this.dir = dir;
        this.name = name;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // getExternalFilesDir returns null when shared storage is not mounted, so nothing can be
        // written.
        File images = context.getExternalFilesDir("images");
        if (images == null) {
            Log.e(AppConstants.LOG_TAG, "External storage is not available, " + name + " not saved");
            return false;
        }
        File folder = new File(images, dir);
        File file = new File(folder, name);
        // mkdirs is tried only for a missing folder, because it also returns false when the folder
        // already exists.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            Log.e(AppConstants.LOG_TAG, "Could not create " + folder);
            return false;
        }
        boolean saved = false;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // compress reports an encoding failure by returning false rather than throwing, so
            // saved stays false.
            saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(AppConstants.LOG_TAG, "Could not save " + file, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // A failed close counts as a failed save, so the file is deleted below.
                    saved = false;
                }
            }
        }
        // A half-written file would pass CommonMethods' exists() check, so it is removed.
        if (!saved)
            file.delete();
        return saved;
    }
}
