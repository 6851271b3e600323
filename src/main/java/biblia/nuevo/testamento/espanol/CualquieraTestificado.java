/*
 * Runs when the daily alarm fires. It reads the verse of the day through AppHelper.getDailyVerse
 * and builds a tap intent for ViejoServir with the extras AppHelper.openChapter uses, plus Daily
 * set to 1. On Android O and later it makes sure the notification channel exists, then posts the
 * reference as the title and the verse as expandable text.
 */
package biblia.nuevo.testamento.espanol;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;

/**
 * The daily alarm's receiver: posts notification 3010 with the verse of the day; its tap opens
 * the chapter at that verse.
 */
public class CualquieraTestificado extends BroadcastReceiver {

    private static final String CHANNEL_ID = "daily_verse";

    @Override
    public void onReceive(Context context, Intent intent) {
        // ChapQuant, text, book id, book name, verse, chapter, verse id, background id
        ArrayList<String> verse = AppHelper.INSTANCE.getDailyVerse(context);
        // An empty list means the database holds no verse, so nothing is posted.
        if (verse.isEmpty()) return;

        // A receiver has no activity task of its own, so NEW_TASK is required to start an activity
        // from it.
        Intent open = new Intent(context, ViejoServir.class);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The indices follow getDailyVerse's order: 2 is the book id, 5 the chapter, 0 the chapter
        // count and 4 the verse number. parseInt throws if a stored value is not a number.
        open.putExtra("Book", Integer.parseInt(verse.get(2)));
        open.putExtra("Chap", Integer.parseInt(verse.get(5)));
        open.putExtra("ChapQuant", Integer.parseInt(verse.get(0)));
        open.putExtra("BookName", verse.get(3));
        open.putExtra("Ver", Integer.parseInt(verse.get(4)));
        open.putExtra("Daily", 1);
        // Request code 3010 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
        // extras, so a tap always opens the newest verse.
        PendingIntent pending = PendingIntent.getActivity(context, 3010, open,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Re-creating a channel that already exists keeps the user's settings for it, so this
            // runs on every alarm.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.daily_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(verse.get(3) + " " + verse.get(5) + ":" + verse.get(4))
                .setContentText(verse.get(1))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(verse.get(1)))
                .setContentIntent(pending)
                .setAutoCancel(true);
        // The fixed id replaces the previous day's notification instead of adding another, and
        // auto-cancel removes it once tapped.
        manager.notify(3010, builder.build());
    }
}
