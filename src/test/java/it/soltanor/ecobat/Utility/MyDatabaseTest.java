/*
 * Queries MyDatabase through its shared instance and checks each lookup's rows in order. The
 * lookups cover product families and products, and product searches by cells, voltage and a ranges
 * code. They also cover a model's curves, currents, voltages and pipe-separated switch parameters,
 * and whether a current and voltage pair is permitted. colonna reads one column from every row and
 * closes the cursor. The last test checks that lookups still answer after reload.
 */
package it.soltanor.ecobat.Utility;

import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyDatabaseTest {

    private MyDatabase db;

    @Before
    public void apri() {
        db = MyDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The column of every row, from the first. */
    private static List<String> colonna(Cursor c, String nome) {
        List<String> valori = new ArrayList<>();
        // moveToFirst is false on an empty cursor, so an empty result gives an empty list, printed
        // as [].
        for (boolean riga = c.moveToFirst(); riga; riga = c.moveToNext()) {
            valori.add(c.getString(c.getColumnIndex(nome)));
        }
        // The cursor is closed here, so callers must not reuse it after colonna.
        c.close();
        return valori;
    }

    @Test
    public void productFamilies() {
        assertEquals("[Industrial, Light]", colonna(db.getFamiglie(), "Categoria").toString());
        assertEquals("[High frequency H, Traditional T]", colonna(db.getProdotti("Industrial"), "famiglia_prodotto").toString());
        // A null family gives a null cursor rather than an empty one, so colonna must not be
        // handed it.
        assertNull(db.getProdotti(null));
    }

    @Test
    public void productSearchByProducerRanges() {
        // 1012 ranges: 10 cells at 24 V fit T 24/50 (6..12) and H 24/60 (6..12)
        assertEquals("[T 24/50, H 24/60]", colonna(db.cercaProdotti(10f, 24f, "1012"), "model").toString());
        // 78 ranges: H 24/60 has none (0..0)
        assertEquals("[T 24/50]", colonna(db.cercaProdotti(10f, 24f, "78"), "model").toString());
        // A null first argument likewise yields null instead of a cursor.
        assertNull(db.cercaProdotti(null, 24f, "1012"));
    }

    @Test
    public void productSearchByType() {
        // The typed searches split the combined results: T 24/50 comes back as traditional and H
        // 24/60 as high frequency.
        assertEquals("[T 24/50]", colonna(db.cercaProdottiTradizionali(10f, 24f, "1012"), "model").toString());
        assertEquals("[S 36/30]", colonna(db.cercaProdottiTradizionali(15f, 36f, "78"), "model").toString());
        assertEquals("[H 24/60]", colonna(db.cercaProdottiHigh(10f, 24f, "1012"), "model").toString());
        // a zero bound leaves H 24/60 out of the 78 search
        assertEquals("[]", colonna(db.cercaProdottiHigh(0f, 24f, "78"), "model").toString());
        assertEquals("[L 12/20]", colonna(db.cercaProdottiHigh(5f, 12f, "78"), "model").toString());
    }

    @Test
    public void modelConfigurations() {
        // Rows come back as 1, 0, 3, 2, not sorted by curve number.
        assertEquals("[1, 0, 3, 2]", colonna(db.getProfiliDiCarica(12), "curva_n").toString());
        // The name AGM gives curve 2, the number the charger lists as 2-AGM.
        assertEquals("[2]", colonna(db.getProfiloCarica(12, "AGM"), "curva_n").toString());
        assertEquals("[30, 40, 48, 60]", colonna(db.getConfigurazioniCorrente(12), "corrente").toString());
        assertEquals("[24, 36, 48]", colonna(db.getConfigurazioniTensione(12), "voltage").toString());
        // Model 7 has the single voltage 12.
        assertEquals("[12]", colonna(db.getConfigurazioniTensione(7), "voltage").toString());
    }

    @Test
    public void permittedCombinations() {
        // The argument order is model, current, voltage: 48 A at 24 V is permitted, while 60 A at
        // 48 V is not.
        assertTrue(db.isConfigurazionePermessa(12, 48, 24));
        assertFalse(db.isConfigurazionePermessa(12, 60, 48));
        // current and voltage are not interchangeable
        assertFalse(db.isConfigurazionePermessa(12, 24, 48));
    }

    @Test
    public void switchParameters() {
        // Each switch lookup gives one pipe-separated string: four flags for curve 2, three for 48
        // A and two for 36 V.
        assertEquals("[0|0|1|1]", colonna(db.getSwitchCurve(12, 2), "parametri").toString());
        assertEquals("[0|1|1]", colonna(db.getSwitchCorrente(12, 48), "parametri").toString());
        assertEquals("[1|0]", colonna(db.getSwitchTensione(12, 36), "parametri").toString());
        // 12 is not one of model 12's voltages (24, 36 and 48), so there is no switch row.
        assertEquals("[]", colonna(db.getSwitchTensione(12, 12), "parametri").toString());
    }

    @Test
    public void reloadKeepsAnswering() {
        // After reload, a new getInstance call must still answer the permitted-pair query.
        MyDatabase.reload(RuntimeEnvironment.getApplication());

        assertTrue(MyDatabase.getInstance(RuntimeEnvironment.getApplication()).isConfigurazionePermessa(12, 48, 24));
    }
}
