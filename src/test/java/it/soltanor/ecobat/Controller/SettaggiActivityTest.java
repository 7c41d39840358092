/*
 * Tests the settings screen after a real sign-in against the charger from ChargerTestBase. apri
 * signs in and builds SettaggiActivity from the intent that sign-in started, so the screen reads
 * the configuration and curves stored in MySocket. The tests check the spinners' items and
 * preselection, and which controls the superUser extra enables. They also check that a permitted
 * upload rewrites the stored configuration while a refused one is not sent. Finally, a missing
 * configuration or Reset must send the user back to sign-in.
 */
package it.soltanor.ecobat.Controller;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import it.soltanor.ecobat.R;
import it.soltanor.ecobat.Utility.MySocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettaggiActivityTest extends ChargerTestBase {

    private static SettaggiActivity apri(String password) throws Exception {
        // Builds the screen with the same extras, superUser included, that ConnettiActivity hands
        // over.
        Intent intent = entra(password);
        return Robolectric.buildActivity(SettaggiActivity.class, intent).setup().get();
    }

    /**
     * Renders a spinner as its items separated by spaces, with a star before the selected one. For
     * example, items 24, 36 and 48 with the first selected give "*24 36 48".
     */
    private static String elenco(Spinner spinner) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < spinner.getCount(); i++) {
            s.append(i == spinner.getSelectedItemPosition() ? "*" : "").append(spinner.getItemAtPosition(i)).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void superUserSeesChargerCurvesAndModelValuesPreselected() throws Exception {
        SettaggiActivity settaggi = apri("<SERVICE_PASSWORD>");
        Spinner curve = settaggi.findViewById(R.id.profiliCarica);
        Spinner corrente = settaggi.findViewById(R.id.corrente);
        Spinner tensione = settaggi.findViewById(R.id.tensione);

        // The preselections follow the stored configuration. 000 001 gives curve 1, 000 240 gives
        // 240, read as 24 V, and 001 224 gives 1*256+224 = 480, read as 48 A.
        assertEquals("0-STANDARD *1-GEL 2-AGM 3-FAST", elenco(curve));
        assertEquals("30 40 *48 60", elenco(corrente));
        assertEquals("*24 36 48", elenco(tensione));
        // With superUser true, both value spinners and the upload button are enabled.
        assertTrue(corrente.isEnabled() && tensione.isEnabled() && settaggi.findViewById(R.id.uploadButton).isEnabled());
    }

    @Test
    public void userSeesValuesDisabled() throws Exception {
        SettaggiActivity settaggi = apri("<USER_PASSWORD>");

        assertEquals("30 40 *48 60", elenco((Spinner) settaggi.findViewById(R.id.corrente)));
        assertFalse(settaggi.findViewById(R.id.corrente).isEnabled());
        assertFalse(settaggi.findViewById(R.id.tensione).isEnabled());
        assertFalse(settaggi.findViewById(R.id.uploadButton).isEnabled());
    }

    @Test
    public void permittedUploadIsSentAndReplyBecomesConfiguration() throws Exception {
        SettaggiActivity settaggi = apri("<SERVICE_PASSWORD>");
        ((Spinner) settaggi.findViewById(R.id.profiliCarica)).setSelection(3);
        ((Spinner) settaggi.findViewById(R.id.tensione)).setSelection(1);
        ((Spinner) settaggi.findViewById(R.id.corrente)).setSelection(1);
        // The selections reach the activity's fields through its listeners on the looper, so the
        // test waits until curve 3, 36 V and 40 A are recorded.
        attendi(() -> settaggi.curvaBegin == 3 && settaggi.tensioneBegin == 36 && settaggi.correnteBegin == 40);

        settaggi.findViewById(R.id.uploadButton).performClick();

        // The confirmation dialog does not appear while the click runs, so the looper is run until
        // it shows.
        attendi(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // curve 3, 36 V as 360 = 1*256+104, 40 A as 400 = 1*256+144: what the charger now holds
        assertEquals("000 003 001 104 001 144 000 200 000 001 000 050 010 005", MySocket.staticconfiguration);
    }

    @Test
    public void refusedCombinationIsNotSent() throws Exception {
        SettaggiActivity settaggi = apri("<SERVICE_PASSWORD>");
        ((Spinner) settaggi.findViewById(R.id.tensione)).setSelection(2);
        ((Spinner) settaggi.findViewById(R.id.corrente)).setSelection(3);
        // 48 V with 60 A is a pair the database refuses for model 12 (see MyDatabaseTest), so the
        // click must stop before sending.
        attendi(() -> settaggi.tensioneBegin == 48 && settaggi.correnteBegin == 60);
        Dialog prima = ShadowDialog.getLatestDialog();

        settaggi.findViewById(R.id.uploadButton).performClick();

        assertEquals("Wrong configuration!", ShadowToast.getTextOfLatestToast());
        // The latest dialog is still the one from before the click, so no upload dialog opened,
        // and the stored configuration is unchanged.
        assertEquals(prima, ShadowDialog.getLatestDialog());
        assertEquals("000 001 000 240 001 224 000 200 000 001 000 050 010 005", MySocket.staticconfiguration);
    }

    @Test
    public void withoutConfigurationSignInStartsAgain() {
        // No stored configuration, as after a Reset or with no sign-in.
        MySocket.staticconfiguration = null;
        SettaggiActivity settaggi = Robolectric.buildActivity(SettaggiActivity.class,
                new Intent().putExtra("superUser", true)).setup().get();

        assertEquals(ConnettiActivity.class.getName(), shadowOf(settaggi).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settaggi.isFinishing());
    }

    @Test
    public void resetClosesConnectionAndSignInStartsAgain() throws Exception {
        SettaggiActivity settaggi = apri("<SERVICE_PASSWORD>");

        // Reset is found by its label.
        conTesto(settaggi.getWindow().getDecorView(), "Reset").performClick();

        // Reset clears the stored configuration before reopening sign-in.
        assertNull(MySocket.staticconfiguration);
        assertEquals(ConnettiActivity.class.getName(), shadowOf(settaggi).getNextStartedActivity().getComponent().getClassName());
        // signing in again lists the charger's curves once
        assertEquals("0-STANDARD *1-GEL 2-AGM 3-FAST", elenco((Spinner) apri("<SERVICE_PASSWORD>").findViewById(R.id.profiliCarica)));
    }
}
