/*
 * Shows the operation guide as local HTML pages in one WebView, switched by three tab-like
 * buttons, and can share a bundled PDF manual with other apps. onCreate finds the views, opens on
 * the safety guidelines page with that button styled as selected, and registers this activity as
 * the click listener. onClick then gives the tapped button the selected style, deselects the other
 * two and loads its page. spedisciPDF copies the PDF from the APK assets to a real file, because
 * another app cannot read an asset directly, then starts an ACTION_SEND intent pointing at that
 * file.
 */
package it.soltanor.ecobat.Controller;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import it.soltanor.ecobat.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FR1OperationGuideActivity extends BaseActivity implements Button.OnClickListener {

    /**
     * These fields are set in onCreate and read by onClick, so clicks depend on onCreate having
     * found every view.
     */
    WebView webView;
    Button troubleShooting;
    Button operation;
    Button safetyGuidelines;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fr1_operation_guide);

        myLeftMenu(false, getResources().getString(R.string.title_activity_operation_guide));

        safetyGuidelines=(Button) findViewById(R.id.safetyGuidelines);
        troubleShooting=(Button) findViewById(R.id.troubleShooting);
        operation=(Button) findViewById(R.id.operation);

        webView = (WebView) findViewById(R.id.webViewGuidelines);
        // The first page shown must match the button styled as selected just below; change both
        // together if the default tab changes.
        webView.loadUrl("file:///android_asset/guidelines.html");
        webView.clearView();

        // Selected style is the bordered drawable with white text; the other two buttons get the
        // deselected drawable and green text.
        safetyGuidelines.setBackgroundResource(R.drawable.button_border);
        safetyGuidelines.setTextColor(Color.parseColor("#ffffff"));
        operation.setBackgroundResource(R.drawable.button_border_deselected);
        operation.setTextColor(getResources().getColor(R.color.greenEcobat));
        troubleShooting.setBackgroundResource(R.drawable.button_border_deselected);
        troubleShooting.setTextColor(getResources().getColor(R.color.greenEcobat));


        // One listener, this activity, serves all three buttons; onClick tells them apart by view
        // id.
        safetyGuidelines.setOnClickListener(this);
        troubleShooting.setOnClickListener(this);
        operation.setOnClickListener(this);


    }

    public void vediPDF(View view){
    }

    public void spedisciPDF(View view){
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // The copy uses a fixed name in the app's external cache directory, so each call
        // overwrites the previous copy.
        File pdfFile = new File(getExternalCacheDir(), "manuale.pdf");
        try {
            InputStream in = getAssets().open("manuale.pdf");
            FileOutputStream out = new FileOutputStream(pdfFile);
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream and the loop also stops on 0; only the n bytes
            // actually read are written, so the last partial buffer is not padded.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            // On an I/O error the trace is printed and execution goes on, so the intent below is
            // still sent with whatever was written.
            e.printStackTrace();
        }
        Uri path = Uri.fromFile(pdfFile);
        // EXTRA_STREAM carries the file Uri, and the application/pdf type lets the system match
        // apps that accept PDFs.
        Intent pdfIntent = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, path);
        startActivity(pdfIntent);
    }

    @Override
    public void onClick(View v) {
        // Each case follows one pattern: tapped button selected, the other two deselected, then
        // its asset page loaded. An id not listed changes nothing.
        switch (v.getId()) {
            case R.id.operation:
                safetyGuidelines.setBackgroundResource(R.drawable.button_border_deselected);
                safetyGuidelines.setTextColor(getResources().getColor(R.color.greenEcobat));
                operation.setBackgroundResource(R.drawable.button_border);
                operation.setTextColor(Color.parseColor("#ffffff"));
                troubleShooting.setBackgroundResource(R.drawable.button_border_deselected);
                troubleShooting.setTextColor(getResources().getColor(R.color.greenEcobat));
                webView.loadUrl("file:///android_asset/operation.html");
                webView.clearView();
                break;
            case R.id.safetyGuidelines:
                safetyGuidelines.setBackgroundResource(R.drawable.button_border);
                safetyGuidelines.setTextColor(Color.parseColor("#ffffff"));
                operation.setBackgroundResource(R.drawable.button_border_deselected);
                operation.setTextColor(getResources().getColor(R.color.greenEcobat));
                troubleShooting.setBackgroundResource(R.drawable.button_border_deselected);
                troubleShooting.setTextColor(getResources().getColor(R.color.greenEcobat));
                webView.loadUrl("file:///android_asset/guidelines.html");
                webView.clearView();
                break;
            case R.id.troubleShooting:
                safetyGuidelines.setBackgroundResource(R.drawable.button_border_deselected);
                safetyGuidelines.setTextColor(getResources().getColor(R.color.greenEcobat));
                operation.setBackgroundResource(R.drawable.button_border_deselected);
                operation.setTextColor(getResources().getColor(R.color.greenEcobat));
                troubleShooting.setBackgroundResource(R.drawable.button_border);
                troubleShooting.setTextColor(Color.parseColor("#ffffff"));
                webView.loadUrl("file:///android_asset/trouble.html");
                webView.clearView();
                break;


        }
    }
}
