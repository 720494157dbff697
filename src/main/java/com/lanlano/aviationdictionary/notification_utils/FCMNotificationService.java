/*
 * Receives Firebase Cloud Messaging callbacks. On each new registration token it subscribes the
 * device to the "alerts" topic. On each incoming message it parses the JSON in the "data" entry
 * and posts a system notification. onMessageReceived fills the instance fields title, details,
 * type, link and timeReceived, then calls showNotification, which takes title and time as
 * arguments but reads type and link straight from the fields, so the parse must finish before the
 * post. Every notification is posted with id 1, so a newer one replaces the one still on screen.
 */
package com.lanlano.aviationdictionary.notification_utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lanlano.aviationdictionary.MainActivity;
import com.lanlano.aviationdictionary.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FCMNotificationService extends FirebaseMessagingService {
    /**
     * Tag for each Log call here except the parsed-message line, which logs under "FCM Message".
     */
    public static String LOG_TAG = "FCM";

    /**
     * The same id is given to the channel and to the builder in showNotification; on API 26 and up
     * a notification only shows if the two match.
     */
    public String CHANNEL_ID = "aviation_dictionary_free";
    public String CHANNEL_NAME = "Aviation Dictionary";
    public String CHANNEL_DES = "Receives server notifications about Aviation Dictionary";

    /**
     * Shared between the two methods: written by the parse in onMessageReceived and read by
     * showNotification.
     */
    public String title;
    public String details;
    public String type;
    public String link;
    /**
     * Wall-clock milliseconds taken at parse time and passed to setWhen as the notification's
     * displayed time.
     */
    public long timeReceived;


    /**
     * The token is neither stored nor sent anywhere here; a refresh only subscribes to the
     * "alerts" topic again, and the listener logs whether that worked.
     */
    @Override
    public void onNewToken(String token) {
        Log.e(LOG_TAG, "Refreshed token");

        FirebaseMessaging.getInstance().subscribeToTopic("alerts")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        String msg = "Successfully subscribed to topic";
                        if (!task.isSuccessful()) {
                            msg = "Failed to subscribe to topic";
                        }

                        Log.e(LOG_TAG, msg);
                    }
                });
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        Log.e(LOG_TAG, "Received");

        // A message with no "data" entry posts nothing.
        if (message.getData().containsKey("data")) {
            // Every entry is logged, but only the "data" key drives parsing.
            for (Map.Entry<String, String> entry : message.getData().entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();

                Log.e(LOG_TAG, "Key: " + key + " | Value: " + value);

                // Only the "data" entry is parsed. Its value must be a JSON object with string
                // keys title, message, type and link. A missing key or malformed JSON throws
                // JSONException, and then nothing is posted.
                if (key.equals("data")) {
                    try {
                        // Example: the value {"title":"New terms","message":"20 words
                        // added","type":"app","link":""} passes all four getString calls, and type
                        // "app" later makes a tap open MainActivity.
                        JSONObject jsonObject = new JSONObject(value);

                        title = jsonObject.getString("title");
                        details = jsonObject.getString("message");
                        type = jsonObject.getString("type");
                        link = jsonObject.getString("link");

                        timeReceived = System.currentTimeMillis();

                        Log.e("FCM Message", "Title: " + title + " | Message: " + details);
                    } catch (JSONException e) {

                        e.printStackTrace();
                        return;
                    }
                }
            }

            // Runs once per message after all entries are read, using the title and details just
            // parsed.
            showNotification(title, details, timeReceived);
        }
    }

    /**
     * Builds and posts one notification. content is the collapsed text and, through BigTextStyle,
     * the expanded text too.
     */
    private void showNotification(String title, String content, long when) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating a channel whose id already exists changes at
        // most its name and description, so the importance, lights and vibration set here apply
        // only on first creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription(CHANNEL_DES);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.WHITE);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{500});

            notificationManager.createNotificationChannel(notificationChannel);
        }

        // From API 26 the channel's settings govern sound, vibration and lights, so setVibrate,
        // setLights and setSound only take effect on older versions.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(content)
                .setColorized(true)
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .setWhen(when)
                .setAutoCancel(true)
                .setVibrate(new long[]{500})
                .setLights(Color.YELLOW, 3000, 3000)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));


        Intent intent;

        // Only a type of exactly "link" opens the link in a viewer; any other type, including
        // null, opens the app. Calling equals on the literal keeps a null type from throwing.
        if ("link".equals(type)) {
            //Open link in browser
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link));
        } else {
            //Open app
            intent = new Intent(getApplicationContext(), MainActivity.class);
            // ACTION_MAIN with CATEGORY_LAUNCHER matches the launcher's own intent, so a tap acts
            // like opening the app from its icon.
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

        }

        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
        notificationBuilder.setContentIntent(pendingIntent);

        // Posting is skipped when getSystemService returned no manager.
        if (notificationManager != null) {
            notificationManager.notify(1, notificationBuilder.build());
        }
    }
}
