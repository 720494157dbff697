/*
 * Wraps a Retrofit client for the dictionary server. Each public method can show a blocking
 * progress dialog, then enqueues one request. On the main thread it turns the raw body into JSON
 * for a listener or, for the version check, into a dialog, toasts, a stored timestamp and a
 * broadcast. The constructors build the HTTP client and service and decide whether the progress
 * helper exists. The contribution methods need the listener-taking constructor, since they call
 * apiJsonResponse without a null check. An accepted update is handed to a background service.
 */
package com.lanlano.aviationdictionary.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.lanlano.aviationdictionary.R;
import com.lanlano.aviationdictionary.database.DictionaryDatabase;
import com.lanlano.aviationdictionary.database.updating_utils.NotificationMessageReceiver;
import com.lanlano.aviationdictionary.database.updating_utils.UpdateDatabaseService;
import com.lanlano.aviationdictionary.utils.AppConstants;
import com.lanlano.aviationdictionary.utils.Dictionary;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Api {
    /**
     * Sent as the Token header on every request made through this class.
     */
    public static final String TOKEN = "YOUR_API_TOKEN";

    /**
     * Seconds applied to the connect, read and write timeouts alike, so each phase of a request
     * may take up to 20 seconds before onFailure runs.
     */
    private int TIMEOUT = 20;

    private final ApiService apiService;

    private final Context context;
    private Retrofit retrofit = null;
    private OkHttpClient.Builder client;
    /**
     * Holds only the most recently enqueued request; the callbacks use the call passed to them,
     * not this field.
     */
    private Call<ResponseBody> call;
    /**
     * When false, progressDialogManager stays null, which is why every dialog call below is
     * guarded by this flag.
     */
    private final boolean showProgressOnCall;

    private ProgressDialogManager progressDialogManager;
    /**
     * Receives contribution results; only the three-argument constructor sets it.
     */
    private ApiJsonResponse apiJsonResponse;
    private ApiJsonArrayResponse apiJsonArrayResponse;

    /**
     * Owns one ProgressDialog per request: create must run before msg or dismiss, since pd is null
     * until then.
     */
    private class ProgressDialogManager {
        ProgressDialog pd;
        final Context context;

        ProgressDialogManager(Context c) {
            this.context = c;
        }

        void create() {
            pd = new ProgressDialog(context);
            pd.setMessage("Contacting server...");
            // Not cancelable, so the user cannot back out while the request is in flight; the
            // callbacks dismiss it instead.
            pd.setCancelable(false);

            pd.show();
        }

        void msg(String msg) {
            pd.setMessage(msg);
        }

        void dismiss() {
            pd.dismiss();
        }
    }

    /**
     * Builds the client and service with no listener, which suits checkForDictionaryUpdate. The
     * context must resolve R.string.api_url and, for the update dialog, be an activity.
     */
    public Api(Context context, boolean showProgressOnCall) {

        this.showProgressOnCall = showProgressOnCall;
        this.context = context;

        // Initialize Client
        if (retrofit == null) {
            client = new OkHttpClient.Builder();
            client.connectTimeout(TIMEOUT, TimeUnit.SECONDS);
            client.readTimeout(TIMEOUT, TimeUnit.SECONDS);
            client.writeTimeout(TIMEOUT, TimeUnit.SECONDS);

            retrofit = new Retrofit.Builder()
                    .baseUrl(context.getString(R.string.api_url))
                    .client(client.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    // The callbacks show dialogs and toasts. Retrofit runs them on the main thread
                    // only where it recognises Android by its VM name, which an Android host such
                    // as Robolectric does not give; name the main thread here.
                    .callbackExecutor(ContextCompat.getMainExecutor(context))
                    .build();
        }

        // Set the service class
        this.apiService = retrofit.create(ApiService.class);

        // Initialize ProgressDialogManager if True is passed
        if (showProgressOnCall) {
            progressDialogManager = new ProgressDialogManager(context);
        }
    }

    /**
     * Same setup as the two-argument constructor, but also stores the listener that contributeWord
     * and contributeAbbrev report to.
     */
    public Api(Context context, boolean showProgressOnCall, ApiJsonResponse apiJsonResponse) {

        this.showProgressOnCall = showProgressOnCall;
        this.context = context;
        this.apiJsonResponse = apiJsonResponse;

        // Initialize Client
        if (retrofit == null) {
            client = new OkHttpClient.Builder();
            client.connectTimeout(TIMEOUT, TimeUnit.SECONDS);
            client.readTimeout(TIMEOUT, TimeUnit.SECONDS);
            client.writeTimeout(TIMEOUT, TimeUnit.SECONDS);

            retrofit = new Retrofit.Builder()
                    .baseUrl(context.getString(R.string.api_url))
                    .client(client.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    // As above: the callbacks run on the main thread.
                    .callbackExecutor(ContextCompat.getMainExecutor(context))
                    .build();
        }

        // Set the service class
        this.apiService = retrofit.create(ApiService.class);

        // Initialize ProgressDialogManager if True is passed
        if (showProgressOnCall) {
            progressDialogManager = new ProgressDialogManager(context);
        }
    }

    /**
     * Callback for single-object replies: apiSuccess is true only when the body was read and
     * parsed, and jsonObject is null otherwise.
     */
    public interface ApiJsonResponse {
        void OnReceivedResponse(boolean apiSuccess, JSONObject jsonObject);
    }

    public interface ApiJsonArrayResponse {
        void OnReceivedResponse(boolean apiSuccess, JSONArray jsonArray);
    }

    public void contributeWord(final String contributionType, String id, final String word, final String definition) {
        if (showProgressOnCall) {
            progressDialogManager.create();
        }
        // A null id is sent as "0"; a non-null id is passed through unchanged.
        call = apiService.contributeWord(TOKEN, contributionType, id == null ? "0" : id, word, definition);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (showProgressOnCall) {
                    progressDialogManager.dismiss();
                }
                try {
                    // Retrofit leaves body() null for a non-2xx status, so a server error surfaces
                    // as the NullPointerException caught below and is reported as a failure.
                    // string() also consumes the body, so it can be read only once.
                    String responseStr = response.body().string();
                    Log.e("Response", responseStr);
                    final JSONObject jsonObject = new JSONObject(responseStr);
                    // True means only that the body parsed as a JSON object; any status field
                    // inside it is left for the listener to check.
                    apiJsonResponse.OnReceivedResponse(true, jsonObject);
                } catch (JSONException | NullPointerException | IOException e) {
                    e.printStackTrace();
                    apiJsonResponse.OnReceivedResponse(false, null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure (no server, a timeout) is reported to the listener as a
                // failed result, as a server error is.
                Log.e(AppConstants.LOG_TAG, t.toString());
                if (showProgressOnCall) {
                    progressDialogManager.dismiss();
                }
                apiJsonResponse.OnReceivedResponse(false, null);
            }
        });
    }

    /**
     * Mirrors contributeWord for abbreviations, posting abbrev and full_form instead of word and
     * definition, with the same null-id and callback rules.
     */
    public void contributeAbbrev(final String contributionType, String id, final String abbrev, final String fullForm) {
        if (showProgressOnCall) {
            progressDialogManager.create();
        }
        call = apiService.contributeAbbrev(TOKEN, contributionType, id == null ? "0" : id, abbrev, fullForm);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (showProgressOnCall) {
                    progressDialogManager.dismiss();
                }
                try {
                    String responseStr = response.body().string();
                    Log.e("Response", responseStr);
                    final JSONObject jsonObject = new JSONObject(responseStr);
                    apiJsonResponse.OnReceivedResponse(true, jsonObject);
                } catch (JSONException | NullPointerException | IOException e) {
                    e.printStackTrace();
                    apiJsonResponse.OnReceivedResponse(false, null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(AppConstants.LOG_TAG, t.toString());
                if (showProgressOnCall) {
                    progressDialogManager.dismiss();
                }
                apiJsonResponse.OnReceivedResponse(false, null);
            }
        });
    }

    /**
     * Asks the server for its database version and compares it with the local one.
     * fromBackgroundService suppresses the toasts but not the update dialog.
     */
    public void checkForDictionaryUpdate(final boolean fromBackgroundService) {
        if (showProgressOnCall) {
            progressDialogManager.create();
        }
        call = apiService.getDatabaseVersion(Api.TOKEN);

        if (showProgressOnCall) {
            // Only changes the text of the dialog created just above.
            progressDialogManager.msg("Checking for updates..");
        }

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String str_response = response.body().string();
                    Log.e(AppConstants.LOG_TAG, str_response);

                    // Expects a JSON array whose first element holds an integer version, e.g.
                    // [{"version":7}]. An empty array or a missing key throws JSONException and
                    // takes the error path.
                    JSONArray jsonArray = new JSONArray(str_response);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    final int version = jsonObject.getInt("version");

                    DictionaryDatabase db = new DictionaryDatabase(context);

                    // Any difference counts as an update, not only a higher server number: local 6
                    // against server 7, or local 8 against server 7, both offer the dialog.
                    if (db.getCurrentDbVersion() != version) {
                        if (showProgressOnCall) {
                            progressDialogManager.dismiss();
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);

                        builder.setTitle("New Database Update!")
                                .setMessage("A new database update has been found. Update for the latest changes to the dictionary")
                                .setPositiveButton("Update",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                updateDictionaryDatabase(version);
                                            }
                                        })
                                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog ad = builder.create();
                        // The cast requires context to be an AppCompatActivity. The isFinishing
                        // check avoids showing a dialog over an activity that is closing.
                        if (!((AppCompatActivity) context).isFinishing()) {
                            ad.show();
                        }
                    } else {
                        if (showProgressOnCall) {
                            progressDialogManager.dismiss();
                        }
                        if (!fromBackgroundService) {
                            Toast.makeText(context, "Database is up to date", Toast.LENGTH_SHORT).show();
                        }
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                        SharedPreferences.Editor spEditor = sp.edit();
                        // Only an up-to-date result records the check time. commit writes
                        // synchronously, so the value is stored before the broadcast below tells
                        // receivers to refresh.
                        spEditor.putString(AppConstants.PREFS_LAST_DB_CHECK, Dictionary.getCurrentTimeStamp());
                        spEditor.commit();
                        Intent intent = new Intent();
                        intent.setAction(AppConstants.ACTION_UPDATE_VIEW_LAST_DB_CHECK);
                        context.sendBroadcast(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (showProgressOnCall) {
                        progressDialogManager.dismiss();
                        if (!fromBackgroundService) {
                            Toast.makeText(context, "Error! Try again", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (showProgressOnCall) {
                        progressDialogManager.dismiss();
                        if (!fromBackgroundService) {
                            Toast.makeText(context, "Error! Try again", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    if (showProgressOnCall) {
                        progressDialogManager.dismiss();
                        if (!fromBackgroundService) {
                            Toast.makeText(context, "Server Error", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(AppConstants.LOG_TAG, t.toString());
                if (showProgressOnCall) {
                    progressDialogManager.dismiss();
                }
                // Unlike the catch branches above, this toast depends only on
                // fromBackgroundService.
                if (!fromBackgroundService) {
                    Toast.makeText(context, "Error occurred while getting response from server.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Starts UpdateDatabaseService with the target version and a NotificationMessageReceiver. Its
     * Handler is created on the main thread, where the dialog click runs.
     */
    private void updateDictionaryDatabase(int version) {
        Intent intent = new Intent(context, UpdateDatabaseService.class);
        intent.putExtra("version", version);

        intent.putExtra("receiver", new NotificationMessageReceiver(new Handler(), context));
        context.startService(intent);
    }
}
