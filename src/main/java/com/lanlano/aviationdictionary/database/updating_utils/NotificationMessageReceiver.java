/*
 * Shows and updates one system notification that tracks a background dictionary database update,
 * driven by result codes sent to this ResultReceiver. The constructor creates the channel where
 * needed and posts an indeterminate "Connecting..." notification. onReceiveResult then rewrites
 * that same notification with messages, a percentage bar or an outcome. Code 0 swaps in a new
 * "Database update complete" builder, stores the check time in default shared preferences and
 * broadcasts so views can refresh it. Other codes leave an error text with no progress bar.
 */
package com.lanlano.aviationdictionary.database.updating_utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.lanlano.aviationdictionary.MainActivity;
import com.lanlano.aviationdictionary.R;
import com.lanlano.aviationdictionary.utils.AppConstants;
import com.lanlano.aviationdictionary.utils.Dictionary;

public class NotificationMessageReceiver extends ResultReceiver {
  /**
   * Result codes matched in onReceiveResult; any other code is ignored.
   */
  public final static int UPDATE_NOTIFICATION = 777;
  public final static int UPDATE_NOTIFICATION_MSG = 767;
  public final static int UPDATE_PROGRESS = 787;
  /**
   * Every post, update and cancel uses this one id, so each notify replaces the previous
   * notification instead of adding another.
   */
  public final static int NOTIFICATION_ID = 100;
  private final NotificationManager notificationManager;
  /**
   * Not final because code 0 replaces it with a fresh builder; later text and progress changes
   * modify whichever builder is current.
   */
  private NotificationCompat.Builder notification;
  private final Context context;

  public String CHANNEL_ID = "aviation_dictionary";
  public String CHANNEL_NAME = "Aviation Dictionary Free";
  public String CHANNEL_DES = "Progress notification which shows Dictionary Data update";
  private Intent resultIntent;


  public NotificationMessageReceiver(Handler handler, Context c) {
    super(handler);
    context = c;
    notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
    // Channels exist only from API 26; older versions post without one.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
      int importance = NotificationManager.IMPORTANCE_DEFAULT;
      NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
      mChannel.setDescription(CHANNEL_DES);
      notificationManager.createNotificationChannel(mChannel);
    }
    notification = new NotificationCompat.Builder(c, CHANNEL_ID);
    // Indeterminate progress until the first progress result. Only the first post alerts, so the
    // frequent updates that follow stay silent.
    notification.setContentTitle("Database")
            .setContentText("Connecting...")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setProgress(0, 0, true)
            .setOnlyAlertOnce(true)
            .setOngoing(false);
    int NOTIFICATION_REQUEST_CODE = 0;
    int NOTIFICATION_FLAG = 0;
    resultIntent = new Intent(context, MainActivity.class);
    PendingIntent resultPendingIntent = PendingIntent.getActivity(context, NOTIFICATION_REQUEST_CODE, resultIntent, NOTIFICATION_FLAG);
    notification.setContentIntent(resultPendingIntent);
    notificationManager.notify(NOTIFICATION_ID, notification.build());
  }

  @Override
  protected void onReceiveResult(int resultCode, Bundle resultData) {
    super.onReceiveResult(resultCode, resultData);
    if (resultCode == UPDATE_PROGRESS) {

      int total_items = resultData.getInt("total_items");
      int items_completed = resultData.getInt("items_completed");

      // total_items is cast to double so that, for example, 3 of 8 gives 0.375 rather than integer
      // 0. The bar then shows 37 of 100 after the cast truncates 37.5.
      double items_completed_decimal = items_completed / (double)total_items;
      double percent_completed_decimal = items_completed_decimal * 100;
      notification.setProgress(100, (int)percent_completed_decimal, false);
      notificationManager.notify(NOTIFICATION_ID, notification.build());
    } else if (resultCode == UPDATE_NOTIFICATION) {
      int code = resultData.getInt("code");
      if(code == 0) {
        notificationManager.cancel(NOTIFICATION_ID);

        int NOTIFICATION_REQUEST_CODE = 1;
        int NOTIFICATION_FLAG = 0;
        resultIntent = new Intent(context, MainActivity.class);
        resultIntent.setAction(AppConstants.ACTION_CANCEL_NOTIFICATION);
        // Request code 1 and the cancel action keep this PendingIntent distinct from the
        // constructor's, so tapping the completion notification delivers
        // ACTION_CANCEL_NOTIFICATION to MainActivity.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, NOTIFICATION_REQUEST_CODE, resultIntent, NOTIFICATION_FLAG);
        notification.setContentIntent(resultPendingIntent);

        // A new builder drops the progress bar and the earlier text.
        notification = new NotificationCompat.Builder(context, CHANNEL_ID);
        notification.setContentTitle("Database")
                .setContentText("Database update complete")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setOngoing(false)
                .setLights(Color.YELLOW, 3000, 3000)
                .setContentIntent(resultPendingIntent);
        notificationManager.notify(NOTIFICATION_ID, notification.build());
        // Runs on the thread of the Handler given to the constructor, which needs a Looper to show
        // a toast.
        Toast.makeText(context, "Database update complete", Toast.LENGTH_SHORT).show();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String stamp = Dictionary.getCurrentTimeStamp();
        editor.putString(AppConstants.PREFS_LAST_DB_CHECK, stamp);
        // commit writes synchronously, so the stamp is stored before the broadcast below reaches
        // listeners. UpdateDatabaseService reads this key to choose its query date.
        editor.commit();
        Intent i = new Intent();
        i.setAction(AppConstants.ACTION_UPDATE_VIEW_LAST_DB_CHECK);
        context.sendBroadcast(i);
      } else if (code == 1) {
        // Error codes only change the text and clear the bar; the notification is not ongoing, so
        // the user can dismiss it.
        notification.setContentText("Error 1 occurred");
        notification.setProgress(0, 0, false);
        notificationManager.notify(NOTIFICATION_ID, notification.build());
      } else if (code == 2) {
        notification.setContentText("Error 2 occurred");
        notification.setProgress(0, 0, false);
        notificationManager.notify(NOTIFICATION_ID, notification.build());
      } else if (code == 3) {
        notification.setContentText("Error 3 occurred");
        notification.setProgress(0, 0, false);
        notificationManager.notify(NOTIFICATION_ID, notification.build());
      } else {
        notification.setContentText("Error!");
        notification.setProgress(0, 0, false);
        notificationManager.notify(NOTIFICATION_ID, notification.build());
      }

    } else if (resultCode == UPDATE_NOTIFICATION_MSG) {
      String msg = resultData.getString("msg");

      notification.setContentText(msg);
      notificationManager.notify(NOTIFICATION_ID, notification.build());
    }
  }
}
