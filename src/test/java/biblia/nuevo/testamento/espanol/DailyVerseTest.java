/*
 * Follows the daily-verse path end to end. Building the home screen from the Splash referrer
 * schedules a repeating alarm, and firing that alarm posts a notification. The notification's tap
 * Intent opens the chapter screen at the notified verse. The test checks that the notification
 * title matches that Intent's book, chapter and verse, and that opening the chapter removes the
 * notification. It also checks that exactly one row carries the highlight and that this row shows
 * the notified text.
 */
package biblia.nuevo.testamento.espanol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class DailyVerseTest {

    @Test
    public void alarmPostsTheVerseWhoseTapOpensItHighlighted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The Ref extra Splash marks a fresh launch, the case in which the home screen sets the
        // alarm.
        Robolectric.buildActivity(ConcupiscencPrincipal.class,
                new Intent(app, ConcupiscencPrincipal.class).putExtra("Ref", "Splash")).setup();

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // fireAlarm sends the alarm's PendingIntent; idling the main looper lets the receiver post
        // the notification.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // 3010 is the id the notification is posted under; the same id is checked again after the
        // tap.
        Notification posted = shadowOf(notifications).getNotification(3010);
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        int verse = tap.getIntExtra("Ver", 0);
        assertEquals(tap.getStringExtra("BookName") + " " + tap.getIntExtra("Chap", 0) + ":" + verse,
                posted.extras.getString(Notification.EXTRA_TITLE));

        ViejoServir chapter = Robolectric.buildActivity(ViejoServir.class, tap).setup().get();
        // Null once the chapter is open: the screen removes the notification.
        assertNull(shadowOf(notifications).getNotification(3010));
        final ListView list = chapter.findViewById(android.R.id.list);
        Wait.until(() -> list.getAdapter().getCount() > 1);
        // Only the row of that verse is drawn in the highlight colour (position 0 is the title)
        int highlighted = 0;
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            // getView with no convert view builds each row fresh, so rows off screen are checked
            // as well.
            View row = list.getAdapter().getView(i, null, list);
            if (((ColorDrawable) row.getBackground()).getColor() == chapter.getColor(R.color.colorPrimary)) {
                assertEquals(String.valueOf(verse), ((TextView) row.findViewById(R.id.ver_numero)).getText().toString());
                assertEquals(posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString(),
                        ((TextView) row.findViewById(R.id.ver_texto)).getText().toString());
                highlighted++;
            }
        }
        // Any other count means the highlight is missing or spread to other verses.
        assertEquals(1, highlighted);
    }
}
