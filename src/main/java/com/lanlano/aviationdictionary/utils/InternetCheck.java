package com.lanlano.aviationdictionary.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

/**
 * Asks the ConnectivityManager, off the main thread, whether an active network is available and
 * connected, and reports the answer on the main thread. The execute() arguments are ignored.
 */
public class InternetCheck extends AsyncTask<String, Void, Boolean> {

    private final Context context;
    private final InternetCheckResponse response;

    public InternetCheck(Context context, InternetCheckResponse response) {
        this.context = context.getApplicationContext();
        this.response = response;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected();
    }

    @Override
    protected void onPostExecute(Boolean isOnline) {
        response.OnInternetCheckComplete(isOnline);
    }

    public interface InternetCheckResponse {
        void OnInternetCheckComplete(boolean isOnline);
    }
}
