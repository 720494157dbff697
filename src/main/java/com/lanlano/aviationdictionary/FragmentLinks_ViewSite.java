/*
 * Displays one web page in a WebView, using the address from the launching intent's "url" extra.
 * The toolbar tracks the page title and address, and the screen also shows a progress bar and an
 * ad banner. onCreate first checks for a connection: with one, it loads the page or restores a
 * saved WebView state; without one, it shows a dialog whose only button closes the screen. Closing
 * goes through the overridden finish, which keeps a close counter in shared preferences and shows
 * an interstitial ad from App once the counter reaches a threshold.
 */
package com.lanlano.aviationdictionary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lanlano.aviationdictionary.utils.App;
import com.lanlano.aviationdictionary.utils.AppConstants;

public class FragmentLinks_ViewSite extends AppCompatActivity {

	private Toolbar toolbar;
	private String url = "";
	private ProgressBar progressBar;
	private App app;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (App)getApplication();

		setContentView(R.layout.fragment_links_view_site);
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		url = getIntent().getStringExtra("url");

		final ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowHomeEnabled(true);  
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setHomeAsUpIndicator(R.drawable.ic_close);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		editor = prefs.edit();

		WebView webView = findViewById(R.id.webView);
		progressBar = findViewById(R.id.progressBar);
		FrameLayout adViewContainer = findViewById(R.id.adViewContainer);

		//Banner
		app.loadBanner(this, adViewContainer);

		//Settings for auto scale
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		// A scale of 1, together with overview mode and wide viewport, makes the page start zoomed
		// out to fit its full width.
		webView.setInitialScale(1);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) 
			{   
				// The bar reappears only when a new load starts while it is hidden. For example,
				// progress 40 after a finished page shows the bar and puts the URL in the title.
				// Progress 100 then swaps in the page title, moves the URL to the subtitle and
				// hides the bar.
				if (progress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
					progressBar.setVisibility(ProgressBar.VISIBLE);
					toolbar.setTitle(view.getUrl());
				}   

				progressBar.setProgress(progress);
				if (progress == 100) {
					toolbar.setTitle(view.getTitle());
					toolbar.setSubtitle(view.getUrl());
					progressBar.setVisibility(ProgressBar.GONE);
				}
			}
		});


		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String pageUrl) {
				// Loading the link in this same WebView and returning true keeps followed links
				// inside this screen instead of handing them to another app.
				view.loadUrl(pageUrl);
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				toolbar.setTitle(view.getTitle());
				toolbar.setSubtitle(view.getUrl());
			}
		});

		//Checking Network
		if(checkInternetConnection(this)) {
			//Load webpage
			if (savedInstanceState == null) {
				webView.loadUrl(url);
			} else {
				// A non-null bundle means the activity is being re-created, so the history saved
				// in onSaveInstanceState is restored instead of reloading the first address.
				webView.restoreState(savedInstanceState);
			}
		}else{
			//No network connection
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					"Please check your network connection.")
					.setCancelable(false)
					.setPositiveButton(
							"OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int id) {								
									finish();
								}
							});

			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back by restoreState in onCreate.
		((WebView) findViewById(R.id.webView)).saveState(outState);
	}

	@Override
	public void finish() {

		int nextCount = prefs.getInt(AppConstants.PREFS_NEXT_AD_COUNT, 0);

		if(app.mInterstitialAd != null) {
			// Show an interstitial every fifth close
			if (nextCount >= AppConstants.PREFS_SHOW_INTERSTITIAL_AD_THESHOLD) {
				app.setFullScreenAdDismissedListener(new App.OnFullScreenAdDismissedListener() {
					@Override
					public void OnFullScreenAdDismissed() {
						FragmentLinks_ViewSite.this.finish();
					}
				});
				app.mInterstitialAd.show(this);
				editor.putInt(AppConstants.PREFS_NEXT_AD_COUNT, 0);
			}else{
				// Below the threshold the counter only grows. For example, a count one below the
				// threshold becomes equal to it, so the next close shows the ad and writes 0 back.
				nextCount++;
				editor.putInt(AppConstants.PREFS_NEXT_AD_COUNT, nextCount);
			}
			// When no interstitial is loaded, nothing is written and the counter keeps its old
			// value.
			editor.commit();
		}else{
			Log.e("TAG", "The interstitial wasn't loaded yet.");
		}

		Log.e("Close Count", String.valueOf(nextCount));
		super.finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0,0,0,"Open in Browser");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();  
		}

		// Item id 0 is the "Open in Browser" entry added in onCreateOptionsMenu. It opens the
		// starting address, not any page reached since, and then closes this screen.
		if(item.getItemId() == 0){
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			finish();
		}

		return super.onOptionsItemSelected(item);
	}   

	/**
	 * Returns true only when an active network exists and reports itself both available and
	 * connected. It says nothing about whether the requested site itself can be reached.
	 */
	private boolean checkInternetConnection(Context context) {

		// get Connectivity Manager object to check connection
		ConnectivityManager conMgr =  (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Check for network connections
		if ( conMgr.getActiveNetworkInfo() != null
				&& conMgr.getActiveNetworkInfo().isAvailable()
				&& conMgr.getActiveNetworkInfo().isConnected() ) {
			//Internet Connection is Available
			return true;
		} else {
			//Internet Connection is Not Available
			return false;
		}
	}

}
