/*
 * Lets the user view and change a connected charger's charge profile, current and voltage.
 * onCreate reads the model id, access code and configuration from the MySocket instance, fills
 * three spinners from MyDatabase rows for that model and pre-selects what the charger reports; the
 * superUser extra decides whether current, voltage and upload can be changed. Spinner listeners
 * keep curvaBegin, correnteBegin and tensioneBegin in step with the screen. invio checks the
 * chosen current and voltage against the database and, if allowed, Async sends the change over the
 * socket off the UI thread, then shows a success dialog.
 */
package it.soltanor.ecobat.Controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import it.soltanor.ecobat.R;
import it.soltanor.ecobat.Utility.MyDatabase;
import it.soltanor.ecobat.Utility.MySocket;
import it.soltanor.ecobat.Utility.MyStatic;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class SettaggiActivity extends Activity{

	private TextView titolo;
	private MySocket mySocket; 


	private Spinner spinnerProfiliCarica;
	ArrayAdapter<String> adapter1;

	private Spinner spinnerCorrente;
	ArrayAdapter<String> adapter2;

	private Spinner spinnerTensione;
	ArrayAdapter<String> adapter3;

	private ImageButton uploadButton;

	/**
	 * The profile is kept as a spinner position, current and voltage as numeric values; selection
	 * and lookup below depend on that difference.
	 */
	int curvaBegin;
	int correnteBegin;
	int tensioneBegin;

	private ImageView int1,int2,int3,int4,int5,int6,int7,int8;

	private ImageView imageviewArray[] = new ImageView[9];

	private MyDatabase myDatabase;

	private ImageView footerImage;



	public void finish() {
		super.finish();
	}

	/**
	 * Has the public void (View) signature that a layout android:onClick attribute requires; it
	 * just closes this screen.
	 */
	public void finishActivity(View v){
		finish();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settaggi);

		titolo = (TextView) findViewById(R.id.toolbar_title);
		titolo.setText("CONFIGURATION");

		mySocket = MySocket.getInstance(this);
		myDatabase = MyDatabase.getInstance(this);
		Bundle bundle = getIntent().getExtras();
		// getExtras() must be non-null, so this activity has to be started with extras; a missing
		// superUser key reads as false, giving the restricted mode.
		boolean superUser = bundle.getBoolean("superUser"); 

		//recupero il pulsante di upload
		uploadButton = (ImageButton) findViewById(R.id.uploadButton);



		//recupero i profili, la corrente e la tensione di partenza del charger
		// These three fields start from the charger's current configuration, when there is one. The
		// spinner listeners then overwrite them, so they always hold what is on screen.
		if (mySocket.staticconfiguration != null) {
			// Example: a configuration yielding curve 2, current 30, voltage 24 opens the profile
			// spinner at position 2 and the other two at the items whose text is exactly "30" and
			// "24".
			curvaBegin =  MyStatic.getCurvaFromConfiguration(mySocket.staticconfiguration);
			correnteBegin =  MyStatic.getCorrenteFromConfiguration(mySocket.staticconfiguration);
			tensioneBegin =  MyStatic.getTensioneFromConfiguration(mySocket.staticconfiguration);

			Log.e("configuration", MySocket.staticconfiguration);
			Log.w("curva", ""+MyStatic.getCurvaFromConfiguration(mySocket.staticconfiguration));
			Log.w("corrente", ""+MyStatic.getCorrenteFromConfiguration(mySocket.staticconfiguration));
			Log.w("tensione", ""+MyStatic.getTensioneFromConfiguration(mySocket.staticconfiguration));
		}

		Log.d("MODELLO_CHARGER ", String.valueOf(mySocket.staticidmodello));

		// The model id, access code and configuration all come from the connection. If any is
		// missing, including a model id of 0, the screen cannot be filled: the user is sent back to
		// ConnettiActivity and this screen is closed.
		if((mySocket.staticcodiceaccesso != null) &&
				(mySocket.staticidmodello != 0) &&
				(mySocket.staticconfiguration != null)) {

			//recupero la lista delle curve disponibili per quel carione dal db
			Cursor cursorCurve = myDatabase.getProfiliDiCarica(mySocket.staticidmodello);
			List<String> listCurve = new ArrayList<String>();
			if(cursorCurve != null){
				if  (cursorCurve.moveToFirst()) {
					do{
						listCurve.add(cursorCurve.getString(cursorCurve.getColumnIndex("curva_n")) + "-" + cursorCurve.getString(cursorCurve.getColumnIndex("descrizione")));
					} while (cursorCurve.moveToNext());
				}
				cursorCurve.close();
			}

			//imposto il valore iniziale e lo listener sulla spinner
			spinnerProfiliCarica = (Spinner)findViewById(R.id.profiliCarica);
			// Profile items come from MySocket's curve list; invio parses the text before the
			// first '-' of the selected item as the profile number, so each item must start with
			// an integer followed by '-'.
			adapter1 = new ArrayAdapter<String>(SettaggiActivity.this, android.R.layout.simple_spinner_item, mySocket.staticcurve);
			adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerProfiliCarica.setAdapter(adapter1);
			// false selects without animation; curvaBegin is used directly as an index, so it must
			// be below the item count.
			spinnerProfiliCarica.setSelection(curvaBegin,false);
			spinnerProfiliCarica.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Stores the position, not a value, then recomputes the switch parameters with
					// the stored voltage and current.
					curvaBegin = position;
					automaticSwitchControll();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

			//recupero la lista delle correnti disponibili per quel carione dal db
			spinnerCorrente = (Spinner)findViewById(R.id.corrente);
			Cursor cursorCorrente = myDatabase.getConfigurazioniCorrente(mySocket.staticidmodello);
			List<String> listCorrente = new ArrayList<>();
			if(cursorCorrente != null) {
				if (cursorCorrente.moveToFirst()) {
					do {
						String item = cursorCorrente.getString(cursorCorrente.getColumnIndex("corrente"));
						listCorrente.add(item);
					} while (cursorCorrente.moveToNext());
				}
				cursorCorrente.close();
			}

			// Restricted users get a disabled spinner with the disabled item layout; super users
			// get an editable one.
			if(!superUser){
				spinnerCorrente.setEnabled(false);
				adapter2 = new ArrayAdapter<String>(SettaggiActivity.this, R.layout.spinner_settaggi_disabled, listCorrente);
			}else {
				adapter2 = new ArrayAdapter<String>(SettaggiActivity.this, R.layout.spinner_settaggi, listCorrente);
			}
			adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerCorrente.setAdapter(adapter2);

			//imposto il valore iniziale e lo listener sulla spinner
			int spinnerCorrenteBegin = adapter2.getPosition(correnteBegin+"");
			spinnerCorrente.setSelection(spinnerCorrenteBegin);
			spinnerCorrente.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// The item text is parsed to an int, so every current row must hold a plain
					// integer string: "45" sets correnteBegin to 45. Unlike the profile listener,
					// this one does not call automaticSwitchControll.
					correnteBegin=Integer.parseInt(adapter2.getItem(position).toString()); 
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			//recupero la lista delle tensioni disponibili per quel carione dal db
			spinnerTensione = (Spinner)findViewById(R.id.tensione);
			Cursor cursorTensione = myDatabase.getConfigurazioniTensione(mySocket.staticidmodello);
			List<String> listTensione = new ArrayList<>();
			if(cursorTensione != null) {
				if (cursorTensione.moveToFirst()) {
					do {

						String item = cursorTensione.getString(cursorTensione.getColumnIndex("voltage"));
						listTensione.add(item);
					} while (cursorTensione.moveToNext());
				}
				cursorTensione.close();
			}

			Log.w("Controllo24",Boolean.toString(listTensione.contains("24")));



			if(!superUser){
				spinnerTensione.setEnabled(false);
				adapter3 = new ArrayAdapter<String>(SettaggiActivity.this, R.layout.spinner_settaggi_disabled, listTensione);
			}else {
				adapter3 = new ArrayAdapter<String>(SettaggiActivity.this, R.layout.spinner_settaggi, listTensione);
			}
			adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerTensione.setAdapter(adapter3);

			//imposto il valore iniziale e lo listener sulla spinner
			int spinnerTensioneBegin = adapter3.getPosition(tensioneBegin + "");
			spinnerTensione.setSelection(spinnerTensioneBegin);
			spinnerTensione.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Same rule as current: voltage items must be plain integer strings, and this
					// listener does not recompute switch parameters either.
					tensioneBegin = Integer.parseInt(adapter3.getItem(position).toString());
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			//se non è superuser disabilito il pulsante di upload

			if(!superUser){
				// Restricted users also lose upload: the button is disabled and tinted grey.
				uploadButton.setEnabled(false);
				uploadButton.setColorFilter(Color.parseColor("#D3D3D3"));
			}

		} else {
			Intent connettiActivity = new Intent(SettaggiActivity.this, ConnettiActivity.class);
			startActivity(connettiActivity);
			finish();
		}

	}



	/**
	 * Shown from Async.onPostExecute once changeConfiguration has returned; OK only closes the
	 * dialog.
	 */
	public void uploadCorretto() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Upload Successful");
		builder.setMessage("Be sure to review the Ecobat Operation Guide for safety guidelines.");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog alert11 = builder.create();

		alert11.show();

	}

    public void invio(View v) {

        // Example: a selected profile "3-Standard" gives "3" before the first '-', so profilo is
        // 3. Current and voltage items are parsed whole. All three values come from the spinners,
        // not from the *Begin fields.
        int profilo = Integer.parseInt(spinnerProfiliCarica.getSelectedItem().toString().split("-")[0]);
        int tension = Integer.parseInt(spinnerTensione.getSelectedItem().toString());
        int current = Integer.parseInt(spinnerCorrente.getSelectedItem().toString());

        //controllo se la configurazione impostata è consentita, se la configurazione non è consentita
        //la configurazione non viene inviata
        if (!myDatabase.isConfigurazionePermessa(mySocket.staticidmodello, current, tension)) {
            // Nothing is sent here; the spinners keep their values so the user can adjust them and
            // try again.
            Toast.makeText(this, "Wrong configuration!", Toast.LENGTH_LONG).show();

        } else {
            new Async(profilo, tension, current).execute();
        }

    }

	/**
	 * Sends one configuration change on a background thread while a progress dialog is shown; the
	 * three values are fixed at construction, so later spinner changes do not affect an upload
	 * already started.
	 */
	private class Async extends AsyncTask<Void, Void, Void>{

		private ProgressDialog pDialog;
		private int profilo;
		private int tensione;
		private int corrente;
		

		Async(int profilo, int tensione, int corrente){
			this.profilo = profilo;
			this.tensione = tensione;
			this.corrente = corrente;
		}

		@Override
		protected Void doInBackground(Void... voids) {
			Log.e("richiamo il metodo","change configuration");
			// Socket work runs here, off the UI thread; nothing is returned to onPostExecute.
			mySocket.changeConfiguration(profilo, tensione, corrente);
			return null;
		}

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog( SettaggiActivity.this );
	        // Cancelling only dismisses the dialog; the task keeps running and onPostExecute still
	        // runs.
	        pDialog.setCancelable(true);
	        pDialog.show();
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// The progress dialog is dismissed before the success dialog opens, so the two never
			// show together.
			pDialog.dismiss();
			uploadCorretto();
		}
	}

	public void storico (View v) {
		Intent myIntent = new Intent(this, StoricoActivity.class);  
		startActivity(myIntent);
	}

	public void reset(View v) {
		// Closes the connection before going back to ConnettiActivity; this activity is not
		// finished here and stays in the back stack.
		MySocket.getInstance(this).close();
		Intent connettiActivity = new Intent(SettaggiActivity.this, ConnettiActivity.class);
		startActivity(connettiActivity);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs whenever this screen is destroyed, including right after the finish() in onCreate's
		// else branch, and closes the connection obtained in onCreate.
		mySocket.close();
	}


	public void automaticSwitchControll() {
				// Argument order is curve, voltage, current; the curve is the spinner position
				// while the other two are values.
				switchControll(curvaBegin, tensioneBegin ,correnteBegin);
	}


	/**
	 * Looks up the switch parameter string for each setting of this model; each stays "" when its
	 * query has no row. The three cursors are used without a null check, so MyDatabase must return
	 * a cursor here.
	 */
	public void switchControll (int curva, int tensione, int corrente) {
		String parametriCurva = "";
		String parametriTensione = "";
		String parametriCorrente = "";

		Log.e("config", curva + " - " + tensione + " - " + corrente );

		// Only the first row's parametri is read, and each cursor is closed right after.
		Cursor curve = myDatabase.getSwitchCurve(mySocket.staticidmodello, curva);
		if(curve.moveToFirst()) {
			parametriCurva = curve.getString(curve.getColumnIndex("parametri"));
		}
		curve.close();

		Cursor correnti = myDatabase.getSwitchCorrente(mySocket.staticidmodello, corrente);
		if(correnti.moveToFirst()) {
			parametriCorrente = correnti.getString(correnti.getColumnIndex("parametri"));
		}
		correnti.close();

		Cursor tensioni = myDatabase.getSwitchTensione(mySocket.staticidmodello, tensione);
		if(tensioni.moveToFirst()) {
			parametriTensione = tensioni.getString(tensioni.getColumnIndex("parametri"));
		}
		tensioni.close();

		// StringTokenizer skips empty tokens: "a||b" counts 2 and "" counts 0, so for an empty
		// string the loop runs zero times.
		StringTokenizer st = new StringTokenizer(parametriCurva, "|");
		int count = st.countTokens();

		for(int i = 0; i < count; i++) {
			st.nextToken();
		}

		Log.e("parametri curva", parametriCurva);

		st = new StringTokenizer(parametriCorrente, "|");
		count = st.countTokens();

		for(int i = 0; i < count; i++) {
			st.nextToken();
		}
		Log.e("parametri corrente", parametriCorrente);

		st = new StringTokenizer(parametriTensione, "|");
		count = st.countTokens();

		for(int i = 0; i < count; i++) {
			st.nextToken();
		}
		Log.e("parametri tensione", parametriTensione);

	}
}
