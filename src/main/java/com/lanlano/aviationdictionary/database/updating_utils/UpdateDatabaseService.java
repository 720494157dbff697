/*
 * Runs one incremental sync of the local dictionary database from the remote API on the
 * IntentService worker thread. It reports progress through the ResultReceiver passed in the
 * intent. onHandleIntent turns the last successful check time in shared preferences into a query
 * date and fetches every item changed since then. It counts those items, then hands each one to
 * the handler for its category: words, abbreviations or registration codes. Each handler inserts
 * the row when its id is missing locally, or else updates only the fields that differ. Progress,
 * messages and outcome codes go back through the three updateNotification overloads, and code 0
 * also stores the new database version.
 */
package com.lanlano.aviationdictionary.database.updating_utils;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lanlano.aviationdictionary.R;
import com.lanlano.aviationdictionary.api.Api;
import com.lanlano.aviationdictionary.api.ApiService;
import com.lanlano.aviationdictionary.database.DictionaryDatabase;
import com.lanlano.aviationdictionary.utils.AppConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * IntentService handles queued intents one at a time on a background thread, so the blocking
 * network call below is allowed.
 */
public class UpdateDatabaseService extends IntentService {

  private static final String LOG_TAG = "Aviation Dictionary";
  /**
   * Set at the start of each onHandleIntent and used by every updateNotification overload, so the
   * intent must carry a "receiver" extra.
   */
  private ResultReceiver receiver;

  public UpdateDatabaseService() {
    super("UpdateDatabaseService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    DictionaryDatabase db = new DictionaryDatabase(getBaseContext());
    receiver = intent.getParcelableExtra("receiver");
    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(getResources().getString(R.string.api_url))
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    // Recorded as the local version only when the update finishes with code 0. It is
    // DATABASE_VERSION if the caller sent none.
    int db_version = intent.getIntExtra("version", DictionaryDatabase.DATABASE_VERSION);
    // Parses the stamp stored after a completed update; hh with a means 12-hour time plus AM/PM.
    SimpleDateFormat stampFormat = new SimpleDateFormat("dd-MM-yyyy 'at' hh:mm a");
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    String lastDbUpdate = sharedPreferences.getString(AppConstants.PREFS_LAST_DB_CHECK, null);
    // Fallback date when no previous check is stored or it can't be parsed
    String query = "2017-07-10 00:00:00";
    if (lastDbUpdate != null) {
      try {
        Date date = stampFormat.parse(lastDbUpdate);
        // Converted to the server's 24-hour form, so a stored 02:30 PM becomes 14:30:00 in the
        // query.
        SimpleDateFormat queryFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        query = queryFormat.format(date);
      } catch (ParseException e) {
        e.printStackTrace();
      }
    }
    Log.e(LOG_TAG, query);

    ApiService apiService = retrofit.create(ApiService.class);
    // Requests every item changed since query, authorised with Api.TOKEN.
    Call<ResponseBody> call = apiService.getAllDictionaryUpdatedItems(Api.TOKEN, query);

    int items_completed = 0;
    int total_items = 0;

    updateNotification("Checking...");
    try {
      // Blocks until the response arrives; an IO failure reaches the outer catch and reports code
      // 3.
      Response<ResponseBody> response = call.execute();
      try {
        // Retrofit gives a null body for an unsuccessful HTTP response, so this throws and the
        // catch below reports code 3; malformed JSON ends the same way.
        String responseString = response.body().string();
        Log.e(LOG_TAG, responseString);
        JSONObject jsonObject = new JSONObject(responseString);

        // Expected shape: an "all" array whose first object maps category names to arrays of
        // items. Only that first element is read.
        JSONArray jsonArray = jsonObject.getJSONArray("all");
        Log.e(LOG_TAG, jsonArray.toString());

        JSONObject allUpdatesObject = jsonArray.getJSONObject(0);
        Log.e(LOG_TAG, allUpdatesObject.toString());
        // The first pass only sums item counts, so progress can be sent as a fraction from the
        // very first item.
        for (int i = 0; i < allUpdatesObject.length(); i++) {
          JSONArray jsonArrayItem = allUpdatesObject.getJSONArray(allUpdatesObject.names().getString(i));
          Log.e(LOG_TAG, i + 1 + " " + jsonArrayItem.toString());
          if (jsonArrayItem != null && jsonArrayItem.length() > 0) {
            total_items += jsonArrayItem.length();
          }
        }
        // The second pass walks the same arrays in the same order with the same non-empty test, so
        // items_completed counts up to total_items.
        for (int i = 0; i < allUpdatesObject.length(); i++) {
          JSONArray jsonArrayItem = allUpdatesObject.getJSONArray(allUpdatesObject.names().getString(i));
          if (jsonArrayItem != null && jsonArrayItem.length() > 0) {
            updateNotification("Updating...");
            for (int j = 0; j < jsonArrayItem.length(); j++) {
              // Counted before the handler runs. The handlers swallow their own JSONException, so
              // a malformed item still advances progress.
              items_completed++;
              updateNotification(items_completed, total_items);
              // Chooses the handler by comparing the current array with each named category.
              // getJSONArray throws if "words", "abbreviations" or "reg_codes" is absent, so all
              // three must be present whenever any category has items; otherwise the run ends with
              // code 3.
              if (jsonArrayItem.equals(allUpdatesObject.getJSONArray("words"))) {
                updateDatabaseWords(j, jsonArrayItem);
              }
              if (jsonArrayItem.equals(allUpdatesObject.getJSONArray("abbreviations"))) {
                updateDatabaseAbbrevs(j, jsonArrayItem);
              }
              if (jsonArrayItem.equals(allUpdatesObject.getJSONArray("reg_codes"))) {
                updateDatabaseRegPrefixes(j, jsonArrayItem);
              }
            }
          }
        }

        // An empty change set also counts as success, so the stored check time still advances and
        // the version from the intent is still saved.
        if (total_items > 0 && items_completed == total_items) {
          updateNotification(0);
          db.updateDbVersion(db_version);
        } else if (total_items == 0) {
          updateNotification(0);
          db.updateDbVersion(db_version);
        } else {
          updateNotification(1);
        }


      } catch (Exception e) {
        e.printStackTrace();
        updateNotification(3);
      }
    } catch (Exception e) {
      e.printStackTrace();
      updateNotification(3);
    }
  }

  /**
   * Sends raw counts and leaves the percentage to the receiver. It is only called inside the loop,
   * where total_items is at least 1, so the receiver never divides by zero.
   */
  private void updateNotification(int items_completed, int total_items) {
    Log.e("Items Completed", String.valueOf(items_completed));
    Log.e("Total Items", String.valueOf(total_items));
    Bundle b = new Bundle();
    b.putInt("total_items", total_items);
    b.putInt("items_completed", items_completed);
    receiver.send(NotificationMessageReceiver.UPDATE_PROGRESS, b);
  }

  /**
   * Replaces the notification text without touching progress.
   */
  private void updateNotification(String msg) {
    Bundle b = new Bundle();
    b.putString("msg", msg);
    receiver.send(NotificationMessageReceiver.UPDATE_NOTIFICATION_MSG, b);
  }


  /**
   * Codes sent in this class: 0 success, 1 counts differ at the end, 2 a single add or update
   * failed, 3 an exception stopped the run.
   */
  private void updateNotification(int code) {
    Bundle b = new Bundle();
    b.putInt("code", code);
    receiver.send(NotificationMessageReceiver.UPDATE_NOTIFICATION, b);
  }

  /**
   * Syncs the word at index j. It inserts the word under the server id when no local row has that
   * id; otherwise it rewrites only the word or definition that differs. A failure sends code 2 and
   * processing continues, and a later code 0 replaces that error notification.
   */
  private void updateDatabaseWords(int j, JSONArray jsonArrayItem) {
    try {
      JSONObject word = jsonArrayItem.getJSONObject(j);
      int serverId = word.getInt("id");
      String serverWord = word.getString("word").trim();
      String serverDef = word.getString("definition").trim();
      // A fresh helper for each item, closed together with the cursor at the end of this method.
      DictionaryDatabase db = new DictionaryDatabase(getBaseContext());
      Cursor cursorById = db.fetchWord(serverId);

      // moveToFirst is false on an empty cursor, so either test detects that no local row has this
      // id.
      if (!cursorById.moveToFirst() || cursorById.getCount() == 0) {
        if (db.addWord(serverId, serverWord, serverDef)) {
          Log.e(LOG_TAG, "Added: id: - " + serverId + "\n");
        } else {
          updateNotification(2);
          Log.e(LOG_TAG, "Error adding: id - " + serverId + "\n");
        }
      } else {
        String localWord = cursorById.getString(cursorById.getColumnIndexOrThrow("word")).trim();
        String localDef = cursorById.getString(cursorById.getColumnIndexOrThrow("definition")).trim();
        // Both sides are trimmed, so whitespace-only differences never trigger an update.
        if (!serverWord.equals(localWord)) {
          Log.e(LOG_TAG, "Current DB Word: " + localWord + "\n");
          if (db.updateWord(serverId, serverWord)) {
            Log.e(LOG_TAG, "Updated Word:\n" + serverWord);
          } else {
            updateNotification(2);
            Log.e(LOG_TAG, "Error updating:\n" +
                    "Word: " + serverWord + "\n" +
                    "Id: " + serverId + "\n");
          }
        }
        if (!serverDef.equals(localDef)) {
          Log.e(LOG_TAG, "Current DB Def:\n" +
                  "Word: " + localWord + "\n" +
                  "Definition: " + localDef + "\n");
          if (db.updateDefinition(serverId, serverDef)) {
            Log.e(LOG_TAG, "Updated:\n" +
                    "Word: " + serverWord + "\n" +
                    "Definition: " + serverDef + "\n");
          } else {
            updateNotification(2);
            Log.e(LOG_TAG, "Error updating:\n" +
                    "Word: " + serverWord + "\n" +
                    "Definition: " + serverDef + "\n");
          }
        }
      }
      cursorById.close();
      db.close();
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Same insert-or-update flow as updateDatabaseWords, comparing abbreviation and full form
   * separately.
   */
  private void updateDatabaseAbbrevs(int j, JSONArray jsonArrayItem) {
    try {
      JSONObject abbrev = jsonArrayItem.getJSONObject(j);
      int serverId = abbrev.getInt("id");
      String serverAbbrev = abbrev.getString("abbreviation").trim();
      String serverFullForm = abbrev.getString("full").trim();
      DictionaryDatabase db = new DictionaryDatabase(getBaseContext());
      Cursor cursorById = db.fetchAbbrev(serverId);
      if (!cursorById.moveToFirst() || cursorById.getCount() == 0) {
        if (db.addAbbrev(serverId, serverAbbrev, serverFullForm)) {
          Log.e(LOG_TAG, "Added: id: - " + serverId + "\n");
        } else {
          updateNotification(2);
          Log.e(LOG_TAG, "Error adding: id - " + serverId + "\n");
        }
      } else {
        String localAbbreviation = cursorById.getString(cursorById.getColumnIndexOrThrow("abbreviation")).trim();
        String localFullForm = cursorById.getString(cursorById.getColumnIndexOrThrow("full")).trim();
        if (!serverAbbrev.equals(localAbbreviation)) {
          Log.e(LOG_TAG, "Current DB Abbreviation: " + localAbbreviation + "\n");
          if (db.updateAbbrev(serverId, serverAbbrev)) {
            Log.e(LOG_TAG, "Updated Abbreviation:\n" + serverAbbrev);
          } else {
            updateNotification(2);
            Log.e(LOG_TAG, "Error updating:\n" +
                    "Abbreviation: " + serverAbbrev + "\n" +
                    "Id: " + serverId + "\n");
          }
        }
        if (!serverFullForm.equals(localFullForm)) {
          Log.e(LOG_TAG, "Current DB Full-Form:\n" +
                  "Abbreviation: " + localAbbreviation + "\n" +
                  "Full-Form: " + localFullForm + "\n");
          if (db.updateFullForm(serverId, serverFullForm)) {
            Log.e(LOG_TAG, "Updated:\n" +
                    "Abbreviation: " + serverAbbrev + "\n" +
                    "Full-Form: " + serverFullForm + "\n");
          } else {
            updateNotification(2);
            Log.e(LOG_TAG, "Error updating:\n" +
                    "Abbreviation: " + serverAbbrev + "\n" +
                    "Full-Form: " + serverFullForm + "\n");
          }
        }

      }
      cursorById.close();
      db.close();
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Same flow for a registration code, comparing code, country and notes separately.
   */
  private void updateDatabaseRegPrefixes(int j, JSONArray jsonArrayItem) {
    try {
      JSONObject regCode = jsonArrayItem.getJSONObject(j);
      int serverId = regCode.getInt("id");
      String serverPrefix = regCode.getString("code").trim();
      String serverCountry = regCode.getString("country").trim();
      String serverPresentation = regCode.getString("notes").trim();
      DictionaryDatabase db = new DictionaryDatabase(getBaseContext());
      Cursor cursorById = db.fetchRegCode(serverId);
      if (!cursorById.moveToFirst() || cursorById.getCount() == 0) {
        if (db.addRegCode(serverId, serverPrefix, serverCountry, serverPresentation)) {
          Log.e(LOG_TAG, "Added: id: - " + serverId + "\n");
        } else {
          updateNotification(2);
          Log.e(LOG_TAG, "Error adding: id - " + serverId + "\n");
        }
      } else {
        String localPrefix = cursorById.getString(cursorById.getColumnIndexOrThrow("code")).trim();
        String localCountry = cursorById.getString(cursorById.getColumnIndexOrThrow("country")).trim();
        // A NULL notes column counts as an empty string, so an empty server value causes no
        // update.
        String localPresentation = cursorById.getString(cursorById.getColumnIndexOrThrow("notes")) == null ? "" : cursorById.getString(cursorById.getColumnIndexOrThrow("notes")).trim();
        if (!serverPrefix.equals(localPrefix)) {
          Log.e(LOG_TAG, "Current Reg Prefix: " + localPrefix + "\n");
          if (db.updateRegPrefix(serverId, serverPrefix)) {
            Log.e(LOG_TAG, "Updated Reg Prefix:\n" + serverPrefix);
          } else {
            updateNotification(2);
            Log.e(LOG_TAG, "Error updating:\n" +
                    "Prefix: " + serverPrefix + "\n" +
                    "Id: " + serverId + "\n");
          }
        }
        if (!serverCountry.equals(localCountry)) {
          Log.e(LOG_TAG, "Current Country:\n" +
                  "Prefix: " + localPrefix + "\n" +
                  "Country: " + localCountry + "\n");
          // Unlike the other update calls, updateCountry also takes the table name.
          if (db.updateCountry(serverId, serverCountry, "reg_codes")) {
            Log.e(LOG_TAG, "Updated:\n" +
                    "Prefix: " + serverPrefix + "\n" +
                    "Country: " + serverCountry + "\n");
          } else {
            updateNotification(2);
            Log.e(LOG_TAG, "Error updating:\n" +
                    "Prefix: " + serverPrefix + "\n" +
                    "Country: " + serverCountry + "\n");
          }
        }
        if (!serverPresentation.equals(localPresentation)) {
          Log.e(LOG_TAG, "Current Presentation: \n" +
                  "Id: " + serverId + "\n" +
                  "Prefix: " + serverPrefix + "\n" +
                  localPresentation + "\n");
          if (db.updateNotes(serverId, serverPresentation)) {
            Log.e(LOG_TAG, "Updated Presentation:\n" +
                    "Id: " + serverId + "\n" +
                    "Prefix: " + serverPrefix + "\n" +
                    serverPresentation + "\n");
          } else {
            updateNotification(2);
            Log.e(LOG_TAG, "Error updating:\n" +
                    "Presentation: " + serverPresentation + "\n" +
                    "Id: " + serverId + "\n");
          }
        }

      }
      cursorById.close();
      db.close();
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

}
