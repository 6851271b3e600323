/*
 * Checks PuedesCiudad, which shows one verse over a background image and shares it as a picture.
 * One test reaches it the way a Daily shortcut does, through ConcupiscencPrincipal, and compares
 * the screen against its intent's extras. The other opens it with no extras and looks up the shown
 * verse in the database to check its reference.
 */
package biblia.nuevo.testamento.espanol;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VerseImageTest {

    @Test
    public void dailyVerseFromHomeShowsOverItsBackgroundAndSharesAsPicture() throws Exception {
        // A "Daily" launcher shortcut, kept by Splash, is what home opens on resume
        AppHelper.INSTANCE.getPreferences(VerseListsTest.ctx()).edit().putString("ExtraData", "Daily").commit();
        // Ref "Splash" together with the stored ExtraData "Daily" makes home start the verse image
        // screen.
        Intent home = new Intent(VerseListsTest.ctx(), ConcupiscencPrincipal.class).putExtra("Ref", "Splash");
        ConcupiscencPrincipal main = Robolectric.buildActivity(ConcupiscencPrincipal.class, home).setup().get();
        Intent image;
        // Home may start other screens first, so started intents are taken until PuedesCiudad's
        // turns up.
        do image = shadowOf(main).getNextStartedActivity();
        while (!image.getComponent().getClassName().equals(PuedesCiudad.class.getName()));

        PuedesCiudad screen = Robolectric.buildActivity(PuedesCiudad.class, image).setup().get();
        // The text and the "book chapter:verse" reference come straight from the extras.
        assertEquals(image.getStringExtra("v_text"), ChapterTest.text(screen.getWindow().getDecorView(), R.id.verseText));
        assertEquals(image.getStringExtra("b_name") + " " + image.getIntExtra("c_number", 0) + ":" + image.getIntExtra("v_number", 0),
                ChapterTest.text(screen.getWindow().getDecorView(), R.id.verseReference));
        // The card's background is the drawable whose resource id is given in imgBg.
        assertEquals(image.getIntExtra("imgBg", 0), shadowOf(screen.findViewById(R.id.verseCard).getBackground()).getCreatedFromResId());

        screen.findViewById(R.id.shareImage).performClick();
        // Sharing goes through a chooser, so the actual share intent is nested in EXTRA_INTENT.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reading the shared URI back yields a PNG exactly as wide as the card, so the picture is
        // drawn from the card view.
        Bitmap bitmap = BitmapFactory.decodeStream(screen.getContentResolver().openInputStream(picture));
        assertEquals(screen.findViewById(R.id.verseCard).getWidth(), bitmap.getWidth());
    }

    @Test
    public void withoutExtrasItShowsARandomVerseOfTheBook() throws Exception {
        PuedesCiudad screen = Robolectric.buildActivity(PuedesCiudad.class, new Intent(VerseListsTest.ctx(), PuedesCiudad.class)).setup().get();
        String text = ChapterTest.text(screen.getWindow().getDecorView(), R.id.verseText);
        BibleDatabase db = VerseListsTest.db();
        // Walks every verse until it reaches the shown text; running off the end fails, with the
        // text as the message.
        Cursor verses = db.getAllVerses();
        while (!verses.getString(verses.getColumnIndex("texto")).equals(text)) assertTrue(text, verses.moveToNext());
        // The expected reference is built from that row's book, chapter and number columns.
        assertEquals(db.getBookName(verses.getInt(verses.getColumnIndex("libro"))) + " " + verses.getInt(verses.getColumnIndex("capitulo"))
                + ":" + verses.getInt(verses.getColumnIndex("numero")), ChapterTest.text(screen.getWindow().getDecorView(), R.id.verseReference));
    }
}
