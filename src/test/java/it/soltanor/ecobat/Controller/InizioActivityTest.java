/*
 * Exercises the start screen and its navigation drawer. The launcher intent must name
 * InizioActivity, and the forward button must open sign-in. Each of the six drawer positions is
 * built, bound and clicked through MenuAdapter to see which screen it starts. The last test clicks
 * the header and footer children and the toolbar title, checking the intents started and that the
 * drawer ends fully open. A fresh activity is built before every test.
 */
package it.soltanor.ecobat.Controller;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.soltanor.ecobat.Adapter.MenuAdapter;
import it.soltanor.ecobat.R;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InizioActivityTest {

    private InizioActivity activity;

    @Before
    public void avvia() {
        // setup runs create, start and resume, so the views and the drawer's adapter exist before
        // each test.
        activity = Robolectric.buildActivity(InizioActivity.class).setup().get();
    }

    @Test
    public void launcherOpensSignIn() {
        Intent launcher = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        assertEquals(InizioActivity.class.getName(), launcher.getComponent().getClassName());
        assertNotNull(activity.getSupportActionBar());
        assertNotNull(activity.findViewById(R.id.DrawerLayout));

        activity.findViewById(R.id.go_avanti).performClick();

        assertEquals(ConnettiActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerRowsOpenTheirScreens() {
        RecyclerView menu = activity.findViewById(R.id.RecyclerView);
        MenuAdapter adapter = (MenuAdapter) menu.getAdapter();
        // Six positions: a header at 0, screen rows at 1 to 4 and a footer at 5, matching the two
        // arrays below.
        assertEquals(6, adapter.getItemCount());
        Application app = RuntimeEnvironment.getApplication();
        Class<?>[] schermate = {null, ConnettiActivity.class, AppUserGuideActivity.class,
                FR1OperationGuideActivity.class, AboutActivity.class, null};
        String[] titoli = {null, "Sign in", "App user guide", "Operation guide", "About", null};

        for (int i = 0; i < schermate.length; i++) {
            // Rows are created and bound by hand, so the check does not depend on the RecyclerView
            // having laid them out.
            MenuAdapter.ViewHolder riga = adapter.createViewHolder(menu, adapter.getItemViewType(i));
            adapter.bindViewHolder(riga, i);
            riga.itemView.performClick();
            // Row clicks are read from the application's shadow. getNextStartedActivity also
            // consumes the intent, so each row sees only what its own click started.
            Intent aperta = shadowOf(app).getNextStartedActivity();
            if (schermate[i] == null) {
                // The header and footer positions have no rowText view, and clicking them starts
                // nothing.
                assertNull(riga.itemView.findViewById(R.id.rowText));
                assertNull(aperta);
            } else {
                assertEquals(titoli[i], ((TextView) riga.itemView.findViewById(R.id.rowText)).getText());
                assertEquals(schermate[i].getName(), aperta.getComponent().getClassName());
                // Each row starts its screen in a new task, and the flag is checked bit by bit.
                assertTrue((aperta.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            }
        }
    }

    @Test
    public void boundHandlersStartWhatTheyName() {
        RecyclerView menu = activity.findViewById(R.id.RecyclerView);
        MenuAdapter adapter = (MenuAdapter) menu.getAdapter();
        // View types 0 and 2 build the header and the footer. Their children are clicked by
        // position, so reordering them in the layout changes what these clicks hit.
        ViewGroup header = (ViewGroup) adapter.createViewHolder(menu, 0).itemView;
        ViewGroup footer = (ViewGroup) adapter.createViewHolder(menu, 2).itemView;

        header.getChildAt(0).performClick();
        assertEquals(ConnettiActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // not signed in: connetti goes to sign-in
        header.getChildAt(1).performClick();
        assertEquals(ConnettiActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        footer.getChildAt(0).performClick();
        // The footer's first child opens the site with ACTION_VIEW.
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.vendor.example", link.getDataString());
        footer.getChildAt(1).performClick();
        // The second footer child starts a wrapper intent, and the mail intent sits inside it as
        // EXTRA_INTENT. Its data's scheme-specific part is the support address.
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("support@vendor.example", email.getData().getSchemeSpecificPart());

        activity.findViewById(R.id.toolbar_title).performClick();
        // Clicking the title starts the drawer's slide, and idling a second lets the posted
        // animation steps run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DrawerLayout drawer = activity.findViewById(R.id.DrawerLayout);
        drawer.computeScroll(); // ends the slide
        // Runs anything the final scroll posted before the drawer's state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }
}
