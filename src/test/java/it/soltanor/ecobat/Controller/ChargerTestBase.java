package it.soltanor.ecobat.Controller;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import it.soltanor.ecobat.R;
import it.soltanor.ecobat.Utility.MySocket;
import it.soltanor.ecobat.Utility.MyStatic;
import stubs.ChargerStandIn;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the charger stand-in on this machine, with MySocket pointed at it, for each test.
 */
public abstract class ChargerTestBase {

    protected ChargerStandIn charger;

    @Before
    public void avviaCharger() throws Exception {
        avvia("<ACCESS_CODE>");
    }

    protected void avvia(String codiceAccesso) throws Exception {
        if (charger != null) {
            charger.close();
        }
        charger = new ChargerStandIn(0, codiceAccesso, 12);
        System.setProperty("ecobat.charger.port", String.valueOf(charger.getPort()));
    }

    @After
    public void chiudi() throws Exception {
        MySocket socket = (MySocket) campo(MySocket.class, "mySocket").get(null);
        if (socket != null) {
            socket.close();
        }
        charger.close();
        MyStatic.alreadyOpenSettaggi = false;
    }

    private static Field campo(Class<?> classe, String nome) throws Exception {
        Field f = classe.getDeclaredField(nome);
        f.setAccessible(true);
        return f;
    }

    /** Waits for the connect thread of MySocket. */
    static void attendiConnessione(final MySocket socket) throws Exception {
        final Field creato = campo(MySocket.class, "socketCreato");
        attendi(() -> {
            try {
                return creato.getBoolean(socket);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Runs the main looper until the condition holds, while the app's threads work. */
    static void attendi(BooleanSupplier condizione) throws InterruptedException {
        long fine = System.currentTimeMillis() + 10000;
        while (!condizione.getAsBoolean()) {
            if (System.currentTimeMillis() > fine) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the password on a connected ConnettiActivity and presses its connect button. */
    static ConnettiActivity accedi(String password) throws Exception {
        ConnettiActivity connetti = Robolectric.buildActivity(ConnettiActivity.class).setup().get();
        attendiConnessione(connetti.mySocket);
        ((EditText) connetti.findViewById(R.id.password)).setText(password);
        connetti.findViewById(R.id.connettiCaricaBatteria).performClick();
        return connetti;
    }

    /** Signs in with the password; returns the intent that ConnettiActivity then starts. */
    static Intent entra(String password) throws Exception {
        final ConnettiActivity connetti = accedi(password);
        final Intent[] avviata = new Intent[1];
        attendi(() -> (avviata[0] = shadowOf(connetti).getNextStartedActivity()) != null);
        return avviata[0];
    }

    /** The view, below root, that shows the text: a control bound in the layout. */
    static View conTesto(View root, String testo) {
        if (root instanceof TextView && testo.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = conTesto(((ViewGroup) root).getChildAt(i), testo);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
