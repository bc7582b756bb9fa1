/*
 * Turns incoming Firebase data messages into notifications for the user. onMessageReceived reads
 * the data map. A "t" value of 1 marks a puzzle-of-the-day message, which goes to PuzzleNotifier
 * unless the user has turned that preference off. Any other message is parsed as JSON by
 * handleJsonMessage, which shows it once per message id through showNotification. Shown ids are
 * kept as keys in the default shared preferences, the same store that holds the puzzle and color
 * settings.
 */
package com.dorvinex.ichess.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dorvinex.common.puzzles.PuzzleNotifier;
import com.dorvinex.common.util.EditorUtil;

import app.resources.ColorRes;
import app.resources.DrawableRes;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFcmListenerService extends FirebaseMessagingService {

    /**
     * Fetched again on each showNotification call before it is used.
     */
    private NotificationManager notificationManager;

    private void handleJsonMessage(RemoteMessage remoteMessage, String msg) {
        try {
            JSONObject jsonObj = new JSONObject(msg);
            String messageId = jsonObj.optString("message_id", null);
            // getString throws JSONException when title, message or action is absent, and the
            // catch below then shows nothing and stores no id.
            String title = jsonObj.getString("title");
            String message = jsonObj.getString("message");
            String link = jsonObj.getString("action");
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // A message id already stored in the default preferences was shown before, so a
            // repeated delivery shows nothing. The id is stored after showing; a message without
            // one is always shown.
            if(!prefs.contains(messageId)) {
                showNotification(title, message, link);
            }
            if(messageId != null) {
                SharedPreferences.Editor e = prefs.edit();
                e.putString(messageId, messageId);
                EditorUtil.apply(e);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showNotification(String title, String msg, String link) {

        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));
        // Tapping the notification opens the action value as a URI in whatever activity handles
        // ACTION_VIEW for it, and FLAG_IMMUTABLE keeps the wrapped intent fixed.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this,"com.dorvinex.ichess.alerts");
        mBuilder.setSmallIcon(DrawableRes.ic_notif);
        mBuilder.setColor(this.getResources().getColor(ColorRes.colorPrimary));
        mBuilder.setContentTitle(title);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(msg);
        mBuilder.setStyle(bigTextStyle);
        mBuilder.setContentText(msg);
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(contentIntent);
        // Every notification uses id 1, so a new one replaces any that is still showing.
        notificationManager.notify(1, mBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Map<String, String> extras = remoteMessage.getData();
            // A message with an empty data map is ignored.
            if (!extras.isEmpty()) {
                String msg = extras.get("message");
                String t = extras.get("t");
                // A "t" value that is not a number makes parseInt throw, and the outer catch then
                // drops the message without showing anything.
                if (t != null && Integer.parseInt(t) == 1) {
                    //puzzleofthedaymessage
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    boolean showNotification = prefs.getBoolean("key_puzzle_of_the_day", true);
                    if (showNotification) {
                        // key_color is stored as a string, so it is parsed here, with "0" as the
                        // default theme. A non-numeric value throws, and the outer catch drops the
                        // message.
                        int theme = Integer.parseInt(prefs.getString("key_color", "0"));
                        PuzzleNotifier.showPuzzleNotification(this.getApplicationContext(), msg, DrawableRes.ic_notif,
                                this.getResources().getColor(ColorRes.colorPrimary), theme);
                    }
                } else {
                    handleJsonMessage(remoteMessage, msg);
                }
            }
        } catch (Exception e) {
        }
    }
}
