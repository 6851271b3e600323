/*
 * Shows the book list in a dialog and starts EjercitosCristo for the book the user taps. The books
 * come from a BibleDatabase cursor, bound through a VerseCursorAdapter into the layout's ListView
 * below a title row that cannot be selected. The row number comes from the "_id" column and the
 * row name from the "nombre" column, and each name is translated into the current language as its
 * row is drawn. A tap saves the book number as "lastBook" in "BiblePreferences", dismisses the
 * dialog and starts EjercitosCristo with the number and the name. The cursor belongs to the dialog
 * and is closed only when the dialog is dismissed.
 */
package biblia.nuevo.testamento.espanol;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Lists the books in a dialog, marks the current one, and opens EjercitosCristo for the chosen book.
 */
public class BookListDialog {

    private final AppHelper utils = AppHelper.INSTANCE;
    private Context context;
    private TextView selectedNumberView;
    private TextView selectedNameView;
    private SharedPreferences preferences;
    private ListView bookListView;

    public BookListDialog(Context context) {
        this.context = context;
    }

    /**
     * selectedBook is compared with the number parsed from each row to mark that row, and is also
     * passed to setSelection once the list has laid out.
     */
    public void showBookList(final int selectedBook) {

        BibleDatabase database = new BibleDatabase(context);
        database.open();

        final Cursor bookList = database.getBookRange(0,100);
        preferences = context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.santos_verdad, null);

        float dp = context.getResources().getDisplayMetrics().scaledDensity;
        // The minimum height is 4000 divided by scaledDensity, so at a scaledDensity of 2.0 it is
        // 2000 px.
        relativeLayout.setMinimumHeight(((int) (4000 / dp)));

        dialog.setContentView(relativeLayout);

        // These two arrays pair up by index: "_id" fills uqueriasEsperando and "nombre" fills
        // libro_name, and getView later parses uqueriasEsperando back to an int.
        String[] from = new String[] { "_id", "nombre" };
        int[] to = new int[] { R.id.uqueriasEsperando, R.id.libro_name };

        /* String title */
        TextView title = new TextView(context);
        title.setText(context.getResources().getString(R.string.book_list));
        title.setTextSize(32);
        title.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        title.setGravity(Gravity.START);
        title.setBackgroundResource(R.drawable.border_bottom);
        title.setPadding(utils.dpToPx(context,15), utils.dpToPx(context,15), 0, utils.dpToPx(context,15));
        // A newly created view has no layout params yet, so the else branch normally runs. A
        // ListView header needs AbsListView.LayoutParams, which is why that type is used here.
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams)title.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height =  ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            layoutParams=new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        title.setLayoutParams(layoutParams);

        bookListView = relativeLayout.findViewById(R.id.librosListing);
        // Passing false for isSelectable keeps taps on the title away from the item listener. The
        // header also takes list position 0.
        bookListView.addHeaderView(title, null, false);
        bookListView.setDivider(null);
        // The adapter starts with a null cursor, and the real cursor is swapped in only after both
        // listeners are set.
        final SimpleCursorAdapter adapter = new VerseCursorAdapter(
                context, R.layout.convocados_tropiezan, null, from, to, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                TextView bookNumber = row.findViewById(R.id.uqueriasEsperando);
                TextView bookName = row.findViewById(R.id.libro_name);
                ImageView bookImage = row.findViewById(R.id.book);
                // The row number is read back from the text the adapter bound, so a value that is
                // not numeric would throw NumberFormatException.
                int bookNumberInt = Integer.parseInt(bookNumber.getText().toString());
                String book = utils.translateText(bookName.getText().toString(), utils.getLanguage(context));
                bookName.setText(book);

                // Rows are recycled, so the tint is set on both branches. Without the else branch,
                // a reused row would keep the dark gray of the selected book.
                if (bookNumberInt == selectedBook){
                    // The list has a header view, so rows are shifted by one
                    bookListView.setItemChecked(position+1, true);
                    bookImage.setColorFilter(context.getResources().getColor(R.color.colorDarkGray));
                } else {
                    bookImage.setColorFilter(context.getResources().getColor(R.color.colorPrimary));
                }

                return row;
            }
        };
        bookListView.setAdapter(adapter);

        bookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Number and name are read from the tapped row's views. The name is therefore the
                // translated text that getView set.
                selectedNumberView = view.findViewById(R.id.uqueriasEsperando);
                final int bookNumber = Integer.parseInt(selectedNumberView.getText().toString());
                selectedNameView = view.findViewById(R.id.libro_name);
                final String bookName = selectedNameView.getText().toString();

                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("lastBook", bookNumber);
                editor.apply();

                view.setSelected(true);
                dialog.dismiss();

                final Intent activity = new Intent(context, EjercitosCristo.class);
                // NEW_TASK lets a plain Context start the activity. CLEAR_TOP removes any
                // activities above an existing EjercitosCristo.
                activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.putExtra("Book", bookNumber);
                activity.putExtra("BookName", bookName);

                context.startActivity(activity);
            }
        });

        adapter.swapCursor(bookList);
        database.close();

        // setSelection is posted so that it runs after the list has laid out with its new data.
        bookListView.post(new Runnable() {
            @Override
            public void run() {
                bookListView.setSelection(selectedBook);
            }
        });

        // However the dialog closes, its cursor is released
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                bookList.close();
            }
        });
        dialog.show();

    }

}
