/*
 * Runs the first-run intro: a ViewPager over six pages numbered 0 to 5 through SliderPagerAdapter,
 * with the action bar hidden. The skip button and the back key both go through leaveIntro. It
 * stores introShown so that later launches skip the intro, then starts the home screen and
 * finishes this one.
 */
package biblia.nuevo.testamento.espanol;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Arrays;

/**
 * The first-run pages (one PermissionPageFragment each); leaving them opens the home screen.
 */
public class IntroActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_pages);
        AppHelper.INSTANCE.setupWindow(this, getWindow());
        Analytics.INSTANCE.sendScreen(this, "Intro");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();

        final ViewPager pager = findViewById(R.id.introPager);
        final Button skipButton = findViewById(R.id.introSkip);
        // The list 0 to 5 gives the pages' numbers. BEHAVIOR_SET_USER_VISIBLE_HINT keeps the older
        // visibility callback for the pages.
        final SliderPagerAdapter adapter = new SliderPagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT, Arrays.asList(0, 1, 2, 3, 4, 5));
        pager.setAdapter(adapter);

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveIntro();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back does not step to an earlier page; it leaves the intro the same way skip does.
        leaveIntro();
    }

    // Marks the intro shown and opens the home screen
    private void leaveIntro() {
        AppHelper.INSTANCE.getPreferences(this).edit().putBoolean("introShown", true).apply();
        Intent intent = new Intent(this, ConcupiscencPrincipal.class);
        intent.putExtra("Ref", "IntroActivity");
        startActivity(intent);
        finish();
    }
}
