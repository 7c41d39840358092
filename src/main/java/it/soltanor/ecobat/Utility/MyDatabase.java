/*
 * Gives the app read access to a prebuilt SQLite database, spe.sqlite, which SQLiteAssetHelper
 * provides from the app's assets, through one shared instance returned by getInstance. The product
 * methods read the Prodotti table: getFamiglie lists categories, getProdotti lists the product
 * families in one category, and the three cercaProdotti variants match a voltage and a cell count
 * against range columns. The configuration methods read the configurazioni_* tables by charger
 * code cod_disp and return lists, a yes/no permission check, or the parametri column for one
 * chosen curve, current or voltage. Each query opens the database with getReadableDatabase and
 * returns its Cursor open for the caller to close, except isConfigurazionePermessa, which closes
 * its own.
 */
package it.soltanor.ecobat.Utility;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

/**
 *
 * rappresenta il db dell'app, permette di interrogare i dati
 * sulle configurazioni e sui prodotti
 *
 */
public class MyDatabase extends SQLiteAssetHelper {

    /**
     * Shared instance, created lazily by getInstance and never reset in this class.
     */
    private static MyDatabase mydb = null;
    private Context context;
    /**
     * Name of the asset database file and the schema version passed to SQLiteAssetHelper; reload
     * reuses the same version number.
     */
    private static final String DATABASE_NAME = "spe.sqlite";
    private static final int DATABASE_VERSION = 1;

    /**
     * restituisce l'unica istanza del db, aggiornandone il context
     */
    public static MyDatabase getInstance(Context context) {
        // Only the first caller's context builds the helper, and the superclass keeps that one;
        // later calls only replace the stored context field.
        if (mydb == null) {
            mydb = new MyDatabase(context);
        }
        mydb.setContext(context);

        return mydb;
    }

    /**
     * Public, so a separate helper can also be built directly; getInstance is the path that shares
     * a single one.
     */
    public MyDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Marks the current DATABASE_VERSION as a forced upgrade on the shared helper, so
     * SQLiteAssetHelper replaces the database with the asset copy instead of migrating it when an
     * upgrade to that version runs.
     */
    public static void reload(Context context) {

        getInstance(context).setForcedUpgradeVersion(DATABASE_VERSION);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * restituisce un cursor con i nomi delle famiglie di prodotti presenti nel
     * database
     */
    public Cursor getFamiglie() {
        // Grouping by Categoria yields one row per distinct category; id and famiglia_prodotto in
        // each row come from one of that category's rows, and the query does not fix which one.
        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String[] sqlSelect = {"id", "Categoria", "famiglia_prodotto"};
        String sqlTables = "Prodotti";

        qb.setTables(sqlTables);
        Cursor c = qb.query(db, sqlSelect, null, null,
                "Categoria", null, null, null);

        // The cursor is placed on its first row before it is returned; on an empty result
        // moveToFirst returns false and leaves no current row, which callers must handle.
        c.moveToFirst();
        return c;

    }


    /**
     * restituisce un cursor con i nomi di tutti i prodotti di una famiglia
     *
     * @param nomeFamiglia si suppone che il nome sia uno di quelli della
     *                     funzione precedente
     */


    public Cursor getProdotti(String nomeFamiglia) {
        // A null name returns null without touching the database, so callers must check for null
        // as well as for an empty cursor.
        if (nomeFamiglia == null) {
            return null;
        }

        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String[] sqlSelect = {"id", "famiglia_prodotto", "img", "pdf"};
        String sqlTables = "Prodotti";

        qb.setTables(sqlTables);
        // The argument is matched against Categoria, the column getFamiglie groups on, and
        // grouping by famiglia_prodotto gives one row per family name within that category.
        Cursor c = qb.query(db, sqlSelect, "Categoria = ?", new String[]{nomeFamiglia},
                "famiglia_prodotto", null, null, null);

        c.moveToFirst();
        return c;

    }


    /**
     * restituisce il prodotto che ha le caratteristiche richieste
     *
     * @param nCelle     numero di celle
     * @param tensione   tensione in uscita
     * @param produttore marca delle batterie
     */
    public Cursor cercaProdotti(Float nCelle, Float tensione, String produttore) {

        // Any null argument returns null without querying. The three bound values are whole-number
        // strings: tensione fills volt = ?, and nCelle fills both range ends, so a row matches
        // when its minimum is at most and its maximum at least the cell count. Example: nCelle
        // 12.0 and tensione 24.0 bind "24", "12", "12"; %.0f rounds, so 12.6 would bind "13".
        if (nCelle != null && tensione != null && produttore != null) {

            SQLiteDatabase db = getReadableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            String[] sqlSelect = {"id", "input_voltage_min", "input_voltage_max",
                    "model", "volt", "famiglia_prodotto", "tipo"};
            String sqlTables = "Prodotti";

            String whereClausole;
            qb.setTables(sqlTables);

            // A produttore equal to "1012", ignoring case, checks the min1012/max1012 range; every
            // other value checks min78/max78.
            if (produttore.equalsIgnoreCase("1012")) {
                whereClausole = "volt IS NOT NULL AND volt = ? " +
                        "AND min1012 IS NOT NULL AND max1012 IS NOT NULL " +
                        "AND min1012 <= ? AND max1012 >= ?";
            } else {
                whereClausole = "volt IS NOT NULL AND volt = ? " +
                        "AND min78 IS NOT NULL AND max78 IS NOT NULL " +
                        "AND min78 <= ? AND max78 >= ?";
            }
            Log.w("parametri", nCelle + " - " + tensione + " - " + produttore);
            Log.w("where", produttore + " - " + whereClausole);
            // Unlike the list methods there is no moveToFirst, so the cursor starts before its
            // first row; tipo is not filtered, so every in-range row of any type comes back.
            Cursor c = qb.query(db, sqlSelect, whereClausole, new String[]{
					String.format("%.0f", tensione),
                    String.format("%.0f", nCelle), String.format("%.0f", nCelle)}, null, null, null, null);

            return c;

        }

        return null;

    }
    /**
     * restituisce il prodotto che ha le caratteristiche richieste per i
     * traditional chargers
     *
     * @param nCelle     numero di celle
     * @param tensione   tensione in uscita
     * @param produttore marca delle batterie
     */
    public Cursor cercaProdottiTradizionali(Float nCelle, Float tensione, String produttore) {

        // Same null handling and binding as cercaProdotti; this variant also requires tipo to
        // match 'TRADITIONAL CHARGERS', drops rows whose range ends are 0, and returns both range
        // pairs and pdf. LIKE with no wildcards compares the whole text, ignoring ASCII case by
        // SQLite's default.
        if (nCelle != null && tensione != null && produttore != null) {

            SQLiteDatabase db = getReadableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            String[] sqlSelect = {"id", "input_voltage_min", "input_voltage_max",
                    "model", "volt", "famiglia_prodotto", "tipo", "min1012",
                    "max1012", "min78", "max78", "pdf"};
            String sqlTables = "Prodotti";

            String whereClausole;
            qb.setTables(sqlTables);

            if (produttore.equalsIgnoreCase("1012")) {
                whereClausole = "volt IS NOT NULL AND volt = ? AND tipo LIKE 'TRADITIONAL CHARGERS' "
                        + "AND min1012 IS NOT NULL AND max1012 IS NOT NULL "
                        + "AND min1012 <= ? AND max1012 >= ? AND min1012 <> 0 AND max1012 <> 0";
            } else {
                whereClausole = "volt IS NOT NULL AND volt = ? "
                        + "AND tipo LIKE 'TRADITIONAL CHARGERS' "
                        + "AND min78 IS NOT NULL AND max78 IS NOT NULL "
                        + "AND min78 <= ? AND max78 >= ? AND min78 <> 0 AND max78 <> 0";
            }
            Log.w("parametri", nCelle + " - " + tensione + " - " + produttore);
            Log.w("where", produttore + " - " + whereClausole);
            Cursor c = qb.query(db, sqlSelect, whereClausole, new String[]{
					String.format("%.0f", tensione),
                    String.format("%.0f", nCelle), String.format("%.0f", nCelle)}, null, null, null, null);

            return c;

        }

        return null;
    }

    /**
     * restituisce il prodotto che ha le caratteristiche richieste per i
     * high frequency chargers
     *
     * @param nCelle     numero di celle
     * @param tensione   tensione in uscita
     * @param produttore marca delle batterie
     */
    public Cursor cercaProdottiHigh(Float nCelle, Float tensione, String produttore) {

        // Same as cercaProdottiTradizionali except that tipo must match 'High Frequency'.
        if (nCelle != null && tensione != null && produttore != null) {

            SQLiteDatabase db = getReadableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            String[] sqlSelect = {"id", "input_voltage_min", "input_voltage_max",
                    "model", "volt", "famiglia_prodotto", "tipo", "min1012",
                    "max1012", "min78", "max78", "pdf"};
            String sqlTables = "Prodotti";

            String whereClausole;
            qb.setTables(sqlTables);

            if (produttore.equalsIgnoreCase("1012")) {
                whereClausole = "volt IS NOT NULL AND volt = ? AND tipo LIKE 'High Frequency' "
                        + "AND min1012 IS NOT NULL AND max1012 IS NOT NULL "
                        + "AND min1012 <= ? AND max1012 >= ? AND min1012 <> 0 AND max1012 <> 0";
            } else {
                whereClausole = "volt IS NOT NULL AND volt = ? "
                        + "AND tipo LIKE 'High Frequency' "
                        + "AND min78 IS NOT NULL AND max78 IS NOT NULL "
                        + "AND min78 <= ? AND max78 >= ? AND min78 <> 0 AND max78 <> 0";
            }
            Log.w("parametri", nCelle + " - " + tensione + " - " + produttore);
            Log.w("where", produttore + " - " + whereClausole);
            Cursor c = qb.query(db, sqlSelect, whereClausole, new String[]{
					String.format("%.0f", tensione),
                    String.format("%.0f", nCelle), String.format("%.0f", nCelle)}, null, null, null, null);

            return c;

        }

        return null;
    }

    /************************ CONFIGURAZIONI ************************/

    /**
     * data la descrizione del charger, restituisce tutti i profili di carica
     * possibili
     */
    public Cursor getProfiliDiCarica(int cod_disp) {
        // Returns every curve row for one charger code, sorted by the ordering column; cod_disp is
        // bound as its decimal text, so 7 becomes "7".
        SQLiteDatabase db = getReadableDatabase();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String[] sqlSelect = {"cod_disp", "descrizione", "ordering", "curva_n"};
        String sqlTables = "configurazioni_curve";

        qb.setTables(sqlTables);
        Cursor c = qb.query(db, sqlSelect, "cod_disp = ?",
                new String[]{cod_disp + ""}, null, null, "ordering");

        c.moveToFirst();
        return c;
    }

    /**
     * data la descrizione del charger e descrizione della curva voluta,
     * restituisce i parametri da settare
     */
    public Cursor getProfiloCarica(int cod_disp, String descrizione) {
        // Matches both the charger code and the exact descrizione text; every matching row is
        // returned and the cursor sits on the first.
        SQLiteDatabase db = getReadableDatabase();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String[] sqlSelect = {"cod_disp", "descrizione", "curva_n"};
        String sqlTables = "configurazioni_curve";

        qb.setTables(sqlTables);
        Cursor c = qb.query(db, sqlSelect, "cod_disp = ? AND descrizione = ?",
                new String[]{cod_disp + "", descrizione}, null, null, null);

        c.moveToFirst();
        return c;
    }

    /**
     * data la descrizione del charger, restituisce tutte le correnti
     * configurabili
     */
    public Cursor getConfigurazioniCorrente(int cod_disp) {
        // Lists the currents for one charger code; no ordering is given, so rows come in whatever
        // order SQLite returns them.
        SQLiteDatabase db = getReadableDatabase();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String[] sqlSelect = {"cod_disp", "corrente"};
        String sqlTables = "configurazioni_corrente";

        qb.setTables(sqlTables);
        Cursor c = qb.query(db, sqlSelect, "cod_disp = ?",
                new String[]{cod_disp + ""}, null, null, null);

        c.moveToFirst();
        return c;
    }

    /**
     * data la descrizione del charger, restituisce tutte le tensioni
     * configurabili
     */
    public Cursor getConfigurazioniTensione(int cod_disp) {
        // Lists the voltages for one charger code, unordered like getConfigurazioniCorrente.
        SQLiteDatabase db = getReadableDatabase();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String[] sqlSelect = {"cod_disp", "voltage"};
        String sqlTables = "configurazioni_voltage";

        qb.setTables(sqlTables);
        Cursor c = qb.query(db, sqlSelect, "cod_disp = ?",
                new String[]{cod_disp + ""}, null, null, null);

        c.moveToFirst();
        return c;
    }

    /**
     * data la descrizione del charger, capisce se la configurazione corrente e
     * tensione e' permessa o non lo e' (rif tabella configurazioni_permesse)
     */
    public boolean isConfigurazionePermessa(int cod_disp, int corrente,
                                            int tensione) {
        // Binds tensione to volt and corrente to max_corr, in that order; the pair counts as
        // allowed when at least one row matches, and the cursor is closed here because only its
        // count is needed.
        SQLiteDatabase db = getReadableDatabase();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String[] sqlSelect = {"cod_disp"};
        String sqlTables = "configurazioni_permesse";

        qb.setTables(sqlTables);
        Cursor c = qb.query(db, sqlSelect,
                "cod_disp = ? AND volt = ? AND max_corr = ?", new String[]{
                        cod_disp + "", tensione + "", corrente + ""}, null, null,
                null);

        boolean permessa = c.getCount() != 0;
        c.close();
        return permessa;
    }

    /**
     * Returns the parametri text for one curve number of one charger, unpositioned, so the caller
     * must move and close the cursor.
     */
    public Cursor getSwitchCurve(int cod_disp, int curva_n) {
        SQLiteDatabase db = getReadableDatabase();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String[] sqlSelect = {"parametri"};
        String sqlTables = "configurazioni_curve";

        qb.setTables(sqlTables);
        Cursor c = qb.query(db, sqlSelect, "cod_disp = ? AND curva_n = ?",
                new String[]{cod_disp + "", curva_n + ""}, null, null, null);

        return c;
    }

    /**
     * Same as getSwitchCurve, keyed by a current value in configurazioni_corrente.
     */
    public Cursor getSwitchCorrente(int cod_disp, int corrente) {
        SQLiteDatabase db = getReadableDatabase();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String[] sqlSelect = {"parametri"};
        String sqlTables = "configurazioni_corrente";

        qb.setTables(sqlTables);
        Cursor c = qb.query(db, sqlSelect, "cod_disp = ? AND corrente = ?",
                new String[]{cod_disp + "", corrente + ""}, null, null, null);

        return c;
    }

    /**
     * Same as getSwitchCurve, keyed by a voltage value in configurazioni_voltage.
     */
    public Cursor getSwitchTensione(int cod_disp, int tensione) {
        SQLiteDatabase db = getReadableDatabase();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String[] sqlSelect = {"parametri"};
        String sqlTables = "configurazioni_voltage";

        qb.setTables(sqlTables);
        Cursor c = qb.query(db, sqlSelect, "cod_disp = ? AND voltage = ?",
                new String[]{cod_disp + "", tensione + ""}, null, null, null);

        return c;
    }

}
