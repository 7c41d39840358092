package it.soltanor.ecobat.Controller;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import it.soltanor.ecobat.Adapter.CicloAdapter;
import it.soltanor.ecobat.Adapter.StoricoAdapter;
import it.soltanor.ecobat.R;
import it.soltanor.ecobat.Utility.MySocket;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class StoricoActivity extends Activity {
    Button loadMore;
    private MySocket mySocket;
    private ListView listViewStorico, listViewCicli;
    private StoricoAdapter storicoAdapter;
    private ArrayList<String> lista = new ArrayList<>();
    private CicloAdapter cicloAdapter;
    private TextView cicliText, contatoriText, titolo;
    private ImageView imgCondividi,footerImage;
    private String[] errorsString;
    private int type=1;
    private boolean next;
    private int numeroInterrogazioni;
    public  static final int REQUEST_WRITE_STORAGE = 112;

    public void finishActivity(View view) {
        this.finish();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storico);

        titolo=(TextView)findViewById(R.id.toolbar_title);
        titolo.setText("DATA");

        mySocket = MySocket.getInstance(this);

        listViewStorico = (ListView) findViewById(R.id.list_storico);
        listViewCicli = (ListView) findViewById(R.id.list_cicli);
        contatoriText = (TextView) findViewById(R.id.contatoriText);
        cicliText = (TextView) findViewById(R.id.cicliText);
        loadMore=(Button) findViewById(R.id.caricaCicli);

        imgCondividi=(ImageView) findViewById(R.id.collegamentoFooter);
        imgCondividi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                csv();
            }
        });

        TextView cicli =(TextView)findViewById(R.id.cicliText);
        cicli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cicli(v);
                loadMore.setVisibility(View.VISIBLE);
            }
        });

        TextView contatori =(TextView)findViewById(R.id.contatoriText);
        contatori.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contatori(v);
                loadMore.setVisibility(View.INVISIBLE);
            }
        });
        errorsString = getResources().getStringArray(R.array.labels_storico);

        next = false;

        cicli(null);
    }

    public void contatori (View v){
        cicliText.setText(getResources().getString(R.string.cicli));
        type=1;
        next = false;
        listViewStorico.setAdapter(null);
        listViewCicli.setVisibility(LinearLayout.GONE);
        listViewStorico.setVisibility(LinearLayout.VISIBLE);

        contatoriText.setBackground(getResources().getDrawable(R.drawable.textview_storico_destro_affermativo));
        contatoriText.setTextColor(Color.parseColor("#ffffff"));
        cicliText.setBackground(getResources().getDrawable(R.drawable.textview_storico));
        cicliText.setTextColor(getResources().getColor(R.color.greenEcobat));

        new AsyncStorico(this).execute();

        numeroInterrogazioni=0;
        lista = new ArrayList<>();
    }
    public void cicli() {
        Log.e("click", "cicli");
        type=2;
        listViewStorico.setAdapter(null);
        listViewStorico.setVisibility(LinearLayout.GONE);
        listViewCicli.setVisibility(LinearLayout.VISIBLE);

        contatoriText.setBackground(getResources().getDrawable(R.drawable.textview_storico_destro_affermativo));
        contatoriText.setTextColor(getResources().getColor(R.color.greenEcobat));
        cicliText.setBackground(getResources().getDrawable(R.drawable.textview_storico));
        contatoriText.setTextColor(Color.parseColor("#ffffff"));

        new AsyncCicli(this, next).execute();
        next=true;

    }
    public void cicli (View v){
        type=2;
        cicliText.setText(getResources().getString(R.string.cicli));
        listViewStorico.setAdapter(null);
        listViewStorico.setVisibility(LinearLayout.GONE);
        listViewCicli.setVisibility(LinearLayout.VISIBLE);

        contatoriText.setBackground(getResources().getDrawable(R.drawable.textview_storico_destro));
        contatoriText.setTextColor(getResources().getColor(R.color.greenEcobat));
        cicliText.setTextColor(Color.parseColor("#ffffff"));
        cicliText.setBackground(getResources().getDrawable(R.drawable.textview_storico_affermativo));

        new AsyncCicli (this, next).execute();
        next = true;
    }

    public void csv(){
        if(type==1){
            String[] stats = MySocket.staticstorico.split(" ");
            String CSV = "\"Label\",\"Value\"\n";
            String[] labels = getResources().getStringArray(R.array.labels_storico);
            for(int i = 0; i < stats.length; i++){
                CSV += "\""+labels[i]+"\",\""+stats[i]+"\"\n";
            }
            sendFile(StoricoActivity.this,CSV);
        }else{
            String[] array;
            String CSV = "\""+getResources().getString(R.string.numerociclo)+"\",\""+getResources().getString(R.string.indicecurva)+"\",\""+getResources().getString(R.string.codiceerrore)+"\",\""+getResources().getString(R.string.tensioneminima)+"\",\""+getResources().getString(R.string.tensionemassima)+"\",\""+getResources().getString(R.string.ah)+"\",\""+getResources().getString(R.string.tempototale)+"\",\""+getResources().getString(R.string.timerfase0)+"\",\""+getResources().getString(R.string.timerfase1)+"\",\""+getResources().getString(R.string.timerfase2)+"\"";
            CSV += "\n";


            for(String s: lista){
                array = s.split(";");
                int numeroCiclo;
                // Each field is "high-low" byte pair; slots whose cycle number is zero are empty
                if (Integer.parseInt("" + Integer.parseInt(array[0].split("-")[0]) + Integer.parseInt(array[0].split("-")[1])) == 0){
                    continue;
                } else {
                    int a = Integer.parseInt(array[0].split("-")[0]);
                    int b = Integer.parseInt(array[0].split("-")[1]);
                    numeroCiclo = ((a * 256) + b);

                    int indiceCurva = Integer.parseInt(array[1].split("-")[0]);
                    String error = "" + Integer.parseInt(array[1].split("-")[1]);
                    if (Integer.parseInt(array[1].split("-")[1]) >= 0 && Integer.parseInt(array[1].split("-")[1]) <= 15)
                        error = errorsString[Integer.parseInt(array[1].split("-")[1])];
                    float[] tensioniMinime = new float[2];
                    tensioniMinime[0] = Float.parseFloat(array[2].split("-")[0]);
                    tensioniMinime[1] = Float.parseFloat(array[2].split("-")[1]);
                    float tensioneMinima = tensioniMinime[0] * 256 + tensioniMinime[1];
                    tensioneMinima /= 10;
                    float[] tensioniMassime = new float[2];
                    tensioniMassime[0] = Float.parseFloat(array[3].split("-")[0]);
                    tensioniMassime[1] = Float.parseFloat(array[3].split("-")[1]);
                    float tensioneMassima = (tensioniMassime[0] * 256 + tensioniMassime[1]);
                    tensioneMassima /= 10;
                    int[] chargeCapacity = new int[2];
                    chargeCapacity[0] = Integer.parseInt(array[4].split("-")[0]);
                    chargeCapacity[1] = Integer.parseInt(array[4].split("-")[1]);
                    int AH = chargeCapacity[0] * 256 + chargeCapacity[1];
                    // Times are in tenths of an hour: whole hours plus remaining minutes
                    float[] tempoTotale = new float[2];
                    tempoTotale[0] = Float.parseFloat(array[5].split("-")[0]);
                    tempoTotale[1] = Float.parseFloat(array[5].split("-")[1]);
                    float[] tempoTotaleFloat = new float[2];
                    tempoTotaleFloat[0] = (tempoTotale[0] * 256 + tempoTotale[1]);
                    tempoTotaleFloat[0] /= 10;
                    int[] tempoTotaleInt = new int[2];
                    tempoTotaleInt[0] = (int) tempoTotaleFloat[0];
                    tempoTotaleInt[1] = Math.round((tempoTotaleFloat[0] % 1) * 60);
                    float[] timerFase0 = new float[2];
                    timerFase0[0] = Float.parseFloat(array[6].split("-")[0]);
                    timerFase0[1] = Float.parseFloat(array[6].split("-")[1]);
                    float[] timerFase0Float = new float[2];
                    timerFase0Float[0] = (timerFase0[0] * 256 + timerFase0[1]);
                    timerFase0Float[0] /= 10;
                    int[] timerFase0Int = new int[2];
                    timerFase0Int[0] = (int) timerFase0Float[0];
                    timerFase0Int[1] = Math.round((timerFase0Float[0] % 1) * 60);
                    float[] timerFase1 = new float[2];
                    timerFase1[0] = Float.parseFloat(array[7].split("-")[0]);
                    timerFase1[1] = Float.parseFloat(array[7].split("-")[1]);
                    float[] timerFase1Float = new float[2];
                    timerFase1Float[0] = (timerFase1[0] * 256 + timerFase1[1]);
                    timerFase1Float[0] /= 10;
                    int[] timerFase1Int = new int[2];
                    timerFase1Int[0] = (int) timerFase1Float[0];
                    timerFase1Int[1] = Math.round((timerFase1Float[0] % 1) * 60);
                    float[] timerFase2 = new float[2];
                    timerFase2[0] = Float.parseFloat(array[8].split("-")[0]);
                    timerFase2[1] = Float.parseFloat(array[8].split("-")[1]);
                    float[] timerFase2Float = new float[2];
                    timerFase2Float[0] = (timerFase2[0] * 256 + timerFase2[1]);
                    timerFase2Float[0] /= 10;
                    int[] timerFase2Int = new int[2];
                    timerFase2Int[0] = (int) timerFase2Float[0];
                    timerFase2Int[1] = Math.round((timerFase2Float[0] % 1) * 60);
                    String riga = "\"" + numeroCiclo + "\",\"" + indiceCurva + "\",\"" + error + "\",\"" + tensioneMinima + "\",\"" + tensioneMassima + "\",\"" + AH + "\",\"" + tempoTotaleInt[0] + "h " + tempoTotaleInt[1] + "m\",\"" + timerFase0Int[0] + "h " + timerFase0Int[1] + "m\",\"" + timerFase1Int[0] + "h " + timerFase1Int[1] + "m\",\"" + timerFase2Int[0] + "h " + timerFase2Int[1] + "m\"";
                    riga += "\n";
                    CSV += riga;
                    Log.e("Stringa CSV",s);
                    Log.e("Stringa CSV",riga);
                }
            }
            sendFile(StoricoActivity.this,CSV);
        }
    }
    private void sendFile(Activity activity, String data){
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_STORAGE);
        } else {
            File sdDir = Environment.getExternalStorageDirectory();

            FileOutputStream fOut = null;
            File file = null;

            if (sdDir.canWrite()) {
                String fileName = sdDir.getAbsolutePath() + "/Temp";
                File dir = new File(fileName);
                dir.mkdirs();
                file = new File(dir, getResources().getString(R.string.storicoCSV));
                try {
                    fOut = new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    Log.w("errore 1",e.toString());
                    e.printStackTrace();
                    return;
                }

                byte[] out = data.getBytes();
                try {
                    fOut.write(out);
                } catch (IOException e) {
                    Log.w("errore 2",e.toString());
                    e.printStackTrace();
                }
                try {
                    fOut.close();
                } catch (IOException e) {
                    Log.w("errore 3",e.toString());
                    e.printStackTrace();
                }
            } else {
                return;
            }

            Uri path = Uri.fromFile(file);

            // Construct an Intent object
            Intent intent = new Intent(Intent.ACTION_SEND);
            // Add fields to the intent
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.contatori));
            intent.putExtra(Intent.EXTRA_STREAM, path);
            intent.setType("text/html");
            // Start the activity
            StoricoActivity.this.startActivity(intent);
        }
    }

    private class AsyncCicli extends AsyncTask<Void, Void, Void> {

        private Context context;
        private ProgressDialog pDialog;
        private boolean next;

        AsyncCicli(Context context, boolean next) {
            this.context = context;
            this.next = next;
        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(StoricoActivity.this);
            pDialog.setMessage("LOADING...");
            pDialog.setCancelable(true);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            mySocket.getCicli(next);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pDialog.dismiss();

            String[] statsArray = MySocket.staticcicli.split(" ");

            // Each response holds 9 cycles of 18 values, grouped into "high-low" pairs
            String stringaCiclo = "";
            for (int j = 0; j < 9; j++) {
                stringaCiclo = "";
                stringaCiclo += statsArray[0 + 18 * j] + "-" + statsArray[1 + 18 * j] + ";";
                stringaCiclo += statsArray[2 + 18 * j] + "-" + statsArray[3 + 18 * j] + ";";
                stringaCiclo += statsArray[4 + 18 * j] + "-" + statsArray[5 + 18 * j] + ";";
                stringaCiclo += statsArray[6 + 18 * j] + "-" + statsArray[7 + 18 * j] + ";";
                stringaCiclo += statsArray[8 + 18 * j] + "-" + statsArray[9 + 18 * j] + ";";
                stringaCiclo += statsArray[10 + 18 * j] + "-" + statsArray[11 + 18 * j] + ";";
                stringaCiclo += statsArray[12 + 18 * j] + "-" + statsArray[13 + 18 * j] + ";";
                stringaCiclo += statsArray[14 + 18 * j] + "-" + statsArray[15 + 18 * j] + ";";
                stringaCiclo += statsArray[16 + 18 * j] + "-" + statsArray[17 + 18 * j] + ";";
                Log.w("Stringa", stringaCiclo.replaceAll("\u000e", "000").trim());
                lista.add(numeroInterrogazioni*9+j,stringaCiclo.replaceAll("\u000e", "000").trim());
            }
            Log.w("Lunghezza lista", ""+lista.size());
            // Keep the scroll position after replacing the adapter
            int currentPosition = listViewCicli.getFirstVisiblePosition();
            View view = listViewCicli.getChildAt(0);

            int top = (view == null) ? 0 : view.getTop();
            cicloAdapter = new CicloAdapter(context, lista);

            numeroInterrogazioni = numeroInterrogazioni+1;

            listViewCicli.setAdapter(cicloAdapter);




            listViewCicli .setSelectionFromTop(currentPosition,top);


        }
    }

    private class AsyncStorico extends AsyncTask<Void, Void, Void> {

        private Context context;
        private ProgressDialog pDialog;

        AsyncStorico(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(StoricoActivity.this);
            pDialog.setMessage("LOADING...");
            pDialog.setCancelable(true);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            mySocket.getStorico();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            storicoAdapter = new StoricoAdapter(context, context.getResources().getStringArray(R.array.labels_storico), MySocket.staticstorico, context.getResources().getStringArray(R.array.descrizione_labels_storico));
            listViewStorico.setAdapter(storicoAdapter);
        }
    }

}
