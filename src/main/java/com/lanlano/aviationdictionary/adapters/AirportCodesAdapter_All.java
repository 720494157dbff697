/*
 * Binds a cursor of airport rows to list rows that show the code pair, the name, a composed
 * location line, a bookmark star and a country flag. The sortOrder key chooses both the
 * AlphabetIndexer column and which code is shown first. getView moves the shared cursor to the row
 * and reads all its columns, and isBookmarked and the flag lookup read that same row afterwards. A
 * flag comes from a local images folder when it is there and otherwise from the site URL, and
 * SaveImageTask saves a downloaded flag locally for later binds. reAddCursor swaps in a new cursor
 * for rows and sections together.
 */
package com.lanlano.aviationdictionary.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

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

/**
 * Custom Adapter to show and interact with list of airports/cities
 *
 *
 */
@SuppressWarnings("deprecation")
public class AirportCodesAdapter_All extends BaseAdapter implements
        SectionIndexer {
    private final LayoutInflater inflater;
    private final Context context;

    private AlphabetIndexer mAlphabetIndexer;
    private final DisplayImageOptions options;
    /**
     * Compared against fixed pairs such as naz/nza; both keys of a pair pick the same index column
     * and the same code order.
     */
    private final String sortOrder;
    private Cursor cursor;

    @SuppressWarnings("deprecation")
    public AirportCodesAdapter_All(Context context, Cursor cursor,
                                   String sortOrder) {
        inflater = LayoutInflater.from(context);
        this.cursor = cursor;
        this.context = context;
        this.sortOrder = sortOrder;

        // Prefix ia indexes on iata, ic on icao, n on name and co on country; the indexer assumes
        // the cursor is sorted by that column, and the leading space in the alphabet makes section
        // 0 hold values before A.
        if (sortOrder.equals("iaaz") || sortOrder.equals("iaza")) {
            mAlphabetIndexer = new AlphabetIndexer(cursor, cursor
                    .getColumnIndex("iata"),
                    " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        } else if (sortOrder.equals("icaz") || sortOrder.equals("icza")) {
            mAlphabetIndexer = new AlphabetIndexer(cursor, cursor
                    .getColumnIndex("icao"),
                    " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        } else if (sortOrder.equals("naz") || sortOrder.equals("nza")) {
            mAlphabetIndexer = new AlphabetIndexer(cursor, cursor
                    .getColumnIndex("name"),
                    " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        } else if (sortOrder.equals("coaz") || sortOrder.equals("coza")) {
            mAlphabetIndexer = new AlphabetIndexer(cursor, cursor
                    .getColumnIndex("country"),
                    " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        }
        mAlphabetIndexer.setCursor(cursor);

        // With no placeholder images the flag view stays empty while loading, for a null URI and
        // on failure; resetViewBeforeLoading clears a recycled row's previous flag, which the
        // null-name branch below relies on.
        options = new DisplayImageOptions.Builder().showImageOnLoading(null)
                .showImageForEmptyUri(null).showImageOnFail(null)
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(400)).build();

        ImageLoader.getInstance().init(
                ImageLoaderConfiguration.createDefault(context));
    }

    @Override
    public int getCount() {
        return cursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        cursor.moveToFirst();
        cursor.moveToPosition(position);
        return cursor.getPosition();
    }

    @Override
    public long getItemId(int position) {
        cursor.moveToFirst();
        cursor.moveToPosition(position);
        return cursor.getLong(cursor.getColumnIndex("_id"));
    }

    @Override
    public View getView(final int position, View contentView,
                        ViewGroup viewGroup) {

        ViewHolder holder;

        // General ListView optimization code.
        if (contentView == null) {

            holder = new ViewHolder();
            contentView = inflater.inflate(
                    R.layout.fragment_airport_codes_all_list_item, viewGroup, false);

            holder.code = (TextView) contentView.findViewById(R.id.code);
            holder.name = (TextView) contentView.findViewById(R.id.name);
            holder.location = (TextView) contentView.findViewById(R.id.location);
            holder.bookmark = (ImageView) contentView.findViewById(R.id.bookmark);
            holder.flag = (ImageView) contentView.findViewById(R.id.flag);

            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }
        // Every column read below, and isBookmarked, uses the row this move selects.
        cursor.moveToPosition(position);

        String codeIata = cursor.getString(cursor
                .getColumnIndex("iata"));
        String codeICAO = cursor.getString(cursor
                .getColumnIndex("icao"));
        String name = cursor.getString(cursor
                .getColumnIndex("name"));
        String city = cursor.getString(cursor
                .getColumnIndex("city"));
        String region = cursor.getString(cursor
                .getColumnIndex("region"));
        String country = cursor.getString(cursor
                .getColumnIndex("country"));

        if (sortOrder.equals("icaz") || sortOrder.equals("icza")) {
            holder.code.setText(codeICAO + " / " + codeIata);
        } else {
            holder.code.setText(codeIata + " / " + codeICAO);
        }

        // A missing or empty name shows as "-" rather than a blank line.
        holder.name.setText(name == null || name.isEmpty() ? "-" : name);

        // The location joins whichever parts are present with commas. City Rome, region Lazio and
        // country Italy give "Rome, Lazio, Italy". With no region it becomes "Rome, Italy", and
        // with no city "Lazio, Italy". With no country the line is just the city/region part, and
        // it is null when every part is empty.
        if (city == null || city.isEmpty())
            city = null;
        if (region == null || region.isEmpty())
            region = city;
        else {
            if (city != null)
                region = city + ", " + region;
        }
        // The country variable is overwritten here, which is why the flag name below reads the raw
        // column again.
        if (country == null || country.isEmpty())
            country = region;
        else {
            if (region != null)
                country = region + ", " + country;
        }

        holder.location.setText(country);

        if (isBookmarked()) {
            holder.bookmark.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.ic_star_thin));
        } else {
            holder.bookmark.setImageDrawable(null);
        }

        // Built from the raw country column, not from the combined location text. Spaces become
        // underscores and the name is lower-cased, e.g. "New Land" gives "flag_new_land.png". A row
        // without a country has no flag.
        String rawCountry = cursor.getString(cursor.getColumnIndex("country"));
        String imgName = rawCountry == null || rawCountry.isEmpty() ? null
                : "flag_" + rawCountry.replaceAll(" ", "_").toLowerCase() + ".png";

        // With no country, displayImage gets a null URI, which with these options clears the flag
        // so a recycled row does not keep another country's flag.
        if (imgName == null) {
            ImageLoader.getInstance().displayImage(null, holder.flag, options);
        } else if (CommonMethods.isFlagImageStoredLocally(context, imgName)) {
            final File file = new File(context.getExternalFilesDir("images")
                    + File.separator + AppConstants.FLAGS_DIR + File.separator + imgName);
            ImageLoader.getInstance().displayImage(
                    Uri.fromFile(file).toString(), holder.flag, options);
        } else {
            String imageUrl = context.getResources().getString(R.string.site_url)
                    + "resources/flags/" + imgName;
            // The download only starts when read/write permission is granted; otherwise the flag
            // view is left as it is.
            if (CommonMethods.isReadWritePermissionsGranted(context)) {
                ImageLoader.getInstance().displayImage(
                        Uri.parse(imageUrl).toString(), holder.flag, options,
                        new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri,
                                                         View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri,
                                                        View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                // A non-null bitmap is stored under the same imgName that
                                // isFlagImageStoredLocally checks, so the next bind of that
                                // country reads it from disk.
                                if (loadedImage != null) {
                                    new SaveImageTask(context, loadedImage,
                                            AppConstants.FLAGS_DIR, imgName).execute();
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri,
                                                           View view) {

                            }
                        });
            }

        }

        return contentView;
    }

    class ViewHolder {
        TextView code, name, location;
        ImageView bookmark, flag;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return mAlphabetIndexer.getPositionForSection(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        return mAlphabetIndexer.getSectionForPosition(position);
    }

    @Override
    public Object[] getSections() {
        return mAlphabetIndexer.getSections();
    }

    /**
     * Reads the current cursor row, so it must run after the moveToPosition in getView.
     */
    private boolean isBookmarked() {
        return cursor.getInt(cursor
                .getColumnIndex("bookmark")) == 1;
    }

    /**
     * Swaps the data, for the list and its section index, and refreshes the list.
     */
    public void reAddCursor(final Cursor cursor) {
        this.cursor = cursor;
        mAlphabetIndexer.setCursor(cursor);
        this.notifyDataSetChanged();
    }

    public Cursor getCursor() {
        return cursor;
    }

}
