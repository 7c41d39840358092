/*
 * Checks the two guide screens and the About screen. Each guide opens on a default page from
 * android_asset, and every tab loads its own page and is the only one drawn in white. The
 * operation guide also shares a file that must start with the PDF signature. provaSchede is the
 * tab check that both guide tests call, with matching arrays of tab ids and page names.
 */
package it.soltanor.ecobat.Controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import it.soltanor.ecobat.R;

import java.io.FileInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    /** Clicks each tab: its bundled page loads and only that tab is drawn selected (white text). */
    private void provaSchede(Activity guida, int webView, int[] schede, String[] pagine) throws Exception {
        WebView web = guida.findViewById(webView);
        for (int i = 0; i < schede.length; i++) {
            guida.findViewById(schede[i]).performClick();
            // The WebView shadow only records the URL, so the asset is opened on the next line to
            // prove the page is really packaged.
            assertEquals("file:///android_asset/" + pagine[i], shadowOf(web).getLastLoadedUrl());
            guida.getAssets().open(pagine[i]).close();
            for (int j = 0; j < schede.length; j++) {
                int colore = ((Button) guida.findViewById(schede[j])).getCurrentTextColor();
                // A tab's text is white exactly when it is the tab just clicked. For example,
                // after the second click only the second tab may be white.
                assertEquals(i == j, colore == Color.WHITE);
            }
        }
    }

    @Test
    public void appUserGuideTabs() throws Exception {
        AppUserGuideActivity guida = Robolectric.buildActivity(AppUserGuideActivity.class).setup().get();
        assertEquals("file:///android_asset/connecting.html",
                shadowOf((WebView) guida.findViewById(R.id.webViewPrincipale)).getLastLoadedUrl());

        // connecting is clicked last although it is the default page, so going back to the first
        // tab is checked too.
        provaSchede(guida, R.id.webViewPrincipale, new int[]{R.id.configuration, R.id.chargingData, R.id.connecting},
                new String[]{"configuration.html", "charging_data.html", "connecting.html"});
    }

    @Test
    public void operationGuideTabsAndPdf() throws Exception {
        FR1OperationGuideActivity guida = Robolectric.buildActivity(FR1OperationGuideActivity.class).setup().get();
        assertEquals("file:///android_asset/guidelines.html",
                shadowOf((WebView) guida.findViewById(R.id.webViewGuidelines)).getLastLoadedUrl());

        provaSchede(guida, R.id.webViewGuidelines, new int[]{R.id.troubleShooting, R.id.operation, R.id.safetyGuidelines},
                new String[]{"trouble.html", "operation.html", "guidelines.html"});

        // The PDF button is found by its label, using the same tree search as the charger tests.
        ChargerTestBase.conTesto(guida.getWindow().getDecorView(), "Send PDF").performClick();
        Intent pdf = shadowOf(guida).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
        Uri file = pdf.getParcelableExtra(Intent.EXTRA_STREAM);
        byte[] inizio = new byte[4];
        // The shared Uri is a file path, and reading 4 bytes fails the test on a shorter file.
        try (FileInputStream in = new FileInputStream(file.getPath())) {
            assertEquals(4, in.read(inizio));
        }
        // The first four bytes must be the PDF signature, so a non-PDF file fails here.
        assertEquals("%PDF", new String(inizio, "US-ASCII"));
    }

    @Test
    public void aboutScreen() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // myLeftMenu sets the toolbar title from the fourth_ string, which must read About.
        assertEquals("About", ((TextView) about.findViewById(R.id.toolbar_title)).getText());
        assertNotNull(about.findViewById(R.id.RecyclerView));
    }
}
