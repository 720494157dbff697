/*
 * Binds a cursor of airline rows to list rows that show the airline name, a code pair and a logo.
 * The constructor uses the sortOrder key to pick the column the AlphabetIndexer sections on, and
 * getView uses the same key to decide whether the ICAO or the IATA code comes first. A logo is
 * first looked for in a local images folder. If it is not there, Universal Image Loader fetches it
 * from the site URL, and once it has loaded SaveImageTask saves it locally so later binds find it
 * on disk.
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
 * Custom Adapter to show and interact with list of airlines
 * 
 * 
 */

public class AirlineCodesAdapter extends BaseAdapter implements SectionIndexer {
	private Cursor cursor;
	private final LayoutInflater inflater;

	private AlphabetIndexer mAlphabetIndexer;
	private final DisplayImageOptions options;

	/**
	 * Compared against fixed pairs such as iaaz/iaza; both keys of a pair choose the same index
	 * column and the same code order.
	 */
	private final String sortOrder;

	public AirlineCodesAdapter(Context context, Cursor cursor, String sortOrder) {
		inflater = LayoutInflater.from(context);
		this.cursor = cursor;

		this.sortOrder = sortOrder;

		// Keys starting with ia index on iata, ic on icao, al on airline and c on country; the
		// indexer needs the cursor sorted by that column for its section positions to be right.
		if (sortOrder.equals("iaaz") || sortOrder.equals("iaza")) {
			mAlphabetIndexer = new AlphabetIndexer(cursor,
					cursor.getColumnIndex("iata"), " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		} else if (sortOrder.equals("icaz") || sortOrder.equals("icza")) {
			mAlphabetIndexer = new AlphabetIndexer(cursor,
					cursor.getColumnIndex("icao"), " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		} else if (sortOrder.equals("alaz") || sortOrder.equals("alza")) {
			mAlphabetIndexer = new AlphabetIndexer(cursor,
					cursor.getColumnIndex("airline"), " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		} else if (sortOrder.equals("caz") || sortOrder.equals("cza")) {
			mAlphabetIndexer = new AlphabetIndexer(cursor,
					cursor.getColumnIndex("country"), " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		}

		mAlphabetIndexer.setCursor(cursor);
		
		// Null placeholders leave the logo empty while loading, for an empty URI and on failure;
		// resetViewBeforeLoading clears a recycled row's old logo before the new one arrives, and
		// each image fades in over 400 ms.
		options = new DisplayImageOptions.Builder()
        .showImageOnLoading(null)
        .showImageForEmptyUri(null)
        .showImageOnFail(null)
        .resetViewBeforeLoading(true)
        .displayer(new FadeInBitmapDisplayer(400))
        .build();
		
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
	}
	
	/**
	 * Changes only the cursor that counts and rows are read from; unlike reAddCursor in the other
	 * adapters, it does not notify the list.
	 */
	public void setCursor(Cursor cursor) {
		this.cursor = cursor;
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
	public View getView(final int position, View convertView,
			ViewGroup viewGroup) {

		ViewHolder holder;

		// General ListView optimization code.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.activity_airlines_list_item, viewGroup, false);

			holder.airline_logo = convertView
					.findViewById(R.id.airline_logo);
			holder.airline = convertView.findViewById(R.id.airline);
			holder.code = convertView.findViewById(R.id.code);
			convertView.setTag(holder);
		}

		else {
			holder = (ViewHolder) convertView.getTag();
		}

		cursor.moveToPosition(position);

		// With an icao key the ICAO code leads, e.g. "ABCD / AB"; every other key shows the IATA
		// code first.
		if (sortOrder.equals("icaz") || sortOrder.equals("icza")) {
			holder.code.setText(cursor.getString(cursor
					.getColumnIndex("icao"))
					+ " / "
					+ cursor.getString(cursor
							.getColumnIndex("iata")));
		} else {
			holder.code.setText(cursor.getString(cursor
					.getColumnIndex("iata"))
					+ " / "
					+ cursor.getString(cursor
							.getColumnIndex("icao")));
		}

		holder.airline.setText(cursor.getString(cursor
				.getColumnIndex("airline")));

		// Derived from the airline name: spaces become underscores and the name is lower-cased, so
		// "Sky Air" gives "logo_sky_air.png"; the same name serves the local lookup, the download
		// URL and the saved copy.
		String imgName = "logo_"
				+ cursor.getString(
						cursor.getColumnIndex("airline"))
						.replaceAll(" ", "_").toLowerCase() + ".png";
		if (CommonMethods.isAirlineLogoStoredLocally(inflater.getContext(), imgName)) {
			final File file = new File(inflater.getContext().getExternalFilesDir("images")+File.separator+AppConstants.AIRLINE_LOGOS_DIR+File.separator+imgName);
			ImageLoader.getInstance().displayImage(Uri.fromFile(file).toString(), holder.airline_logo, options);
		} else {
			String imageUrl = inflater.getContext().getResources().getString(R.string.site_url)+"resources/airline_logos/"+imgName;
			// The download only starts when read/write permission is granted; otherwise the logo
			// view is left as it is.
			if(CommonMethods.isReadWritePermissionsGranted(inflater.getContext())) {
				ImageLoader.getInstance().displayImage(Uri.parse(imageUrl).toString(), holder.airline_logo,
						options, new ImageLoadingListener() {
							
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								
							}
							
							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								
							}
							
							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								// Only a non-null bitmap is saved, into the logos folder under the
								// same imgName the local check looks for, so the next bind of this
								// airline loads it from disk.
								if (loadedImage != null) {
									new SaveImageTask(inflater.getContext(), loadedImage,
											AppConstants.AIRLINE_LOGOS_DIR, imgName)
									.execute();
								}
							}
							
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								
							}
						});
			}
		}
		return convertView;
	}

	class ViewHolder {
		ImageView airline_logo;
		TextView airline, code;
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
}
