/*
 * Shared base for the app's screens. onCreate sets up the process-wide image loader once and
 * builds the four drawer titles. A subclass then sets its layout and calls myLeftMenu, which
 * installs the toolbar, fills the drawer list with MenuAdapter and sizes it. The public methods
 * that take a View start screens, open a browser or mail chooser, or open the drawer; connetti
 * chooses between the sign-in screen and SettaggiActivity from static MySocket and MyStatic state.
 * onDestroy empties the image caches.
 */
package it.soltanor.ecobat.Controller;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import it.soltanor.ecobat.Adapter.MenuAdapter;
import it.soltanor.ecobat.R;
import it.soltanor.ecobat.Utility.MySocket;
import it.soltanor.ecobat.Utility.MyStatic;

import java.util.Locale;

public abstract class BaseActivity extends AppCompatActivity {

    protected String[] TITLES; // String Array with the navigation drawer titles
    protected RecyclerView mRecyclerView;                           // Declaring RecyclerView
    protected RecyclerView.Adapter mAdapter;                        // Declaring Adapter For Recycler View
    protected RecyclerView.LayoutManager mLayoutManager;            // Declaring Layout Manager as a linear layout manager
    protected DrawerLayout Drawer;                                 // Declaring DrawerLayout
    protected ActionBarDrawerToggle mDrawerToggle;
    protected Toolbar toolbar;
    /**
     * ImageLoader.getInstance() returns one shared instance, so every subclass and every cache
     * clear works on the same loader.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The isInited check means only the first activity created in the process configures the
        // loader.
        if (!imageLoader.isInited()){
            imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }

        // TITLES exists only after this runs, so myLeftMenu must be called after super.onCreate.
        TITLES = new String[] {getResources().getString(R.string.first_),getResources().getString(R.string.second_),
                getResources().getString(R.string.third_),getResources().getString(R.string.fourth_)};                 // Creating the Navigation Drawer Titles String Array

    }

    /**
     * Empties both the memory and disk caches of the shared loader, which affects the images of
     * every screen, not just this one.
     */
    protected void clearCache(){
        imageLoader.clearMemoryCache();
        imageLoader.clearDiskCache();
    }



    /**
     * Needs tool_bar, toolbar_title, RecyclerView and DrawerLayout in the current layout, so call
     * it after setContentView. With togle true the toolbar is still installed as the action bar
     * and then hidden.
     */
    public  void myLeftMenu(boolean togle,String title) {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        TextView titolo = (TextView)toolbar.findViewById(R.id.toolbar_title);
        titolo.setText(title);
        if(togle){
            getSupportActionBar().hide();
        }



        mRecyclerView = (RecyclerView) findViewById(R.id.RecyclerView); // Assigning the RecyclerView Object to the xml View

        mRecyclerView.setHasFixedSize(true);                            // Letting the system know that the list objects are of fixed size

        mAdapter = new MenuAdapter(getApplicationContext(), TITLES);       // Creating the Adapter of MenuAdapter class, passing the titles

        mRecyclerView.setAdapter(mAdapter);                              // Setting the adapter to RecyclerView

        mLayoutManager = new LinearLayoutManager(this);                 // Creating a layout Manager

        mRecyclerView.setLayoutManager(mLayoutManager);                 // Setting the layout Manager


        Drawer = (DrawerLayout) findViewById(R.id.DrawerLayout);        // Drawer object Assigned to the view
        mDrawerToggle = new ActionBarDrawerToggle(this, Drawer, toolbar, R.string.openDrawer, R.string.closeDrawer) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        }; // Drawer Toggle Object Made
        Drawer.setDrawerListener(mDrawerToggle); // Drawer Listener set to the Drawer toggle
        // syncState makes the toolbar icon match whether the drawer is open.
        mDrawerToggle.syncState();               // Finally we set the drawer toggle sync State



//Set the recyclerview width to 4/5 of the screen width
        Display display = getWindowManager() .getDefaultDisplay();
        Point size = new Point();

            display.getSize(size);

        // Divides before multiplying: a 1080 px width gives 216*4 = 864 px, and 1079 px gives
        // 215*4 = 860 px.
        int width = (size.x/5)*4;
        // The cast requires the RecyclerView to be a direct child of the DrawerLayout.
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mRecyclerView.getLayoutParams();
        params.width = width;
        mRecyclerView.setLayoutParams(params);
    }

    public void aprimenu (View v){
        Drawer.openDrawer(Gravity.LEFT);
    }

    public void home(View v){
        // Starts a new ConnettiActivity on top of the current one each time; this screen is not
        // finished.
        startActivity(new Intent(BaseActivity.this,ConnettiActivity.class));
    }

    public void calcola(View v){
    }

    public void apriLink (View v){

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
        startActivity(browserIntent);

    }

    public void prodotti (View v){
    }
    public void chisiamo(View v){
    }
    public void connetti(View v){
        // If any part of the stored connection state is missing, all three fields are reset
        // together so none is left half set, and the user goes to sign in.
        if(MySocket.staticcodiceaccesso == null || MySocket.staticidmodello == 0 || MySocket.staticconfiguration == null ){
            MySocket.staticcodiceaccesso = null;
            MySocket.staticidmodello = 0;
            MySocket.staticconfiguration =  null;

            startActivity(new Intent (BaseActivity.this, ConnettiActivity.class));
        }else{
            // alreadyOpenSettaggi stops repeated taps from stacking more SettaggiActivity copies;
            // this method sets the flag but never clears it.
            if(!MyStatic.alreadyOpenSettaggi){
                startActivity(new Intent (BaseActivity.this, SettaggiActivity.class));
                MyStatic.alreadyOpenSettaggi = true;
            }

        }
    }





    public void sendEmail(View view) {
        Intent send = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@vendor.example", null));
        send.putExtra(Intent.EXTRA_SUBJECT, "Object");
        send.putExtra(Intent.EXTRA_TEXT, "Body");
        // The chooser title is the invia string in lower case; the subject and body are fixed
        // text.
        startActivity(Intent.createChooser(send, getResources().getString(R.string.invia).toLowerCase()));    }

    protected String getLanguage(){

    String language;
    // Locale.toString gives forms like "it_IT", so the part before the first underscore is the
    // language code: "it_IT" gives "it", and a bare "en" stays "en".
    String deviceLang= Locale.getDefault().toString();
    String[] langLocal=deviceLang.split("_");
    language=langLocal[0];

    Log.e("Language", language);

    return language;

}

    @Override
    protected void onDestroy() {
        // Every destroyed subclass clears the shared caches before the framework teardown runs.
        clearCache();
        super.onDestroy();
        Log.w("Destroy", "Base activity");
    }

}
