/*
 * Tests the history screen against the charger from ChargerTestBase. Before each test the static
 * cycle list is cleared, MySocket's shared instance is connected, and StoricoActivity loads its
 * first page of cycles. The tests check the cycle rows and loading the next page, and the counters
 * tab built with StoricoAdapter. They also check CSV export of either tab, including storage that
 * cannot be written and a missing storage permission. esporta grants the permission, clicks the
 * footer link and reads back the file that the send intent points at.
 */
package it.soltanor.ecobat.Controller;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import it.soltanor.ecobat.R;
import it.soltanor.ecobat.Utility.MySocket;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoricoActivityTest extends ChargerTestBase {

    private StoricoActivity storico;
    private ListView cicli;

    @Before
    public void apri() throws Exception {
        // The cycle list is static, so clearing it keeps an earlier test's cycles out of this
        // screen.
        MySocket.staticcicli = null;
        // The shared instance is connected first, so the screen's request finds an open socket.
        attendiConnessione(MySocket.getInstance(RuntimeEnvironment.getApplication()));
        storico = Robolectric.buildActivity(StoricoActivity.class).setup().get();
        cicli = storico.findViewById(R.id.list_cicli);
        // The adapter appears only once the cycles reply has been handled.
        attendi(() -> cicli.getAdapter() != null);
    }

    private static String testo(View riga, int id) {
        return ((TextView) riga.findViewById(id)).getText().toString();
    }

    @Test
    public void cyclesListThenLoadMore() throws Exception {
        // the first page holds cycles 1..9; cycle 7 ends with code 20, none of the 16 known
        assertEquals(8, cicli.getAdapter().getCount());
        // getView is called with no recycled view, so the row is built fresh from the adapter's
        // data.
        View riga = cicli.getAdapter().getView(0, null, cicli);
        assertEquals("1", testo(riga, R.id.numerociclo));
        assertEquals("1", testo(riga, R.id.indicecurva));
        assertEquals("Stopped by user", testo(riga, R.id.codiceerrore));
        // The list shows voltages with one decimal and a V unit, while the CSV writes the same
        // number without the unit.
        assertEquals("23.1 V", testo(riga, R.id.tensioneminima));
        assertEquals("28.7 V", testo(riga, R.id.tensionemassima));
        assertEquals("101 AH", testo(riga, R.id.ah));
        assertEquals("6h 6m", testo(riga, R.id.tempototale));
        assertEquals("1h 6m", testo(riga, R.id.timerfase2));

        storico.findViewById(R.id.caricaCicli).performClick();

        // the next page: cycles 10..14 (14 ends with code 20) and four empty slots
        attendi(() -> cicli.getAdapter().getCount() == 16);
        // After loading there are 16 rows, and index 8, the first after the first page's 8 rows,
        // holds cycle 10.
        assertEquals("10", testo(cicli.getAdapter().getView(8, null, cicli), R.id.numerociclo));
    }

    @Test
    public void countersTabListsLabelValueAndDescription() throws Exception {
        storico.findViewById(R.id.contatoriText).performClick();

        final ListView contatori = storico.findViewById(R.id.list_storico);
        attendi(() -> contatori.getAdapter() != null);
        assertEquals(View.VISIBLE, contatori.getVisibility());
        // Switching to counters shows their list and hides the cycles list.
        assertEquals(View.GONE, cicli.getVisibility());
        String[] labels = storico.getResources().getStringArray(R.array.labels_storico);
        String[] descrizioni = storico.getResources().getStringArray(R.array.descrizione_labels_storico);
        // how many of the 14 cycles ended with each code
        String[] valori = "2 3 2 3 2 0 0 0 0 0 0 0 0 0 0 0".split(" ");
        // One row per value in the counters reply. Labels and descriptions come from resource
        // arrays at the same index, the way StoricoAdapter pairs them.
        assertEquals(valori.length, contatori.getAdapter().getCount());
        for (int i = 0; i < valori.length; i++) {
            View riga = contatori.getAdapter().getView(i, null, contatori);
            assertArrayEquals(new String[]{labels[i], valori[i], descrizioni[i]},
                    new String[]{testo(riga, R.id.label), testo(riga, R.id.valore), testo(riga, R.id.descrizione)});
        }
    }

    private String esporta() throws Exception {
        // The permission is granted before the click; without it the click only asks for it (see
        // csvWithoutPermissionAsksForIt).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        storico.findViewById(R.id.collegamentoFooter).performClick();
        Intent invio = shadowOf(storico).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, invio.getAction());
        // The CSV is passed as a file Uri in EXTRA_STREAM and read back from disk by its path.
        File csv = new File(((Uri) invio.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("storico.csv", csv.getName());
        return new String(Files.readAllBytes(csv.toPath()));
    }

    @Test
    public void csvOfCountersTab() throws Exception {
        storico.findViewById(R.id.contatoriText).performClick();
        attendi(() -> ((ListView) storico.findViewById(R.id.list_storico)).getAdapter() != null);

        String csv = esporta();

        // Every field is quoted: a header row, then one row per counter, so 16 counters give 17
        // lines.
        assertTrue(csv.startsWith("\"Label\",\"Value\"\n\"Complete charge\",\"2\"\n\"Stopped by user\",\"3\"\n"));
        assertEquals(17, csv.split("\n").length);
    }

    @Test
    public void csvOfCyclesTabSkipsEmptySlots() throws Exception {
        storico.findViewById(R.id.caricaCicli).performClick();
        attendi(() -> cicli.getAdapter().getCount() == 16);

        String[] righe = esporta().split("\n");

        // header and the 14 cycles; unknown codes are written as numbers
        assertEquals(15, righe.length);
        // A cycle row holds number, curve, end reason, minimum and maximum voltage without unit,
        // Ah, then four times. Index 1 is the first cycle because index 0 is the header.
        assertEquals("\"1\",\"1\",\"Stopped by user\",\"23.1\",\"28.7\",\"101\",\"6h 6m\",\"2h 6m\",\"3h 0m\",\"1h 6m\"", righe[1]);
        assertTrue(righe[7].startsWith("\"7\",\"3\",\"20\","));
    }

    @Test
    public void csvThatCannotBeWrittenIsNotSent() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A fresh temporary folder serves as external storage for this test.
        File sd = Files.createTempDirectory("sd").toFile();
        // a file stands where the CSV's folder goes, so the CSV can't be opened
        assertTrue(new File(sd, "Temp").createNewFile());
        ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
        storico.findViewById(R.id.collegamentoFooter).performClick();
        // a storage that can't be written
        ShadowEnvironment.setExternalStorageDirectory(new File(sd, "assente").toPath());
        storico.findViewById(R.id.collegamentoFooter).performClick();

        // Neither failed attempt started a send intent.
        assertNull(shadowOf(storico).getNextStartedActivity());
    }

    @Test
    public void csvWithoutPermissionAsksForIt() {
        storico.findViewById(R.id.collegamentoFooter).performClick();

        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(storico).getLastRequestedPermission().requestedPermissions[0]);
        // the permission request is all that starts: no CSV is sent
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(storico).getNextStartedActivity().getAction());
        // The permission request was the only activity started.
        assertNull(shadowOf(storico).getNextStartedActivity());
    }
}
