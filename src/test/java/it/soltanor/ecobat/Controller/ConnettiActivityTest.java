package it.soltanor.ecobat.Controller;

import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import it.soltanor.ecobat.R;
import it.soltanor.ecobat.Utility.MySocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnettiActivityTest extends ChargerTestBase {

    @Test
    public void servicePasswordSignsInAsSuperUser() throws Exception {
        Intent settaggi = entra("<SERVICE_PASSWORD>");

        assertEquals(SettaggiActivity.class.getName(), settaggi.getComponent().getClassName());
        assertTrue(settaggi.getExtras().getBoolean("superUser"));
        assertEquals(12, MySocket.staticidmodello);
        assertEquals("000 001 000 240 001 224 000 200 000 001 000 050 010 005", MySocket.staticconfiguration);
        assertEquals("[0-STANDARD, 1-GEL, 2-AGM, 3-FAST]", MySocket.staticcurve.toString());
    }

    @Test
    public void userPasswordSignsInAsUser() throws Exception {
        assertFalse(entra("<USER_PASSWORD>").getExtras().getBoolean("superUser"));
    }

    @Test
    public void unknownPasswordOpensNothing() throws Exception {
        ConnettiActivity connetti = accedi("guess");

        assertEquals("Please, insert a valid password.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(connetti).getNextStartedActivity());
    }

    @Test
    public void refusedAccessCodeShowsWrongPassword() throws Exception {
        avvia("1234");
        ConnettiActivity connetti = accedi("<SERVICE_PASSWORD>");

        final String sbagliata = connetti.getString(R.string.wrongpassword);
        attendi(() -> sbagliata.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(MySocket.staticcodiceaccesso);
        assertNull(shadowOf(connetti).getNextStartedActivity());
    }

    @Test
    public void wifiButtonDropsSocketAndResumeReconnects() throws Exception {
        ActivityController<ConnettiActivity> controller = Robolectric.buildActivity(ConnettiActivity.class).setup();
        ConnettiActivity connetti = controller.get();
        MySocket primo = connetti.mySocket;
        attendiConnessione(primo);

        conTesto(connetti.getWindow().getDecorView(), "Wi-Fi").performClick();

        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(connetti).getNextStartedActivity().getAction());
        assertNull(connetti.mySocket);
        controller.pause().resume();
        assertNotNull(connetti.mySocket);
        assertNotSame(primo, connetti.mySocket);
        attendiConnessione(connetti.mySocket);
    }
}
