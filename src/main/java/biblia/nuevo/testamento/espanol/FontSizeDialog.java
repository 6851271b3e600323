/*
 * Lets the user size the verse text with a seek bar, previewed on one verse read from
 * getAllVerses. Every seek bar change is written into a single editor shared by the listener and
 * the OK button, but only OK applies it. Cancel, back or a touch outside close the dialog and
 * leave the staged size unapplied. After applying, OK restarts ViejoServir with the verse, book,
 * chapter, chapter count, book name and daily values it was given, with no transition animation.
 */
package biblia.nuevo.testamento.espanol;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Lets the user pick a verse text size and reopens ViejoServir so it picks up the new size.
 */
public class FontSizeDialog {

    private final AppHelper utils = AppHelper.INSTANCE;
    private Context context;
    private TextView textView;
    private TextView numberView;
    SeekBar fontSeekBar;


    public FontSizeDialog(Context context) {
        this.context = context;
    }

    /**
     * The six parameters do not choose the preview verse; they are only forwarded as extras when
     * OK restarts ViejoServir.
     */
    public void showFontDialog(final int verseNumber, final int bookNumber, final int chapterNumber, final int chapterQuantity, final String bookName, final int daily) {

        BibleDatabase database = new BibleDatabase(context);
        database.open();

        // The preview reads "texto" and "numero" from this cursor's current row.
        Cursor verseCursor = database.getAllVerses();

        final SharedPreferences prefs = utils.getPreferences(context);
        // One editor holds every seek bar change until OK calls apply, so a dialog closed any
        // other way stores nothing.
        final SharedPreferences.Editor editor = prefs.edit();

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.discipulos_palabra, null);

        float dp = context.getResources().getDisplayMetrics().scaledDensity;
        relativeLayout.setMinimumHeight(((int) (4000 / dp)));

        numberView = relativeLayout.findViewById(R.id.ver_numero_font);
        textView = relativeLayout.findViewById(R.id.ver_texto_font);
        Button ok = relativeLayout.findViewById(R.id.ok);
        Button cancel = relativeLayout.findViewById(R.id.cancel);

        String lang = utils.getLanguage(context);

        String verseText = utils.translateText(verseCursor.getString(verseCursor.getColumnIndex("texto")), lang);

        textView.setText(verseText);
        numberView.setText(verseCursor.getString(verseCursor.getColumnIndex("numero")));

        dialog.setContentView(relativeLayout);

        dialog.show();

        // Attaching the listener does not fire it, so nothing is staged until the bar moves, and
        // pressing OK without moving it applies no size.
        fontSeekBar = relativeLayout.findViewById(R.id.fontSeekBar);

        fontSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each seek bar step adds 4 to a base size of 16
                editor.putInt("fontSize", (progress * 4) + 16);
                // At progress 3, the verse text gets 3 * 4 + 16 = 28 and the verse number gets 30.
                // Both values are in sp.
                textView.setTextSize((progress * 4) + 16);
                numberView.setTextSize((progress * 4) + 16 + 2);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply is called before the activity starts so the restarted ViejoServir finds
                // the new size in the shared preferences.
                editor.apply();
                dialog.dismiss();
                Intent main = new Intent(context, ViejoServir.class);
                main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                main.putExtra("Ver", verseNumber);
                main.putExtra("Book", bookNumber);
                main.putExtra("Chap", chapterNumber);
                main.putExtra("ChapQuant", chapterQuantity);
                main.putExtra("BookName", bookName);
                main.putExtra("Daily", daily);
                // The cast on the next line requires context to be an Activity, and (0,0) turns
                // off the transition animation.
                context.startActivity(main);
                ((Activity)context).overridePendingTransition(0,0);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The preview text has already been copied into the views, so the cursor and database can
        // be closed while the dialog stays open.
        verseCursor.close();
        database.close();

    }

}
