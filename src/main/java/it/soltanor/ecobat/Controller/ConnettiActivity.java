/*
 * Sign-in screen. The typed password is compared with two fixed strings, and a match opens the
 * shared MySocket with a fixed access code and a flag that is true for the first string and false
 * for the second; any other input shows a toast. openWifiManager closes and drops the socket
 * before sending the user to the system Wi-Fi settings, and onResume fetches a new instance when
 * the field is null. Back navigation always goes on to InizioActivity.
 */
package it.soltanor.ecobat.Controller;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import it.soltanor.ecobat.R;
import it.soltanor.ecobat.Utility.MySocket;

public class ConnettiActivity extends BaseActivity implements  View.OnClickListener {
    private EditText password;
    private ImageButton connettiCaricaBatteria;
    MySocket mySocket;

    private ImageView footerImage;
    private TextView titolo;
    Toolbar toolbar;
    String passwordText;
    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connetti);

        // myLeftMenu sets an empty title, so the title text is replaced just below.
        myLeftMenu(false,"");

        // Toolbar
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        titolo = (TextView)findViewById(R.id.toolbar_title);
        titolo.setText("SIGN IN");

        //Componenti grafici
        password = (EditText) findViewById(R.id.password);
        connettiCaricaBatteria = (ImageButton) findViewById(R.id.connettiCaricaBatteria);
        connettiCaricaBatteria.setOnClickListener(this );



        //Connessione
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        mySocket = MySocket.getInstance(this);

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen, and InizioActivity is started afterwards, so
        // going back leads there.
        super.onBackPressed();
        startActivity(new  Intent(this,InizioActivity.class));
    }

    public void finishActivity(){

        // Goes through onBackPressed, so closing this screen from code also lands on
        // InizioActivity.
        onBackPressed();
    }

    public void connetticaricabatterie() {
        passwordText  = password.getText().toString();
        // Exact, case-sensitive match; both branches pass the same access code and differ only in
        // the third argument.
        if (passwordText.equals("<SERVICE_PASSWORD>")) {
            mySocket.open("<ACCESS_CODE>", passwordText, true);
        } else if (passwordText.equals("<USER_PASSWORD>")) {
            mySocket.open("<ACCESS_CODE>", passwordText, false);
        } else {
            Toast.makeText(getBaseContext(), "Please, insert a valid password.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void openWifiManager (View v){

        // Frees memory and the image caches before leaving for the system settings.
        System.gc();
        clearCache();

        ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo myWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // getNetworkInfo(TYPE_WIFI) reports the Wi-Fi link; when it is not connected, the radio is
        // switched off and on again before the settings page opens.
        if (myWifi.isConnected()) {
            startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));

            if (mySocket != null) {
                // Closing the socket and nulling the field makes onResume fetch a fresh instance
                // when the user returns.
                mySocket.close();
                mySocket = null;
            }

        } else {
            WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
            wm.setWifiEnabled(false);
            wm.setWifiEnabled(true);

            startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));

            if (mySocket != null) {
                mySocket.close();
                mySocket = null;
            }

        }
    }
    @Override
    protected void onResume() {
        super.onResume();

        // openWifiManager is the one place in this class that nulls the field, so this re-fetch
        // mainly covers coming back from the Wi-Fi settings.
        if (mySocket == null) {
            mySocket = MySocket.getInstance(this);

            Log.e("mySocket", "re-open");
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.connettiCaricaBatteria:
                connetticaricabatterie();
                break;
        }
    }
}
