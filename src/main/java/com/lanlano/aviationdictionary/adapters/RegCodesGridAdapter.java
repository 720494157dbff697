/*
 * Shows a grid of registration-code cards, one per cursor row, each with a code, a country and a
 * flag image, and opens a detail screen when a card is tapped. The adapter owns its cursor. It
 * moves the cursor to the first row when it receives it, reads rows by position while binding, and
 * closes it when the cursor is replaced or the adapter is detached from the grid. A flag comes
 * from a local images folder when it is present there. Otherwise it is fetched from the site and,
 * once loaded, saved to that folder so later binds can read it locally.
 */
package com.lanlano.aviationdictionary.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lanlano.aviationdictionary.ActivityRegCodesItem;
import com.lanlano.aviationdictionary.R;
import com.lanlano.aviationdictionary.utils.AppConstants;
import com.lanlano.aviationdictionary.utils.CommonMethods;
import com.lanlano.aviationdictionary.utils.SaveImageTask;
import com.lanlano.aviationdictionary.utils.blur.BlurBehind;
import com.lanlano.aviationdictionary.utils.blur.OnBlurCompleteListener;

import java.io.File;

public class RegCodesGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        ImageView flag;
        TextView code;
        TextView country;

        ViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.container);
            flag = view.findViewById(R.id.flag);
            code = view.findViewById(R.id.code);
            country = view.findViewById(R.id.country);
        }
    }

    private final LayoutInflater inflater;
    private Cursor cursor;
    /**
     * Shows the placeholder flag while loading, for an empty URI and on failure, clears the view
     * before each load and fades images in over 400 ms.
     */
    private final DisplayImageOptions options;
    private Context context;
    /**
     * Used only to size cells, so it must be nonzero because it divides the measured grid width.
     */
    private int noOfColumns = 1;

    public RegCodesGridAdapter(Context context, Cursor cursor, int noOfColumns) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        cursor.moveToFirst();
        this.cursor = cursor;
        this.noOfColumns = noOfColumns;

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_flag)
                .showImageForEmptyUri(R.drawable.ic_flag)
                .showImageOnFail(R.drawable.ic_flag)
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(400))
                .build();

        // Sets up the shared loader with the default configuration before onBindViewHolder calls
        // displayImage.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
    }

    /**
     * Takes over the new cursor and closes the previous one. The grid is not notified here, so the
     * item count and rows change only when the grid next asks for them.
     */
    public void setCursor(Cursor cursor) {
        cursor.moveToFirst();
        this.cursor.close();
        this.cursor = cursor;
    }

    /** The grid has taken another adapter, so this one's cursor is no longer read. */
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        cursor.close();
    }

    /**
     * The width is divided by the column count in integer arithmetic before the 1.5 division. For
     * example, 1000 px over 3 columns gives 333, then 222.0, so each cell is at least 222 px tall.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_reg_codes_grid_item, parent, false);
        // Cell height is the column width divided by 1.5
        view.setMinimumHeight((int)Math.round(parent.getMeasuredWidth()/noOfColumns/ 1.5));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            // Every read below uses this row, including the country that names the flag file.
            cursor.moveToPosition(position);
            final ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.code.setText(cursor.getString(cursor.getColumnIndex("code")));
            viewHolder.country.setText(cursor.getString(cursor.getColumnIndex("country")));
            // A country such as "New Zealand" gives "flag_new_zealand.png". Spaces become
            // underscores and lowercasing uses the default locale.
            final String imgName = "flag_" + cursor.getString(cursor.getColumnIndex("country")).replaceAll(" ", "_").toLowerCase()+".png";
            if (CommonMethods.isFlagImageStoredLocally(inflater.getContext(), imgName)) { // If file is available
                //Load from file
                File imgDirFile = new File(inflater.getContext().getExternalFilesDir("images"), AppConstants.FLAGS_DIR);
                // The path is the external "images" folder, then FLAGS_DIR, then the file name.
                // These are the same folder and name that SaveImageTask receives below.
                final File imgFile = new File (imgDirFile.getPath() + File.separator + imgName);
                viewHolder.flag.setScaleType(ImageView.ScaleType.FIT_XY);
                ImageLoader.getInstance().displayImage(Uri.fromFile(imgFile).toString(), viewHolder.flag, options);
            } else {
                // The remote URL is site_url plus "resources/flags/" plus the file name. A load is
                // started only when read/write permissions are granted.
                String flagImageUrl = inflater.getContext().getResources().getString(R.string.site_url) + "resources/flags/" + imgName;
                if (CommonMethods.isReadWritePermissionsGranted(inflater.getContext())) {
                    ImageLoader.getInstance().displayImage(Uri.parse(flagImageUrl).toString(), viewHolder.flag, options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // FIT_CENTER keeps the failure placeholder from being stretched.
                            viewHolder.flag.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // A real bitmap is stretched to fill the cell and saved under the
                            // flags folder, so the next bind of this country takes the local
                            // branch.
                            if (loadedImage != null) {
                                viewHolder.flag.setScaleType(ImageView.ScaleType.FIT_XY);
                                new SaveImageTask(inflater.getContext(), loadedImage, AppConstants.FLAGS_DIR, imgName).execute();
                            } else {
                                viewHolder.flag.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                }
            }

            // A tap first blurs the current screen. It then opens ActivityRegCodesItem with the
            // row's _id as "id" and no transition animation. The cast means context must be an
            // Activity.
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BlurBehind.getInstance().execute((Activity) context, new OnBlurCompleteListener() {
                        @Override
                        public void onBlurComplete() {
                            Intent intent = new Intent(context, ActivityRegCodesItem.class);
                            intent.putExtra("id", getItemId(position));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            context.startActivity(intent);
                        }
                    });
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return cursor.getCount();
    }

    /**
     * Moves the shared cursor to the row as a side effect before reading its _id column.
     */
    @Override
    public long getItemId(int position) {
        cursor.moveToPosition(position);
        return cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
    }
}
