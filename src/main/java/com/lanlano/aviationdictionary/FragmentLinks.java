/*
 * Shows the Links screen: a fixed set of tappable rows, each of which opens one external site
 * inside the app's own viewer. onCreateView looks up every row by id and registers the fragment
 * itself as the single click listener for all of them. onClick then maps the clicked view's id to
 * a hard-coded address and hands it to openSite. openSite starts FragmentLinks_ViewSite with that
 * address under the "url" extra. Adding a link takes three matching steps: a row in the layout, a
 * listener registration here, and a case in onClick.
 */
package com.lanlano.aviationdictionary;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

public class FragmentLinks extends Fragment implements View.OnClickListener {

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means the container's layout parameters are not applied to
		// the root view.
		View view  = View.inflate(getActivity(), R.layout.fragment_links, null);

                // The host must be MainActivity, because the cast fails for any other activity; a
                // missing action bar is simply skipped.
                ActionBar actionBar = ((MainActivity)getActivity()).getSupportActionBar();
                if (actionBar != null) {
                        actionBar.setTitle("Links");
                }

                // Every id looked up here must exist in fragment_links. findViewById returns null
                // for a missing id, and the setOnClickListener calls below would then throw a
                // NullPointerException.
                LinearLayout layout_icao = view.findViewById(R.id.icao);
		LinearLayout layout_iata = view.findViewById(R.id.iata);
                LinearLayout layout_easa = view.findViewById(R.id.easa);

                LinearLayout layout_jaa = view.findViewById(R.id.jaa);
		LinearLayout layout_faa = view.findViewById(R.id.faa);
		LinearLayout layout_ntsb = view.findViewById(R.id.ntsb);

                LinearLayout layout_news_week = view.findViewById(R.id.news_news_week);
                LinearLayout layout_news_aviation_news_today = view.findViewById(R.id.news_aviation_news_today);
		LinearLayout layout_news_ain = view.findViewById(R.id.news_ain_online);

                LinearLayout layout_aviation_weather_center = view.findViewById(R.id.aviation_weather_center);
        	LinearLayout layout_aviation_weather_wunderground = view.findViewById(R.id.aviation_weather_wunderground);
                LinearLayout layout_aviation_weather_satellite = view.findViewById(R.id.aviation_weather_satellite);
                LinearLayout layout_aviation_weather_metar_taf_decoding = view.findViewById(R.id.aviation_weather_metar_taf_decoding);

		LinearLayout layout_pprune = view.findViewById(R.id.pprune);

		LinearLayout layout_airliners = view.findViewById(R.id.airlinersnet);

		LinearLayout layout_theairlinepilots = view.findViewById(R.id.theairlinepilots);

		LinearLayout layout_flightinfo = view.findViewById(R.id.flightinfo);

		// Because the fragment itself is the listener, every row click lands in onClick, which
		// tells the rows apart only by view id.
		layout_icao.setOnClickListener(this);
		layout_iata.setOnClickListener(this);
                layout_easa.setOnClickListener(this);
                layout_jaa.setOnClickListener(this);
		layout_faa.setOnClickListener(this);
		layout_ntsb.setOnClickListener(this);
                layout_news_week.setOnClickListener(this);
                layout_news_aviation_news_today.setOnClickListener(this);
		layout_news_ain.setOnClickListener(this);
                layout_aviation_weather_center.setOnClickListener(this);
      		layout_aviation_weather_wunderground.setOnClickListener(this);
                layout_aviation_weather_satellite.setOnClickListener(this);
                layout_aviation_weather_metar_taf_decoding.setOnClickListener(this);
		layout_pprune.setOnClickListener(this);
		layout_airliners.setOnClickListener(this);
		layout_theairlinepilots.setOnClickListener(this);
		layout_flightinfo.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View view) {
		// Using R.id values as case labels relies on the ids being compile-time constants, which
		// holds in an application module. An id with no case reaches default and opens nothing.
		switch (view.getId()) {
			case R.id.icao:
				openSite("http://www.icao.int");
				break;
			case R.id.iata:
				openSite("http://www.iata.org");
				break;
                        case R.id.easa:
                		openSite("https://www.easa.europa.eu");
                                break;
                        case R.id.jaa:
                                openSite("https://jaato.com");
                                break;
                        case R.id.faa:
                                openSite("http://www.faa.gov");
                                break;
                        case R.id.ntsb:
                		openSite("http://www.ntsb.gov");
                                break;
                        case R.id.news_news_week:
                		openSite("http://aviationweek.com");
                                break;
			case R.id.news_aviation_news_today:
				openSite("http://www.aviationnews.net");
				break;
	               case R.id.news_ain_online:
        			openSite("http://www.ainonline.com");
                                break;
                       case R.id.aviation_weather_center:
                		openSite("http://aviationweather.gov");
                                break;
                       case R.id.aviation_weather_wunderground:
                                openSite("https://www.wunderground.com/Aviation/");
                                break;
                       case R.id.aviation_weather_satellite:
                		openSite("https://www.aviationweather.gov/obs/sat/intl");
                                break;
                       case R.id.aviation_weather_metar_taf_decoding:
                        	openSite("https://www.ivao.aero/training/tutorials/metar/metar.htm");
                                break;
			case R.id.pprune:
				openSite("http://www.pprune.org");
				break;

			// Each case passes exactly one fixed address; to change where a row leads, edit only
			// the string in its case.
			case R.id.airlinersnet:
				openSite("http://www.airliners.net/aviation-forums");
				break;

			case R.id.theairlinepilots:
				openSite("http://www.theairlinepilots.com");
				break;

			case R.id.flightinfo:
				openSite("http://forums.flightinfo.com/");
				break;
			default:
				break;
		}
	}
	
	/**
	 * The address goes under the "url" key, which is the key FragmentLinks_ViewSite reads back
	 * from its intent. Nothing here checks or alters the address.
	 */
	private void openSite(String site){
		Intent intent = new Intent(getActivity(), FragmentLinks_ViewSite.class);
		intent.putExtra("url", site);
		startActivity(intent);
	}

}
