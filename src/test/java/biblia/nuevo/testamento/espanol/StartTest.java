/*
 * Follows a first start from the launcher: Splash goes to IntroActivity, skipping the intro starts
 * ConcupiscencPrincipal with Ref "IntroActivity", and home's book grid fills with 27 books. Each
 * step builds the next activity from the intent the previous one started.
 */
package biblia.nuevo.testamento.espanol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherLeadsThroughIntroToTheBookGrid() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent intro = shadowOf(splash).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());

        IntroActivity introActivity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        introActivity.findViewById(R.id.introSkip).performClick();
        Intent home = shadowOf(introActivity).getNextStartedActivity();
        assertEquals("IntroActivity", home.getStringExtra("Ref"));

        ConcupiscencPrincipal main = Robolectric.buildActivity(ConcupiscencPrincipal.class, home).setup().get();
        final GridView grid = main.findViewById(R.id.librosList);
        // The count is polled with Wait.until rather than read once right after setup.
        Wait.until(() -> grid.getAdapter().getCount() == 27);
    }
}
