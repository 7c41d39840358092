/*
 * Drives ConnettiActivity sign-in against the charger that ChargerTestBase starts. Most tests type
 * a password, run the main looper until an activity or toast appears, then check what sign-in left
 * in MySocket's static fields. Cases cover two passwords that open the settings screen, an unknown
 * password and an access code the charger refuses. They also cover a reply split across two TCP
 * segments, and the Wi-Fi button dropping the socket before resume builds a new one.
 */
package it.soltanor.ecobat.Controller;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import it.soltanor.ecobat.R;
import it.soltanor.ecobat.Utility.MySocket;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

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
        // entra returns only once ConnettiActivity has started its next activity, so by the
        // assertions below the charger's reply has been parsed into MySocket's statics.
        Intent settaggi = entra("<SERVICE_PASSWORD>");

        assertEquals(SettaggiActivity.class.getName(), settaggi.getComponent().getClassName());
        assertTrue(settaggi.getExtras().getBoolean("superUser"));
        // 12 is the model id the charger was created with in ChargerTestBase.avvia, read back from
        // its reply.
        assertEquals(12, MySocket.staticidmodello);
        assertEquals("000 001 000 240 001 224 000 200 000 001 000 050 010 005", MySocket.staticconfiguration);
        assertEquals("[0-STANDARD, 1-GEL, 2-AGM, 3-FAST]", MySocket.staticcurve.toString());
    }

    @Test
    public void replyArrivingInTwoSegmentsIsReadWhole() throws Exception {
        // Port 0 lets the system pick a free port, and the property then points the app at this
        // relay instead of at the charger.
        final ServerSocket proxy = new ServerSocket(0);
        final int porta = charger.getPort();
        System.setProperty("ecobat.charger.port", String.valueOf(proxy.getLocalPort()));
        // between the app and the stand-in: each reply goes on in two pieces, 50 ms apart
        new Thread(() -> {
            try (Socket app = proxy.accept(); Socket stand = new Socket("127.0.0.1", porta)) {
                byte[] b = new byte[10000];
                // Each pass relays one request and then one reply. A read returning -1 or 0 when
                // the app closes its end stops the loop.
                for (int n; (n = app.getInputStream().read(b)) > 0; ) {
                    stand.getOutputStream().write(b, 0, n);
                    n = stand.getInputStream().read(b);
                    // n / 2 followed by n - n / 2 covers every byte even for odd n; for example, n
                    // = 7 sends 3 bytes and then 4.
                    app.getOutputStream().write(b, 0, n / 2);
                    // The pause makes the first half arrive on its own, so a reader that kept only
                    // its first read would hold a truncated reply.
                    Thread.sleep(50);
                    app.getOutputStream().write(b, n / 2, n - n / 2);
                }
            } catch (Exception chiuso) {
                // the app closed the connection
            }
        }).start();

        Intent settaggi = entra("<SERVICE_PASSWORD>");
        // Only the already accepted connection is needed, so the listening socket is closed while
        // the relay thread keeps serving it.
        proxy.close();

        assertEquals(SettaggiActivity.class.getName(), settaggi.getComponent().getClassName());
        assertEquals("000 001 000 240 001 224 000 200 000 001 000 050 010 005", MySocket.staticconfiguration);
        assertEquals("[0-STANDARD, 1-GEL, 2-AGM, 3-FAST]", MySocket.staticcurve.toString());
    }

    @Test
    public void userPasswordSignsInAsUser() throws Exception {
        // This password still signs in, but the superUser extra it hands on is false.
        assertFalse(entra("<USER_PASSWORD>").getExtras().getBoolean("superUser"));
    }

    @Test
    public void unknownPasswordOpensNothing() throws Exception {
        // There is no waiting here, so the toast must already be shown when the click returns.
        ConnettiActivity connetti = accedi("guess");

        assertEquals("Please, insert a valid password.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(connetti).getNextStartedActivity());
    }

    @Test
    public void refusedAccessCodeShowsWrongPassword() throws Exception {
        // Restarts the charger with a different access code, so it refuses the code the app sends.
        avvia("1234");
        ConnettiActivity connetti = accedi("<SERVICE_PASSWORD>");

        final String sbagliata = connetti.getString(R.string.wrongpassword);
        attendi(() -> sbagliata.equals(ShadowToast.getTextOfLatestToast()));
        // After a refusal no access code is stored.
        assertNull(MySocket.staticcodiceaccesso);
        assertNull(shadowOf(connetti).getNextStartedActivity());
        // the sign-in thread ends after the refusal
        attendi(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> Arrays.toString(t.getStackTrace()).contains("MySocket$Open")));
    }

    @Test
    public void wifiButtonDropsSocketAndResumeReconnects() throws Exception {
        ActivityController<ConnettiActivity> controller = Robolectric.buildActivity(ConnettiActivity.class).setup();
        ConnettiActivity connetti = controller.get();
        MySocket primo = connetti.mySocket;
        attendiConnessione(primo);
        WifiManager wifi = (WifiManager) connetti.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is turned off first, so the later check shows that the button turned it back on.
        wifi.setWifiEnabled(false);

        // The button is found by its label in the view tree and clicked.
        conTesto(connetti.getWindow().getDecorView(), "Wi-Fi").performClick();

        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(connetti).getNextStartedActivity().getAction());
        // Besides opening the Wi-Fi settings, the click drops the activity's socket.
        assertNull(connetti.mySocket);
        assertTrue(wifi.isWifiEnabled());
        // The pause and resume must create a new MySocket instance, which then has to connect
        // again.
        controller.pause().resume();
        assertNotNull(connetti.mySocket);
        assertNotSame(primo, connetti.mySocket);
        attendiConnessione(connetti.mySocket);
    }
}
