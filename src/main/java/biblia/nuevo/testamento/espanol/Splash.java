package biblia.nuevo.testamento.espanol;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * The launcher: keeps a shortcut's "ExtraData" for the home screen, then opens the intro on a
 * first run, else the home screen.
 */
public class Splash extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = AppHelper.INSTANCE.getPreferences(this);

        // The home screen opens the pending screen named here (empty for none)
        String extraData = getIntent().getStringExtra("ExtraData");
        // Always written, empty when absent, so a value from an earlier launch does not carry
        // over.
        prefs.edit().putString("ExtraData", extraData != null ? extraData : "").apply();

        Intent intent;
        // IntroActivity sets introShown when the intro is left.
        if (prefs.getBoolean("introShown", false)) {
            intent = new Intent(this, ConcupiscencPrincipal.class);
            intent.putExtra("Ref", "Splash");
        } else {
            intent = new Intent(this, IntroActivity.class);
        }
        startActivity(intent);
        // Finished so back never returns to this screen.
        finish();
    }
}
