/*
 * Checks the app's push handling in Robolectric, in one test that runs its steps in order. It
 * starts the manifest's content providers by hand, which creates the default FirebaseApp. It then
 * builds whatever service the manifest registers for MESSAGING_EVENT and hands it receive intents.
 * Results are read from the shadow NotificationManager held in a field. The After hook clears
 * FirebaseApp instances, so each test starts with no default app.
 */
package com.lanlano.aviationdictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** What Android does at process start and Robolectric leaves out: the manifest's providers start. */
    private void startProviders() throws Exception {
        // Asks the package manager for this package's providers with GET_PROVIDERS. Each one is
        // built from its class name and created with its own ProviderInfo, so it gets the
        // authority and settings the manifest gives it.
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
        }
    }

    /** Hands the message to the manifest's MESSAGING_EVENT service, as the FCM receiver does. */
    private FirebaseMessagingService deliver(String data) throws Exception {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // Looks up the service class through intent resolution instead of naming it, so the test
        // follows the manifest. It takes the first match, and fails if nothing matches.
        String name = app.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name;
        FirebaseMessagingService service = Robolectric.buildService((Class<FirebaseMessagingService>) Class.forName(name)).create().get();
        // The intent carries a "from" topic. It gets a "data" extra only when data is given, so
        // deliver(null) sends a message with no payload.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "/topics/alerts");
        if (data != null) message.putExtra("data", data);
        service.handleIntent(message);
        return service;
    }

    private Notification posted() {
        // Fails unless the shadow holds exactly one notification, then returns the one with id 1.
        // Both messages below pass this check, so the second message must replace the first under
        // id 1 instead of adding another.
        assertEquals(1, shadowOf(notifications).size());
        return shadowOf(notifications).getNotification(1);
    }

    @After
    public void stopFirebase() {
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void dataMessagesPostNotificationsAndNewTokensSubscribeToAlerts() throws Exception {
        startProviders();
        assertEquals("aviation-dictionary-placeholder", FirebaseApp.getInstance().getOptions().getProjectId());

        // A message with no data must post nothing.
        deliver(null);
        assertEquals(0, shadowOf(notifications).size());

        deliver("{\"title\":\"New words\",\"message\":\"Fifty words added\",\"type\":\"link\",\"link\":\"http://localhost:8089/news\"}");
        Notification link = posted();
        assertEquals("aviation_dictionary_free", link.getChannelId());
        assertEquals("New words", link.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Fifty words added", link.extras.getString(Notification.EXTRA_TEXT));
        Intent opens = shadowOf(link.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, opens.getAction());
        assertEquals("http://localhost:8089/news", opens.getDataString());

        // An "info" message with an empty link opens the launcher MainActivity. The service is
        // kept so onNewToken can be called on the same instance.
        FirebaseMessagingService service = deliver("{\"title\":\"Hello\",\"message\":\"Open the app\",\"type\":\"info\",\"link\":\"\"}");
        opens = shadowOf(posted().contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(opens.hasCategory(Intent.CATEGORY_LAUNCHER));

        service.onNewToken("token");
        String queue = "";
        // The token work finishes off the main thread. The loop polls the topic queue at most 100
        // times, 50 ms apart (about 5 s), and idles the main looper on each pass.
        for (int tries = 0; tries < 100 && !queue.contains("S!alerts"); tries++) {
            Thread.sleep(50);
            Screens.idle();
            queue = app.getSharedPreferences("com.google.android.gms.appid", 0).getString("topic_operation_queue", "");
        }
        // The queue's contents are the failure message, so a timeout shows what was queued
        // instead.
        assertTrue(queue, queue.contains("S!alerts"));
    }
}
