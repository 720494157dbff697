/*
 * Shows one registration-prefix record in an animated overlay over a blurred background. onCreate
 * reads the record id from the intent, finds the views, sets up the image options and loader, then
 * calls init, which onResume calls again. init queries the database by that id, fills in the
 * country, code and notes, and builds a flag file name from the country. The flag is loaded from
 * app-specific external storage when it is already there, or otherwise from the site URL. A
 * successful download may be saved, so later visits can use the local copy.
 */
package com.lanlano.aviationdictionary;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lanlano.aviationdictionary.database.DictionaryDatabase;
import com.lanlano.aviationdictionary.utils.AppConstants;
import com.lanlano.aviationdictionary.utils.CommonMethods;
import com.lanlano.aviationdictionary.utils.SaveImageTask;
import com.lanlano.aviationdictionary.utils.blur.BlurBehind;

import java.io.File;

public class ActivityRegCodesItem extends AppCompatActivity {

    /**
     * Stays 0 when the intent has no extras or no "id" entry, and init then still queries with 0.
     */
    private long id;
    private ImageView flag;
    private TextView country;
    private TextView reg_code;
    private TextView notes;
    private DisplayImageOptions options;
    private DictionaryDatabase db;

    public ActivityRegCodesItem() {

  }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reg_codes_item);

        BlurBehind.getInstance()
                .setBackground(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            id = extras.getLong("id", 0);
        }

        // A tension of 0.8 makes the come_in animation run slightly past its end and settle back,
        // which is softer than the interpolator's default tension of 2.
        final OvershootInterpolator interpolator = new OvershootInterpolator(.8f);
        Animation inAnimation = AnimationUtils.loadAnimation(ActivityRegCodesItem.this,R.anim.come_in);
        inAnimation.setInterpolator(interpolator);

        RelativeLayout container = findViewById(R.id.container);
        container.startAnimation(inAnimation);

        flag = findViewById(R.id.flag);
        country = findViewById(R.id.country);
        reg_code = findViewById(R.id.reg_code);
        notes = findViewById(R.id.notes);

        ImageView close = findViewById(R.id.close);

        // One flag drawable stands in while loading, for an empty URI and on failure.
        // resetViewBeforeLoading clears the view first, so a reload never briefly shows an older
        // flag, and the new bitmap fades in over 400 ms.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_flag)
                .showImageForEmptyUri(R.drawable.ic_flag)
                .showImageOnFail(R.drawable.ic_flag)
        .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(400))
        .build();

        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
        // displayImage needs the loader to be initialised first; later calls made after it is
        // configured leave the existing configuration in place.
        ImageLoader.getInstance().init(config);

        db = new DictionaryDatabase(this);
        // init runs here and again in onResume, which always follows onCreate, so the record is
        // read twice when the screen first opens.
        init();

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation out = AnimationUtils.loadAnimation(v.getContext(),R.anim.exit);
                // The exit animation plays on the same container that played come_in.
                final RelativeLayout container = findViewById(R.id.container);

                out.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        container.setVisibility(View.GONE);
                        // finish waits for the animation to end so the exit is visible. Hiding the
                        // container first stops it from jumping back to its resting position for a
                        // frame.
                        finish();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                container.startAnimation(out);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads the record each time the screen returns to the foreground, so a flag saved
        // during an earlier visit is read from local storage.
        init();
    }

    private void init() {
        // Only the first row is read, so fetchRegCode is expected to return a row for id.
        Cursor info = db.fetchRegCode(id);
        info.moveToFirst();

        final String resultCountry = info.getString(info.getColumnIndex("country"));
        final String resultRegCode = info.getString(info.getColumnIndex("code"));
        // A null notes column shows "-". Otherwise each semicolon becomes a line break, so "A;B"
        // shows as two lines.
        final String resultNotes = info.getString(info.getColumnIndex("notes")) == null
                ? "-"
                : info.getString(info.getColumnIndex("notes")).replaceAll(";",System.getProperty("line.separator"));
        // The cursor is closed once all three columns are read; everything after this works only
        // on the copied strings.
        info.close();
        // Spaces become underscores, apostrophes are dropped, then it is lower-cased: "Saint
        // Kitts" gives "saint_kitts" and flagImgName "flag_saint_kitts.png".
        final String resultFlagImg = resultCountry.replaceAll(" ","_").replaceAll("'","").toLowerCase();

        country.setText(resultCountry);
        reg_code.setText(resultRegCode);
        notes.setText(resultNotes);
        // The selected state is what lets a marquee-ellipsized label scroll, in case the layout
        // gives this view one.
        country.setSelected(true);

        final String flagImgName = "flag_" + resultFlagImg + ".png";

        // Show the locally stored flag, or download it
        boolean isAvailable = CommonMethods.isFlagImageStoredLocally(ActivityRegCodesItem.this, flagImgName);
        if (isAvailable) {
            // The path is the "images" app-files directory, then FLAGS_DIR, then flagImgName.
            File imgFile = new File(getExternalFilesDir("images") + File.separator + AppConstants.FLAGS_DIR + File.separator + flagImgName);
            ImageLoader.getInstance().displayImage(Uri.fromFile(imgFile).toString(), flag, options);

            // A local flag is stretched to fill the view. Only the failure path below switches to
            // FIT_CENTER, which keeps the placeholder's aspect ratio.
            flag.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        else {
            // The site_url string is joined directly to "resources/flags/", so it must end with a
            // slash.
            final String imgUrl = getResources().getString(R.string.site_url) + "resources/flags/" + flagImgName;
            ImageLoader.getInstance().displayImage(Uri.parse( imgUrl).toString(), flag, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    flag.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Only a bitmap that actually loaded is stretched and saved, and saving is
                    // skipped unless read/write permission is granted; it goes into "Flags" under
                    // flagImgName, the name the local check above looks for.
                    if (loadedImage != null) {
                        flag.setScaleType(ImageView.ScaleType.FIT_XY);

                        // SAVE IMAGE
                        if (CommonMethods.isReadWritePermissionsGranted(ActivityRegCodesItem.this))
                        new SaveImageTask(ActivityRegCodesItem.this, loadedImage,  AppConstants.FLAGS_DIR, flagImgName).execute();
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }

    }
}
