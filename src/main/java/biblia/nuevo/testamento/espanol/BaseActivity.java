package biblia.nuevo.testamento.espanol;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of every screen: an AppCompat activity (action bar, night mode, loaders) whose up button
 * closes it.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true marks up as handled, so no parent activity is started instead.
        finish();
        return true;
    }
}
