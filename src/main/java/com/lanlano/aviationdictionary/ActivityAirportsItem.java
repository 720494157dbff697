/*
 * Shows the details of one airport, picked by the "id" intent extra, in an activity with a map,
 * flag image, runway summary and live weather. onCreate binds the views and reads the airport row
 * from DictionaryDatabase, and initAirportInfo copies its columns into String fields. Each runway
 * column is decoded from a ';'-separated string into display parts. setValues then writes those
 * fields into the views and hides sections with no data. initAirportInfo also starts getWeather,
 * which checks the connection and runs two FetchWeather tasks for METAR and TAF; they write into
 * static text views through a callback. onResume reloads the row and renders it again, and the
 * favourite star follows the row's bookmark column.
 */
package com.lanlano.aviationdictionary;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lanlano.aviationdictionary.database.DictionaryDatabase;
import com.lanlano.aviationdictionary.utils.App;
import com.lanlano.aviationdictionary.utils.AppConstants;
import com.lanlano.aviationdictionary.utils.CommonMethods;
import com.lanlano.aviationdictionary.utils.Dictionary;
import com.lanlano.aviationdictionary.utils.InternetCheck;
import com.lanlano.aviationdictionary.utils.SaveImageTask;
import com.lanlano.aviationdictionary.utils.WeatherXMLParser;
import com.lanlano.aviationdictionary.utils.blur.BlurBehind;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements OnMapReadyCallback so that mapFragment.getMapAsync(this) in onCreate hands the map to
 * onMapReady once it is ready.
 */
public class ActivityAirportsItem extends AppCompatActivity implements OnMapReadyCallback {

    private Toolbar toolbar;
    private ActionBar ab;
    private TextView v_iata, v_icao, v_elevation, v_location_coordinates, v_location,
            v_sunrise, v_sunset, v_ground_frequencies, v_tower_frequencies, v_approach_frequencies, v_atis_frequencies;

    private TextView
            v_runway_one_info, v_runway_one_compass, v_runway_one_dimens, v_runway_one_main,
            v_runway_two_info, v_runway_two_compass, v_runway_two_dimens, v_runway_two_main,
            v_runway_three_info, v_runway_three_compass, v_runway_three_dimens, v_runway_three_main,
            v_runway_four_info, v_runway_four_compass, v_runway_four_dimens, v_runway_four_main;

    private LinearLayout
            ground_frequencies_container, tower_frequencies_container, approach_frequencies_container,
            atis_frequencies_container,
            elevation_container, location_container, sunrise_sunset_container, frequencies_container,
            runway_info_container, runway_one_main_runway_container,
            runway_two_info_container, runway_two_main_runway_container,
            runway_three_info_container, runway_three_main_runway_container,
            runway_four_info_container, runway_four_main_runway_container;

    /**
     * Values copied from the database row by initAirportInfo and read later by setValues, the
     * click listeners and onMapReady. Coordinates stay as strings and are parsed only where a
     * number is needed.
     */
    private String name, iata, icao, elevation, latitude, longitude, city, region, country, sunrise, sunset,
            ground_frequencies, tower_frequencies, approach_frequencies, atis_frequencies;

    /**
     * Parts decoded from the runway1 column by getRunwayInfo. They are assigned only when that
     * column is non-empty, so otherwise they keep their earlier values, null on first load;
     * setValues checks runway_one_info before it reads any of them.
     */
    private String
            runway_one_info, runway_one_dimens,
            runway_one_compass, runway_one_compass_opposite,
            runway_one_number, runway_one_number_opposite,
            runway_one_side, runway_one_side_opposite,
            runway_one_main, runway_one_condition;

    private String
            runway_two_info, runway_two_dimens,
            runway_two_compass, runway_two_compass_opposite,
            runway_two_number, runway_two_number_opposite,
            runway_two_side, runway_two_side_opposite,
            runway_two_main, runway_two_condition;

    private String
            runway_three_info, runway_three_dimens,
            runway_three_compass, runway_three_compass_opposite,
            runway_three_number, runway_three_number_opposite,
            runway_three_side, runway_three_side_opposite,
            runway_three_main, runway_three_condition;

    private String
            runway_four_info, runway_four_dimens,
            runway_four_compass, runway_four_compass_opposite,
            runway_four_number, runway_four_number_opposite,
            runway_four_side, runway_four_side_opposite,
            runway_four_main, runway_four_condition;

    private ImageView open_map, location_flag, refresh_weather;
    private FloatingActionButton addToFavourites;
    private TextView editIt;

    private DisplayImageOptions options;

    private SupportMapFragment mapFragment;

    private DictionaryDatabase db;
    /**
     * Row id from the intent extra, 0 when the extra is absent. The favourite listener and
     * onResume both use it.
     */
    private long id;
    /**
     * Mirror of the row's bookmark column, set only by checkIfFavourited. The favourite button
     * reads it to choose between adding and removing.
     */
    private boolean isFavourited = false;

    /**
     * Static so that the static nested FetchWeather can write to them in onPreExecute. They point
     * at the views of whichever instance of this activity last ran findViews.
     */
    private static TextView v_weather_metar, v_weather_taf;

    /**
     * Path and query on the weather server that R.string.weather_url names. The query ends with
     * "stationString=", so FetchWeather appends the ICAO code directly.
     * hoursBeforeNow=3 with mostRecent=true asks for one latest report from the last three hours.
     */
    private static final String METARObtainingURL = "adds/dataserver_current/httpparam?dataSource=metars&requestType=retrieve&format=xml&hoursBeforeNow=3&mostRecent=true&stationString=";
    /**
     * Same request as the METAR query, except for dataSource=tafs and the extra timeType=issue
     * parameter; FetchWeather also appends the ICAO code directly here.
     */
    private static final String TAFObtainingURL = "adds/dataserver_current/httpparam?dataSource=tafs&requestType=retrieve&format=xml&hoursBeforeNow=3&timeType=issue&mostRecent=true&stationString=";

    /**
     * Application object cast to App, used here only to load the banner ad into adViewContainer.
     */
    private App app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (App)getApplication();

        setContentView(R.layout.activity_airports_item);

        // blur
        BlurBehind.getInstance().setBackground(ActivityAirportsItem.this);

        // Falls back to 0 when the launching intent carries no "id" extra.
        id = getIntent().getLongExtra("id", 0);

        // Must run before the toolbar setup and every later step, since they all use the view
        // fields it fills.
        findViews();

        setSupportActionBar(toolbar);
        // After setSupportActionBar the support action bar is the toolbar. ab is kept because
        // setValues writes the airport name as its subtitle.
        ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_back_thin);
        Drawable overflowDrawable = ContextCompat.getDrawable(this, R.drawable.ic_more_thin);
        toolbar.setOverflowIcon(overflowDrawable);
        Dictionary.customiseToolbarFont(ActivityAirportsItem.this, toolbar);

        FrameLayout adViewContainer = (FrameLayout)findViewById(R.id.adViewContainer);
        app.loadBanner(ActivityAirportsItem.this, adViewContainer);

        // Null placeholders show nothing while loading, for an empty URI or after a failure.
        // resetViewBeforeLoading clears any earlier bitmap, and loaded images fade in over 400 ms.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(null)
                .showImageForEmptyUri(null)
                .showImageOnFail(null)
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(400))
                .build();
        // The shared ImageLoader must be initialised before setValues calls displayImage for the
        // flag.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        db = new DictionaryDatabase(this);
        // This cursor feeds initAirportInfo and is closed right after. checkIfFavourited runs its
        // own query for the same id.
        Cursor cursor = db.fetchAirportCode(id);

        checkIfFavourited(id);
        initAirportInfo(cursor);
        cursor.close();

        // Must follow initAirportInfo, because it only renders the fields that method filled.
        setValues();

        // display view map
        mapFragment.getMapAsync(this);

        setListeners();
    }

    @Override
    protected void onResume() {
        // On first launch onResume also follows onCreate, so the row is read again and
        // initAirportInfo starts getWeather a second time. The bookmark state is not re-read here.
        super.onResume();
        // fetch airports info, closing the helper opened before
        db.close();
        // A fresh helper replaces the one closed above; addToFavourites and removeFromFavourites
        // later use this new db.
        db = new DictionaryDatabase(this);
        Cursor cursor = db.fetchAirportCode(id);
        initAirportInfo(cursor);
        cursor.close();
        setValues();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_airports_item, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Menu item id. It shadows the airport id field only inside this method.
        final int id = item.getItemId();

        // noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Home finishes the activity and still falls through to the superclass call below.
            finish();
        }
        else if  (id == R.id.action_remove_ads) {
            // Opens AppConstants.PRO_URL in whatever app handles ACTION_VIEW for that URI.
            Intent toGooglePlay = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.PRO_URL));
            startActivity(toGooglePlay);
        }

        // Returns the superclass result for every item, including the two handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks up every view this activity uses. Each id must exist in
     * R.layout.activity_airports_item; a missing one leaves its field null. The map comes from the
     * fragment manager rather than findViewById.
     */
    private void findViews(){
        mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        v_iata = (TextView) findViewById(R.id.iata);
        v_icao = (TextView) findViewById(R.id.icao);
        v_elevation = (TextView) findViewById(R.id.elevation);
        v_location_coordinates = (TextView) findViewById(R.id.location_coordinates);
        v_location = (TextView) findViewById(R.id.location);
        v_sunrise = (TextView) findViewById(R.id.sunrise);
        v_sunset = (TextView) findViewById(R.id.sunset);
        v_ground_frequencies = (TextView) findViewById(R.id.ground_frequencies);
        v_tower_frequencies = (TextView) findViewById(R.id.tower_frequencies);
        v_approach_frequencies = (TextView) findViewById(R.id.approach_frequencies);
        v_atis_frequencies = (TextView) findViewById(R.id.atis_frequencies);

        v_runway_one_info = (TextView) findViewById(R.id.runway_one_info);
        v_runway_one_compass = (TextView) findViewById(R.id.runway_one_compass);
        v_runway_one_dimens = (TextView) findViewById(R.id.runway_one_dimens);
        v_runway_one_main = (TextView) findViewById(R.id.runway_one_main_runway);

        v_runway_two_info = (TextView) findViewById(R.id.runway_two_info);
        v_runway_two_compass = (TextView) findViewById(R.id.runway_two_compass);
        v_runway_two_dimens = (TextView) findViewById(R.id.runway_two_dimens);
        v_runway_two_main = (TextView) findViewById(R.id.runway_two_main_runway);

        v_runway_three_info = (TextView) findViewById(R.id.runway_three_info);
        v_runway_three_compass = (TextView) findViewById(R.id.runway_three_compass);
        v_runway_three_dimens = (TextView) findViewById(R.id.runway_three_dimens);
        v_runway_three_main = (TextView) findViewById(R.id.runway_three_main_runway);

        v_runway_four_info = (TextView) findViewById(R.id.runway_four_info);
        v_runway_four_compass = (TextView) findViewById(R.id.runway_four_compass);
        v_runway_four_dimens = (TextView) findViewById(R.id.runway_four_dimens);
        v_runway_four_main = (TextView) findViewById(R.id.runway_four_main_runway);

        v_weather_metar = (TextView) findViewById(R.id.weather_metar);
        v_weather_taf = (TextView) findViewById(R.id.weather_taf);

        addToFavourites = (FloatingActionButton) findViewById(R.id.addToFavourites);

        editIt = (TextView) findViewById(R.id.editIt);

        elevation_container = (LinearLayout) findViewById(R.id.elevation_container);
        location_container = (LinearLayout) findViewById(R.id.location_container);
        sunrise_sunset_container = (LinearLayout) findViewById(R.id.sunrise_sunset_container);
        frequencies_container = (LinearLayout) findViewById(R.id.frequencies_container);
        ground_frequencies_container = (LinearLayout) findViewById(R.id.ground_frequencies_container);
        tower_frequencies_container = (LinearLayout) findViewById(R.id.tower_frequencies_container);
        approach_frequencies_container = (LinearLayout) findViewById(R.id.approach_frequencies_container);
        atis_frequencies_container = (LinearLayout) findViewById(R.id.atis_frequencies_container);

        runway_info_container = (LinearLayout) findViewById(R.id.runway_info_container);
        runway_one_main_runway_container = (LinearLayout) findViewById(R.id.runway_one_main_runway_container);

        runway_two_info_container = (LinearLayout) findViewById(R.id.runway_two_info_container);
        runway_two_main_runway_container = (LinearLayout) findViewById(R.id.runway_two_main_runway_container);

        runway_three_info_container = (LinearLayout) findViewById(R.id.runway_three_info_container);
        runway_three_main_runway_container = (LinearLayout) findViewById(R.id.runway_three_main_runway_container);

        runway_four_info_container = (LinearLayout) findViewById(R.id.runway_four_info_container);
        runway_four_main_runway_container = (LinearLayout) findViewById(R.id.runway_four_main_runway_container);

        open_map = (ImageView) findViewById(R.id.open_map);
        location_flag = (ImageView) findViewById(R.id.location_flag);
        refresh_weather = (ImageView) findViewById(R.id.refresh_weather);
    }

    /**
     * Re-queries the row and reads its bookmark column directly, so it depends on fetchAirportCode
     * returning a cursor already on that row. A value of 1 gives the full star and true. Any other
     * value gives the outline star and false.
     */
    private void checkIfFavourited(long id){
        Cursor cursor = db.fetchAirportCode(id);
        int col_bookmark = cursor.getColumnIndex("bookmark");
        int bookmark = cursor.getInt(col_bookmark);
        cursor.close();

        if (bookmark == 1) {
            addToFavourites.setImageResource(R.drawable.ic_star_full_white);
            isFavourited = true;
        }
        else{
            addToFavourites.setImageResource(R.drawable.ic_star_white);
            isFavourited = false;
        }
    }

    /**
     * Reads the row's columns by name into the fields, computes sunrise and sunset when both
     * coordinates exist, and decodes up to four runway strings. It ends by starting the weather
     * download, which uses icao set here.
     */
    private void initAirportInfo(Cursor cursor){
        int col_name = cursor.getColumnIndex("name");
        int col_iata = cursor.getColumnIndex("iata");
        int col_icao = cursor.getColumnIndex("icao");
        int col_elevation = cursor.getColumnIndex("elevation");
        int col_latitude = cursor.getColumnIndex("latitude");
        int col_longitude = cursor.getColumnIndex("longitude");
        int col_city = cursor.getColumnIndex("city");
        int col_region = cursor.getColumnIndex("region");
        int col_country = cursor.getColumnIndex("country");
        int col_ground_frequencies = cursor.getColumnIndex("ground_freq");
        int col_tower_frequencies = cursor.getColumnIndex("tower_freq");
        int col_approach_frequencies = cursor.getColumnIndex("approach_freq");
        int col_atis_frequencies = cursor.getColumnIndex("atis_freq");

        int col_runway_one_info = cursor.getColumnIndex("runway1");
        int col_runway_two_info = cursor.getColumnIndex("runway2");
        int col_runway_three_info = cursor.getColumnIndex("runway3");
        int col_runway_four_info = cursor.getColumnIndex("runway4");

        name = cursor.getString(col_name);
        iata = cursor.getString(col_iata);
        icao = cursor.getString(col_icao);
        elevation = cursor.getString(col_elevation);
        latitude = cursor.getString(col_latitude);
        longitude = cursor.getString(col_longitude);
        city = cursor.getString(col_city);
        region = cursor.getString(col_region);
        country = cursor.getString(col_country);

        // sunrise and sunset, none without coordinates
        boolean located = latitude != null && !latitude.isEmpty() && longitude != null && !longitude.isEmpty();
        // When either coordinate is missing, both times stay null, and setValues then hides the
        // whole sunrise and sunset section.
        sunrise = located ? getSunrise(latitude, longitude) : null;
        sunset = located ? getSunset(latitude, longitude) : null;

        ground_frequencies = cursor.getString(col_ground_frequencies);
        tower_frequencies = cursor.getString(col_tower_frequencies);
        approach_frequencies = cursor.getString(col_approach_frequencies);
        atis_frequencies = cursor.getString(col_atis_frequencies);


        // Runway 1
        runway_one_info = cursor.getString(col_runway_one_info);

        // A runway string holds at least seven ';' fields: length, width, unit code, heading, side
        // code, main-runway code, grass flag. For "10000;150;0;247;1;0;false" this gives "10000ft
        // x 150ft", ends 25L and 07R, compass 247° and 067°, main runway "25L" and "Paved".
        if (runway_one_info != null && !runway_one_info.isEmpty()) {
            // Each getRunwayInfo call below recomputes every part from data and returns the one
            // its code names, so data is decoded eight times per runway.
            String data[] = split(runway_one_info);
            runway_one_dimens   = getRunwayDimens(data);
            runway_one_compass  = getRunwayInfo(data, "compass_direction");
            runway_one_compass_opposite = getRunwayInfo(data, "compass_direction_opposite");
            runway_one_number = getRunwayInfo(data, "runway_number");
            runway_one_number_opposite = getRunwayInfo(data, "runway_number_opposite");
            runway_one_side = getRunwayInfo(data, "runway_side");
            runway_one_side_opposite = getRunwayInfo(data, "runway_side_opposite");
            runway_one_main = getRunwayInfo(data, "main_runway");
            runway_one_condition = getRunwayInfo(data, "runway_condition");
        }

        // Runway 2
        runway_two_info = cursor.getString(col_runway_two_info);

        if (runway_two_info != null && !runway_two_info.isEmpty()) {
            String data[] = split(runway_two_info);
            runway_two_dimens   = getRunwayDimens(data);
            runway_two_compass  = getRunwayInfo(data, "compass_direction");
            runway_two_compass_opposite = getRunwayInfo(data, "compass_direction_opposite");
            runway_two_number = getRunwayInfo(data, "runway_number");
            runway_two_number_opposite = getRunwayInfo(data, "runway_number_opposite");
            runway_two_side = getRunwayInfo(data, "runway_side");
            runway_two_side_opposite = getRunwayInfo(data, "runway_side_opposite");
            runway_two_main = getRunwayInfo(data, "main_runway");
            runway_two_condition = getRunwayInfo(data, "runway_condition");
        }

        // Runway 3
        runway_three_info = cursor.getString(col_runway_three_info);

        if (runway_three_info != null && !runway_three_info.isEmpty()) {
            String data[] = split(runway_three_info);
            runway_three_dimens   = getRunwayDimens(data);
            runway_three_compass  = getRunwayInfo(data, "compass_direction");
            runway_three_compass_opposite = getRunwayInfo(data, "compass_direction_opposite");
            runway_three_number = getRunwayInfo(data, "runway_number");
            runway_three_number_opposite = getRunwayInfo(data, "runway_number_opposite");
            runway_three_side = getRunwayInfo(data, "runway_side");
            runway_three_side_opposite = getRunwayInfo(data, "runway_side_opposite");
            runway_three_main = getRunwayInfo(data, "main_runway");
            runway_three_condition = getRunwayInfo(data, "runway_condition");
        }

        // Runway 4
        runway_four_info = cursor.getString(col_runway_four_info);

        if (runway_four_info != null && !runway_four_info.isEmpty()) {
            String data[] = split(runway_four_info);
            runway_four_dimens   = getRunwayDimens(data);
            runway_four_compass  = getRunwayInfo(data, "compass_direction");
            runway_four_compass_opposite = getRunwayInfo(data, "compass_direction_opposite");
            runway_four_number = getRunwayInfo(data, "runway_number");
            runway_four_number_opposite = getRunwayInfo(data, "runway_number_opposite");
            runway_four_side = getRunwayInfo(data, "runway_side");
            runway_four_side_opposite = getRunwayInfo(data, "runway_side_opposite");
            runway_four_main = getRunwayInfo(data, "main_runway");
            runway_four_condition = getRunwayInfo(data, "runway_condition");
        }

        // get weather info
        getWeather();
    }

    /**
     * Pushes the fields into the views. Every empty check only ever sets a view to GONE and
     * nothing here sets one back to VISIBLE. A section hidden once therefore stays hidden for the
     * life of the activity, even if a later onResume finds data for it.
     */
    private void setValues(){
        // Shows "-" as the subtitle when the airport has no name.
        ab.setSubtitle(name != null && !name.isEmpty() ? name : "-");

        v_iata.setText(iata);
        v_icao.setText(icao);

        if (elevation != null && !elevation.isEmpty()){
            // Elevation is stored without a unit; "13" is shown as "13 ft".
            v_elevation.setText(elevation + " ft");
        }
        else if (elevation_container.getVisibility() == View.VISIBLE){
            elevation_container.setVisibility(View.GONE);
        }

        // location_container checking
        if ((latitude == null || latitude.isEmpty()) &&
                (longitude == null || longitude.isEmpty()) &&
                (city == null || city.isEmpty()) &&
                (region == null || region.isEmpty()) &&
                (country == null || country.isEmpty())){

            if (location_container.getVisibility() == View.VISIBLE){
                location_container.setVisibility(View.GONE);
            }
        }

        // v_location_coordinates checking
        if ((latitude == null || latitude.isEmpty()) &&
                (longitude == null || longitude.isEmpty())){

            if (v_location_coordinates.getVisibility() == View.VISIBLE){
                v_location_coordinates.setVisibility(View.GONE);
            }
        }
        else{
            // Reached when at least one coordinate is present. Each value is rounded to three
            // decimals and given a hemisphere letter.
            double lat = Double.parseDouble(latitude);
            double lon = Double.parseDouble(longitude);

            String latRose = "";
            String lonRose = "";

            // A negative latitude is shown positive with S. For -33.94612, Math.round(-33946.12)
            // is -33946, giving "33.946°S". Zero gets "N/S" because it lies on the equator.
            if (lat < 0){
                lat = Math.round(lat * 1000.0) / 1000.0;
                latRose = lat * -1.0 + "\u00b0S";
            }
            else if (lat == 0){
                lat = Math.round(lat * 1000.0) / 1000.0;
                latRose = lat + "\u00b0N/S";
            }
            else{
                lat = Math.round(lat * 1000.0) / 1000.0;
                latRose = lat + "\u00b0N";
            }

            // Longitude follows the same rule with W for negative values, E for positive ones and
            // "E/W" for exactly zero. Values print through Double.toString, so 51.5 shows as
            // "51.5" with no padding.
            if (lon < 0){
                lon = Math.round(lon * 1000.0) / 1000.0;
                lonRose = lon * -1.0 + "\u00b0W";
            }
            else if (lon == 0){
                lon = Math.round(lon * 1000.0) / 1000.0;
                lonRose = lon + "\u00b0E/W";
            }
            else {
                lon = Math.round(lon * 1000.0) / 1000.0;
                lonRose = lon + "\u00b0E";
            }

            v_location_coordinates.setText(latRose + ", " + lonRose);
        }

        // v_location checking
        if ((city == null || city.isEmpty()) &&
                (region == null || region.isEmpty()) &&
                (country == null || country.isEmpty())){

            if (v_location.getVisibility() == View.VISIBLE){
                v_location.setVisibility(View.GONE);
            }

            if (location_flag.getVisibility() == View.VISIBLE){
                location_flag.setVisibility(View.GONE);
            }
        }
        else{
            // Joins the non-empty parts in city, region, country order with ", ". City "Paris", an
            // empty region and country "France" give "Paris, France".
            String loc = null;

            if (city != null && !city.isEmpty()){
                loc = city;
            }
            if (region != null && !region.isEmpty()){
                loc = loc == null ? region : loc + ", " + region;
            }
            if (country != null && !country.isEmpty()){
                loc = loc == null ? country : loc + ", " + country;
            }

            v_location.setText(loc);
        }

        // No country, no flag. "United Kingdom" gives "flag_united_kingdom.png".
        String imgName = country == null || country.isEmpty() ? null : "flag_" + country.replaceAll(" ", "_").toLowerCase() + ".png";

        if (imgName == null){
            location_flag.setVisibility(View.GONE);
        }
        else if (CommonMethods.isFlagImageStoredLocally(this, imgName)){
            File dir = new File(getExternalFilesDir("images"), AppConstants.FLAGS_DIR);
            File file = new File(dir.getPath() + File.separator + imgName);
            Uri fileUri = Uri.fromFile(file);
            ImageLoader.getInstance().displayImage(fileUri.toString(), location_flag, options);
        }
        else{
            // Otherwise the flag is fetched from site_url plus "resources/flags/". This happens
            // only when CommonMethods reports read and write permission; without it, no flag image
            // is requested at all.
            String fullURL = getResources().getString(R.string.site_url) + "resources/flags/" + imgName;
            if (CommonMethods.isReadWritePermissionsGranted(this)) {
                ImageLoader.getInstance().displayImage((Uri.parse(fullURL).toString()), location_flag, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        // After a successful download, SaveImageTask stores the bitmap under
                        // FLAGS_DIR with the same name, so the local branch above finds it next
                        // time.
                        if (bitmap != null) {
                            SaveImageTask saveImageTask = new SaveImageTask(ActivityAirportsItem.this, bitmap, AppConstants.FLAGS_DIR, imgName);
                            saveImageTask.execute();
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });

            }
        }

        // sunrise sunset
        if ((sunrise == null || sunrise.isEmpty()) && (sunset == null || sunset.isEmpty())){
            if (sunrise_sunset_container.getVisibility() == View.VISIBLE){
                sunrise_sunset_container.setVisibility(View.GONE);
            }
        }

        if (sunrise != null && !sunrise.isEmpty()){
            v_sunrise.setText(sunrise);
        }
        else if (v_sunrise.getVisibility() == View.VISIBLE){
            v_sunrise.setVisibility(View.GONE);
        }

        if (sunset != null && !sunset.isEmpty()){
            v_sunset.setText(sunset);
        }
        else if (v_sunset.getVisibility() == View.VISIBLE){
            v_sunset.setVisibility(View.GONE);
        }


        // frequencies checking
        if ((ground_frequencies == null || ground_frequencies.isEmpty()) &&
                (tower_frequencies == null || tower_frequencies.isEmpty()) &&
                (approach_frequencies == null || approach_frequencies.isEmpty()) &&
                (atis_frequencies == null || atis_frequencies.isEmpty())){

            if (frequencies_container.getVisibility() == View.VISIBLE){
                frequencies_container.setVisibility(View.GONE);
            }
        }

        if (ground_frequencies != null && !ground_frequencies.isEmpty()){
            v_ground_frequencies.setText(ground_frequencies);
        }
        else if (ground_frequencies_container.getVisibility() == View.VISIBLE){
            ground_frequencies_container.setVisibility(View.GONE);
        }

        if (tower_frequencies != null && !tower_frequencies.isEmpty()){
            v_tower_frequencies.setText(tower_frequencies);
        }
        else if (tower_frequencies_container.getVisibility() == View.VISIBLE){
            tower_frequencies_container.setVisibility(View.GONE);
        }

        if (approach_frequencies != null && !approach_frequencies.isEmpty()){
            v_approach_frequencies.setText(approach_frequencies);
        }
        else if (approach_frequencies_container.getVisibility() == View.VISIBLE){
            approach_frequencies_container.setVisibility(View.GONE);
        }


        if (atis_frequencies != null && !atis_frequencies.isEmpty()){
            v_atis_frequencies.setText(atis_frequencies);
        }
        else if (atis_frequencies_container.getVisibility() == View.VISIBLE){
            atis_frequencies_container.setVisibility(View.GONE);
        }

        // runway info
        if (runway_one_info != null && !runway_one_info.isEmpty()){
            v_runway_one_info.setText(runway_one_number + runway_one_side + " / " + runway_one_number_opposite + runway_one_side_opposite + " " + "(" + runway_one_condition + ")");
            v_runway_one_compass.setText(runway_one_compass +  " / " + runway_one_compass_opposite);
            v_runway_one_dimens.setText(runway_one_dimens);

            // runway_one_main is empty when the main-runway code is neither 0 nor 1, and then the
            // "commonly used runway" line is hidden.
            if (runway_one_main.isEmpty()){
                runway_one_main_runway_container.setVisibility(View.GONE);
            }
            else{
                v_runway_one_main.setText("Runway " + runway_one_main + " is a commonly used runway.");
            }
        }
        else if (runway_info_container.getVisibility() == View.VISIBLE){
            runway_info_container.setVisibility(View.GONE);
        }

        if (runway_two_info != null && !runway_two_info.isEmpty()){
            v_runway_two_info.setText(runway_two_number + runway_two_side + " / " + runway_two_number_opposite + runway_two_side_opposite + " " + "(" + runway_two_condition + ")");
            v_runway_two_compass.setText(runway_two_compass +  " / " + runway_two_compass_opposite);
            v_runway_two_dimens.setText(runway_two_dimens);


            if (runway_two_main.isEmpty()){
                runway_two_main_runway_container.setVisibility(View.GONE);
            }
            else{
                v_runway_two_main.setText("Runway " + runway_two_main + " is a commonly used runway.");
            }
        }
        else if (runway_two_info_container.getVisibility() == View.VISIBLE){
            runway_two_info_container.setVisibility(View.GONE);
        }

        if (runway_three_info != null && !runway_three_info.isEmpty()){
            v_runway_three_info.setText(runway_three_number + runway_three_side + " / " + runway_three_number_opposite + runway_three_side_opposite + " " + "(" + runway_three_condition + ")");
            v_runway_three_compass.setText(runway_three_compass +  " / " + runway_three_compass_opposite);
            v_runway_three_dimens.setText(runway_three_dimens);

            if (runway_three_main.isEmpty()){
                runway_three_main_runway_container.setVisibility(View.GONE);
            }
            else{
                v_runway_three_main.setText("Runway " + runway_three_main + " is a commonly used runway.");
            }
        }
        else if (runway_three_info_container.getVisibility() == View.VISIBLE){
            runway_three_info_container.setVisibility(View.GONE);
        }

        if (runway_four_info != null && !runway_four_info.isEmpty()){
            v_runway_four_info.setText(runway_four_number + runway_four_side + " / " + runway_four_number_opposite + runway_four_side_opposite + " " + "(" + runway_four_condition + ")");
            v_runway_four_compass.setText(runway_four_compass +  " / " + runway_four_compass_opposite);
            v_runway_four_dimens.setText(runway_four_dimens);

            if (runway_four_main.isEmpty()){
                runway_four_main_runway_container.setVisibility(View.GONE);
            }
            else{
                v_runway_four_main.setText("Runway " + runway_four_main + " is a commonly used runway.");
            }
        }
        else if (runway_four_info_container.getVisibility() == View.VISIBLE){
            runway_four_info_container.setVisibility(View.GONE);
        }

    }

    /**
     * The listeners read fields at click time, not at registration. They therefore see values
     * refreshed by onResume and the current isFavourited.
     */
    private void setListeners(){
        open_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the coordinate strings as they are; openGoogleMaps asks for confirmation
                // before building the geo URI.
                openGoogleMaps(latitude, longitude);
            }
        });

        refresh_weather.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refresh icon runs the same connection check and two downloads as the initial
                // load.
                getWeather();
            }
        });

        addToFavourites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles on isFavourited, which checkIfFavourited updates after each database
                // change, so repeated taps alternate between add and remove.
                if (!isFavourited){
                    addToFavourites(id);
                }
                else{
                    removeFromFavourites(id);
                }
            }
        });

        editIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing is not offered here; a tap always shows the go-pro dialog with this
                // message.
                String message  = "You need to be a Pro user to edit and change airport information. Become a pro user today and enjoy this feature.";
                Dictionary.showGoProDialog(v.getContext(), message);
            }
        });
    }

    // called to open location in google maps
    private void openGoogleMaps(final String lat, final String lon){
        // Asks first, then opens a geo URI such as "geo:51.47,-0.4543" in the Google Maps app
        // only. When that app is not installed, resolveActivity returns null and nothing happens.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Open airport location in Google Maps?")
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri gmmIntentUri = Uri.parse("geo:" + lat + "," + lon);
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        mapIntent.setPackage("com.google.android.apps.maps");
                        if (mapIntent.resolveActivity(getPackageManager()) != null) {
                            startActivity(mapIntent);
                        }
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    // called to add an airport to favourites
    private void addToFavourites(long id){
        // Re-reads the stored bookmark after the write, so the star icon and isFavourited reflect
        // the database and not an assumed outcome.
        db.addAirportCodeToBookmarks(id);
        checkIfFavourited(id);
        Toast.makeText(this, "Added To Favourites", Toast.LENGTH_SHORT).show();
    }

    private void removeFromFavourites(long id){
        // Same order as adding: write, re-read the bookmark, then show the toast.
        db.deleteAirportCodeFromBookmarks(id);
        checkIfFavourited(id);
        Toast.makeText(this, "Removed From Favourites", Toast.LENGTH_SHORT).show();
    }

    // method that splits a runway into separate string objects
    // and outputs an array
    private String[] split(String input){
        // String.split drops trailing empty strings, so an empty final field counts as missing.
        // getRunwayInfo reads up to data[6].
        return input.split(";");
    }

    // called to calculate sunrise
    private String getSunrise(String latitude, String longitude){
        // Uses two calculators for the same point: one in GMT for the "Z" time and one in the
        // device's default zone for the "L" time. Calendar.getInstance() supplies today's date,
        // and "L" is the phone's zone, not necessarily the airport's.
        Location location = new Location(latitude, longitude);
        SunriseSunsetCalculator calculatorGMT = new SunriseSunsetCalculator(location, "GMT");
        SunriseSunsetCalculator calculatorLocal = new SunriseSunsetCalculator(location, TimeZone.getDefault());

        String gmt = calculatorGMT.getOfficialSunriseForDate(Calendar.getInstance());
        String local = calculatorLocal.getOfficialSunriseForDate(Calendar.getInstance());

        return gmt + "Z, " + local + "L";
    }

    // called to calculate sunset
    private String getSunset(String latitude, String longitude){
        // Same pair of calculators as getSunrise, but for the official sunset, giving "<UTC>Z,
        // <device-local>L".
        Location location = new Location(latitude, longitude);
        SunriseSunsetCalculator calculatorGMT = new SunriseSunsetCalculator(location, "GMT");
        SunriseSunsetCalculator calculatorLocal = new SunriseSunsetCalculator(location, TimeZone.getDefault());

        String gmt = calculatorGMT.getOfficialSunsetForDate(Calendar.getInstance());
        String local = calculatorLocal.getOfficialSunsetForDate(Calendar.getInstance());

        return gmt + "Z, " + local + "L";
    }

    // builds "length x width" with the unit given by the third field (0 = feet, otherwise metres)
    private String getRunwayDimens(String data[]){
        // Length and width always share one unit: a code of 0 means feet, and any other integer
        // means metres. A non-integer third field throws NumberFormatException.
        String length_unit = Integer.parseInt(data[2]) == 0 ? "ft" : "m";
        String width_unit = Integer.parseInt(data[2]) == 0 ? "ft" : "m";

        String length = data[0] + length_unit;
        String width = data[1] + width_unit;

        return length + " x " + width;
    }

    // is used to get separate parts of the runway info based on given code
    private String getRunwayInfo(String data[], String code){
        // data[3] is the heading of this end. The opposite end adds 180 and wraps only above 360,
        // so 247 gives 67 but 180 gives 360, whose number rounds to 36.
        double degree = Double.parseDouble(data[3]);
        double degree_opposite = degree + 180;

        if (degree_opposite > 360){
            degree_opposite = degree_opposite - 360;
        }

        // Math.round(h / 10) * 10 / 10 equals Math.round(h / 10). 247° gives 25, 355° gives 36 and
        // 4° gives 0, shown as 36 below.
        double degree_round = (double)Math.round(degree/10) * 10 / 10;
        double degree_opposite_round = (double)Math.round(degree_opposite/10) * 10 / 10;

        // Both ends map 0 to 36. For 183°, the opposite is 3°, which rounds to 0 and is shown as
        // 36.
        if (degree_round == 0){
            degree_round = 36.0;
        }
        if (degree_opposite_round == 0){
            degree_opposite_round = 36.0;
        }

        // Headings are truncated, not rounded, and padded to three digits: 67.0 becomes "067°" and
        // 4.5 becomes "004°".
        String compass_direction = getFormattedCompassDirection(degree);
        String compass_direction_opposite = getFormattedCompassDirection(degree_opposite);

        // Runway numbers are padded to two digits, so 7 becomes "07" and 25 stays "25".
        final String runway_number = (int)degree_round < 10 ? "0" + String.valueOf((int)degree_round) : String.valueOf((int)degree_round);
        final String runway_number_opposite = (int)degree_opposite_round < 10 ? "0" + String.valueOf((int)degree_opposite_round) : String.valueOf((int)degree_opposite_round);

        // Both ends use the same side code from data[4]; getRunwaySide swaps L and R for the
        // opposite end.
        String side = getRunwaySide(Integer.parseInt(data[4]), false);
        String side_opposite = getRunwaySide(Integer.parseInt(data[4]), true);

        // data[5] picks the main end: 0 for this end, 1 for the opposite end, and any other value
        // for none.
        String main_runway_info = getMainRunway(Integer.parseInt(data[5]), runway_number, runway_number_opposite, side, side_opposite);
        // Boolean.parseBoolean is true only for "true" in any letter case; every other value,
        // including "1", counts as paved.
        String runway_condition = Boolean.parseBoolean(data[6]) ? "Grass" : "Paved";


        // Every part is computed above, but only the one matching code is returned. An unknown
        // code returns "".
        if (code.equals("compass_direction")) return compass_direction;
        else if (code.equals("compass_direction_opposite")) return compass_direction_opposite;
        else if (code.equals("runway_number")) return runway_number;
        else if (code.equals("runway_number_opposite")) return runway_number_opposite;
        else if (code.equals("runway_side")) return side;
        else if (code.equals("runway_side_opposite")) return side_opposite;
        else if (code.equals("main_runway")) return main_runway_info;
        else if (code.equals("runway_condition")) return runway_condition;
        else return "";
    }

    // is used to get main runway info
    private String getMainRunway(int main_runway_code, String num1, String num2, String side1, String side2){
        // Joins number and side of the chosen end. For example, code 1 with "07" and "R" gives
        // "07R".
        if (main_runway_code == 0) return num1 + side1;
        else if (main_runway_code == 1) return num2 + side2;
        else return "";
    }

    // is used to get formatted and modified degree to direction
    private String getFormattedCompassDirection(double degree){

        // Casts to int before formatting, so any fractional part of the heading is dropped.
        String compass_direction = "";

        if (degree < 100 && degree >= 10)
            compass_direction = "0" + String.valueOf((int)degree) + "\u00b0";
        else if (degree < 10)
            compass_direction = "00" + String.valueOf((int)degree) + "\u00b0";
        else
            compass_direction = String.valueOf((int)degree) + "\u00b0";

        return compass_direction;
    }

    // methods is used to get runway side data
    private String getRunwaySide(int rw_side, boolean isOpposite){
        // Code 1 means L and code 2 means R; any other code means a single runway with no side
        // letter, which stays empty at both ends.
        String side = "";

        if (rw_side == 1) side = "L";
        else if (rw_side == 2) side = "R";

        // The left runway of a parallel pair is the right one when seen from the other end, so the
        // letters swap for the opposite number.
        if (isOpposite){
            if (side.equals("R")) side = "L";
            else if (side.equals("L")) side = "R";
        }

        return side;
    }

    // start weather download
/***************************************************************************************************/
    // checks for internet connection, then downloads METAR and TAF
    private void getWeather(){

        // InternetCheck reports back through the callback. Offline, showWeather(null, null)
        // changes nothing, so the weather views keep their previous text.
        new InternetCheck(ActivityAirportsItem.this, new InternetCheck.InternetCheckResponse() {
            @Override
            public void OnInternetCheckComplete(boolean isOnline) {
                if (isOnline) {
                    // The URL is weather_url, then the METAR path, then the ICAO code. The METAR
                    // text is shown raw, while the TAF text below first goes through formatted.
                    FetchWeather metarTask = new FetchWeather("METAR", getString(R.string.weather_url) + METARObtainingURL, icao, new FetchWeather.Weather() {
                        @Override
                        public void OnWeatherReceived(String weatherType, String rawText) {
                            showWeather(weatherType, rawText);
                        }
                    });

                    FetchWeather tafTask = new FetchWeather("TAF", getString(R.string.weather_url) + TAFObtainingURL, icao, new FetchWeather.Weather() {
                        @Override
                        public void OnWeatherReceived(String weatherType, String rawText) {
                            showWeather(weatherType, formatted(rawText));
                        }
                    });

                    // Both tasks use AsyncTask.execute, which on the default serial executor runs
                    // the METAR download before the TAF one.
                    metarTask.execute();
                    tafTask.execute();
                } else {
                    showWeather(null, null);
                }
            }
        }).execute();
    }

    /**
     * Drops the "TAF " prefix and puts each change group (BECMG, FM, PROB, TEMPO, RMK, TX) on a
     * new line. The last two replacements rejoin "PROB30 TEMPO" and "PROB40 TEMPO", which the PROB
     * and TEMPO steps had split. Null or empty input returns null, which showWeather turns into
     * "No TAF available".
     */
    private String formatted(String raw_text){

        if (raw_text != null && !raw_text.isEmpty()) {
            String formatted_raw_taf = raw_text
                    .replaceAll("TAF ", "")
                    .replaceAll("BECMG", System.getProperty("line.separator") + "BECMG")
                    .replaceAll("FM", System.getProperty("line.separator") + "FM")
                    .replaceAll("PROB", System.getProperty("line.separator") + "PROB")
                    .replaceAll("TEMPO", System.getProperty("line.separator") + "TEMPO")
                    .replaceAll("RMK", System.getProperty("line.separator") + "RMK")
                    .replaceAll("TX", System.getProperty("line.separator") + "TX")
                    .replaceAll("PROB30 " + System.getProperty("line.separator") + "TEMPO", "PROB30 TEMPO")
                    .replaceAll("PROB40 " + System.getProperty("line.separator") + "TEMPO", "PROB40 TEMPO");

            return formatted_raw_taf;
        }
        else{
            return null;
        }
    }

    private void showWeather(String weatherType, String rawText){
        // A null type, as sent when offline, is ignored. A null text shows the "No ... available"
        // message for that report type.
        if (weatherType != null) {
            if (weatherType.equals("METAR")) v_weather_metar.setText(rawText != null ? rawText : "No METAR available");
            if (weatherType.equals("TAF")) v_weather_taf.setText(rawText != null ? rawText : "No TAF available");
        }
    }

/***************************************************************************************************/

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Relies on initAirportInfo having run. An airport without coordinates gets no marker.
        if (latitude == null || latitude.isEmpty() || longitude == null || longitude.isEmpty()) return;
        // Only reached with both coordinates present. The camera jumps straight to zoom level 12,
        // and the marker's title is the ICAO code, with its info window opened at once.
        LatLng location = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 12));
        Marker marker = googleMap.addMarker(new MarkerOptions().title(icao).position(location));
        marker.showInfoWindow();
    }

    /**
     * Downloads one report in the background and hands its "raw_text" value to the Weather
     * callback in onPostExecute, on the main thread. It takes no execute arguments; everything
     * comes from the constructor.
     */
    public static class FetchWeather extends AsyncTask<String, String, HashMap<String, String>> {

        /**
         * weatherType is "METAR" or "TAF". It picks the target view, is passed to
         * WeatherXMLParser, and is echoed back to the callback.
         */
        final String weatherType;
        /**
         * Ends with "stationString=", so appending the ICAO code in designator completes the
         * query.
         */
        final String baseUrl;
        final String designator;

        Weather weather = null;

        FetchWeather(String weatherType, String baseUrl, String designator, Weather weather){
            this.weatherType = weatherType;
            this.baseUrl = baseUrl;
            this.designator = designator;
            this.weather = weather;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the main thread before the download, so the view shows "Loading..." until
            // onPostExecute replaces it.
            if (weatherType.equals("METAR")) v_weather_metar.setText("Loading...");
            if (weatherType.equals("TAF")) v_weather_taf.setText("Loading...");
        }

        @Override
        protected HashMap<String, String> doInBackground(String... strings) {
            try {
                // Allows 15 seconds to connect and 10 seconds per read. A bad URL, network error
                // or XML parse error is printed and ends in a null result.
                URL url = new URL(baseUrl + designator);
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                // Starts the query
                conn.connect();
                InputStream stream = conn.getInputStream();
                // Parse XML Response
                WeatherXMLParser parser = new WeatherXMLParser(stream, weatherType);
                // Only the "raw_text" entry of the parsed map is used by onPostExecute.
                return parser.parse();
            }
            catch (MalformedURLException e) {
                e.printStackTrace();
            }
            catch (IOException e){
                e.printStackTrace();
            }
            catch (XmlPullParserException e){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            super.onPostExecute(result);

            // A null result and a map without "raw_text" both reach the callback with null text,
            // which shows the "No ... available" message.
            if (result != null){
                Log.e(this.getClass().getSimpleName(), result.get("raw_text") == null ? "No TAF" : result.get("raw_text"));
                weather.OnWeatherReceived(weatherType, result.get("raw_text"));
            }
            else{
                Log.e(this.getClass().getSimpleName(), "Nothing returned");
                weather.OnWeatherReceived(weatherType, null);
            }

        }

        /**
         * Callback run on the main thread from onPostExecute. rawText is null when nothing was
         * received.
         */
        public interface Weather {
            void OnWeatherReceived(String weatherType, String rawText);
        }
    }
}
