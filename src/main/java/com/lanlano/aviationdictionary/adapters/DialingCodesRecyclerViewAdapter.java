/*
 * Lists international dialling codes from a cursor beneath a single header row, showing each
 * country's name, its code prefixed with "+", and a flag. The flag is shown from a local file
 * under the app's external "images" directory when one exists. Otherwise it is loaded from the
 * site URL, and on success the bitmap is passed to SaveImageTask under the same folder and file
 * name that the local check looks for. Image loading goes through the shared Universal Image
 * Loader instance, which the constructor initialises.
 */
package com.lanlano.aviationdictionary.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lanlano.aviationdictionary.R;
import com.lanlano.aviationdictionary.utils.AppConstants;
import com.lanlano.aviationdictionary.utils.CommonMethods;
import com.lanlano.aviationdictionary.utils.SaveImageTask;

import java.io.File;

public class DialingCodesRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The header occupies adapter position 0 only; every later position is a cursor row.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private final Cursor cursor;
    private final DisplayImageOptions options;
    private Context context;

    public DialingCodesRecyclerViewAdapter(Context c, Cursor cursor) {
        this.cursor = cursor;
        this.context = c;
        // No placeholder is shown while loading, for an empty URI or on failure.
        // resetViewBeforeLoading clears a reused ImageView so it does not briefly show another
        // row's flag, and loaded images fade in over 400 ms.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(null)                                                    // resource or drawable
                .showImageForEmptyUri(null)                                                    // resource or drawable
                .showImageOnFail(null)                                                        // resource or drawable
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(400))
                .build();
        // Initialises the process-wide loader with default settings, so each construction of this
        // adapter runs this call.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(c));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView flag;
        final TextView country;
        final TextView code;

        ViewHolder(View view) {
            super(view);
            flag = view.findViewById(R.id.flag);
            country = view.findViewById(R.id.country);
            code = view.findViewById(R.id.code);
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        HeaderViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_dialing_codes_list_header, parent, false);
            return new HeaderViewHolder(view);
        }
        else if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_dialing_codes_list_item, parent, false);
            return new ViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            // Shifts by one for the header: adapter position 3 reads cursor row 2.
            cursor.moveToPosition(position - 1);
            final ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.country.setText(cursor.getString(cursor.getColumnIndex("country")));
            viewHolder.code.setText("+" + cursor.getInt(cursor.getColumnIndex("code")));
            // Derives the flag file name from the country: spaces become underscores and the text
            // is lowercased, so "United Kingdom" gives "flag_united_kingdom.png".
            final String imgName = "flag_" + cursor.getString(cursor.getColumnIndex("country")).replaceAll(" ", "_").toLowerCase() + ".png";
            if (CommonMethods.isFlagImageStoredLocally(context, imgName)) {
                // Builds the same path that the local-storage check and the save step use, joining
                // the external "images" dir, FLAGS_DIR and the file name.
                File dest = new File(context.getExternalFilesDir("images") + File.separator + AppConstants.FLAGS_DIR + File.separator + imgName);
                ImageLoader.getInstance().displayImage(Uri.fromFile(dest).toString(), viewHolder.flag, options);
            } else {
                String img_url = context.getResources().getString(R.string.site_url) + "resources/flags/" + imgName;
                // The download is started only when CommonMethods.isReadWritePermissionsGranted
                // returns true; otherwise no image call is made for this row.
                if (CommonMethods.isReadWritePermissionsGranted(context))
                    ImageLoader.getInstance().displayImage(Uri.parse(img_url).toString(), viewHolder.flag, options,
                            new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String s, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason) {
                                    // A failed load switches the view to FIT_CENTER scaling.
                                    viewHolder.flag.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                }

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                    // A successful bitmap is stretched with FIT_XY and passed to
                                    // SaveImageTask, so later binds of the same country can take
                                    // the local branch.
                                    if (bitmap != null) {
                                        viewHolder.flag.setScaleType(ImageView.ScaleType.FIT_XY);
                                        new SaveImageTask(context, bitmap, AppConstants.FLAGS_DIR, imgName).execute();
                                    }
                                }

                                @Override
                                public void onLoadingCancelled(String s, View view) {

                                }
                            });
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the header, so an empty cursor still yields a single header row.
        return cursor.getCount() + 1;
    }
}
