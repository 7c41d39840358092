/*
 * Guide screen with three buttons that act as tabs over one WebView, each loading a bundled HTML
 * page from the app's assets. The pressed button gets the filled border and white text, and the
 * other two get the deselected border and green text, so one button looks selected at a time. The
 * screen starts on the connecting page.
 */
package it.soltanor.ecobat.Controller;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import it.soltanor.ecobat.R;

public class AppUserGuideActivity extends BaseActivity implements View.OnClickListener {
    WebView webView;
    Button connecting;
    Button configuration;
    Button chargingData;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before myLeftMenu, which looks up the toolbar, drawer and menu
        // list in it.
        setContentView(R.layout.activity_app_user_guide);

        myLeftMenu(false,getResources().getString(R.string.title_activity_app_user_guide));

        webView = (WebView) findViewById(R.id.webViewPrincipale);
        webView.loadUrl("file:///android_asset/connecting.html");
        webView.reload();
        connecting = (Button) findViewById(R.id.connecting);
        configuration = (Button) findViewById(R.id.configuration);
        chargingData = (Button) findViewById(R.id.chargingData);

        connecting.setOnClickListener(this);
        // Only the other two buttons are restyled here; connecting keeps the look its layout gives
        // it, which matches the page loaded first.
        configuration.setBackgroundResource(R.drawable.button_border_deselected);
        configuration.setTextColor(getResources().getColor(R.color.greenEcobat));
        chargingData.setBackgroundResource(R.drawable.button_border_deselected);
        chargingData.setTextColor(getResources().getColor(R.color.greenEcobat));
        configuration.setOnClickListener(this);
        chargingData.setOnClickListener(this);



    }

    @Override
    public void onClick(View v) {
        // Every case sets the style of all three buttons, so the previous selection is cleared
        // whichever one it was.
        switch (v.getId()){
            case R.id.connecting:
                connecting.setBackgroundResource(R.drawable.button_border);
                connecting.setTextColor(Color.parseColor("#ffffff"));
                configuration.setBackgroundResource(R.drawable.button_border_deselected);
                configuration.setTextColor(getResources().getColor(R.color.greenEcobat));
                chargingData.setBackgroundResource(R.drawable.button_border_deselected);
                chargingData.setTextColor(getResources().getColor(R.color.greenEcobat));

                webView.loadUrl("file:///android_asset/connecting.html");
                webView.clearView();
                break;
            case R.id.configuration:
                connecting.setBackgroundResource(R.drawable.button_border_deselected);
                connecting.setTextColor(getResources().getColor(R.color.greenEcobat));
                configuration.setBackgroundResource(R.drawable.button_border);
                configuration.setTextColor(Color.parseColor("#ffffff"));
                chargingData.setBackgroundResource(R.drawable.button_border_deselected);
                chargingData.setTextColor(getResources().getColor(R.color.greenEcobat));

                webView.clearView();
                webView.loadUrl("file:///android_asset/configuration.html");
                webView.clearView();


                break;
            case R.id.chargingData:
                connecting.setBackgroundResource(R.drawable.button_border_deselected);
                connecting.setTextColor(getResources().getColor(R.color.greenEcobat));
                configuration.setBackgroundResource(R.drawable.button_border_deselected);
                configuration.setTextColor(getResources().getColor(R.color.greenEcobat));
                chargingData.setBackgroundResource(R.drawable.button_border);
                chargingData.setTextColor(Color.parseColor("#ffffff"));

                webView.loadUrl("file:///android_asset/charging_data.html");
                webView.clearView();
                break;

        }
    }


}
