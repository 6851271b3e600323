/*
 * Shows a verse card and shares it as an image. Given extras, onCreate takes the text, book,
 * chapter, verse, background and origin from them. Without extras, it reads a random verse from
 * BibleDatabase, translates its text and book name to the app language and picks the app's
 * background. It then fills the card and wires the share button. shareImage draws the card, as
 * laid out, into a PNG in the cache's images folder and offers it to other apps through a content
 * URI.
 */
package biblia.nuevo.testamento.espanol;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * A verse over a background image, shared as a PNG; without extras it shows a random verse.
 */
public class PuedesCiudad extends BaseActivity {

    private View verseCard;
    /**
     * Where the screen was opened from ("random" in the no-extras case), sent along with the share
     * event.
     */
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verse_image);
        AppHelper appHelper = AppHelper.INSTANCE;
        appHelper.setupWindow(this, getWindow());
        Analytics.INSTANCE.sendScreen(this, "Verse image");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.verse_image_title);
        }

        String text, bookName, verse, chapter;
        int background;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            text = extras.getString("v_text");
            bookName = extras.getString("b_name");
            // Callers put the numbers as int or String
            verse = String.valueOf(extras.get("v_number"));
            chapter = String.valueOf(extras.get("c_number"));
            background = extras.getInt("imgBg");
            from = extras.getString("from");
        } else {
            // Opened with no verse (the "Random" shortcut): pick one from the database
            BibleDatabase database = new BibleDatabase(this);
            database.open();
            Cursor cursor = database.getAllVerses();
            // nextInt returns 0 to count minus 1, the valid cursor positions; with 21 rows that is
            // 0 to 20.
            cursor.moveToPosition(new Random().nextInt(cursor.getCount()));
            String lang = appHelper.getLanguage(this);
            text = appHelper.translateText(cursor.getString(cursor.getColumnIndex("texto")), lang);
            verse = cursor.getString(cursor.getColumnIndex("numero"));
            chapter = cursor.getString(cursor.getColumnIndex("capitulo"));
            bookName = appHelper.translateText(database.getBookName(cursor.getInt(cursor.getColumnIndex("libro"))), lang);
            cursor.close();
            database.close();
            background = appHelper.getImageBackground(this);
            from = "random";
        }

        verseCard = findViewById(R.id.verseCard);
        verseCard.setBackgroundResource(background);
        ((TextView) findViewById(R.id.verseText)).setText(text);
        ((TextView) findViewById(R.id.verseReference)).setText(bookName + " " + chapter + ":" + verse);

        findViewById(R.id.shareImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage();
            }
        });
    }

    // Draws the card into a PNG in the cache and shares it through the FileProvider
    private void shareImage() {
        Analytics.INSTANCE.sendEvent(this, "Verse image", "Share", from);
        // Uses the card's laid-out size; createBitmap rejects a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(verseCard.getWidth(), verseCard.getHeight(), Bitmap.Config.ARGB_8888);
        verseCard.draw(new Canvas(bitmap));
        File folder = new File(getCacheDir(), "images");
        // mkdirs does nothing when the folder exists, and each share overwrites the same
        // verse.png.
        folder.mkdirs();
        File file = new File(folder, "verse.png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            // A write error ends the share silently, with no chooser shown.
            return;
        }

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");
        // The authority is the package name plus ".fileprovider", which must match the provider
        // declared for the app. The read-permission flag lets the receiving app open the URI.
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file));
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_text));
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, getString(R.string.share)));
    }
}
