package biblia.nuevo.testamento.espanol;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of every screen: an AppCompat activity (action bar, night mode, loaders).
 */
public class BaseActivity extends AppCompatActivity {
}
