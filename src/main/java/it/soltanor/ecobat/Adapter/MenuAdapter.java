/*
 * Feeds the navigation drawer's RecyclerView: position 0 is a header row, the titles follow at
 * positions 1 to n, and position n+1 is a footer. getItemViewType picks the row kind, and
 * onCreateViewHolder inflates the matching layout. The ViewHolder records that kind in Holderid,
 * and onBindViewHolder fills and wires only title rows. A tap on positions 1 to 4 starts one of
 * four activities from the stored context.
 */
package it.soltanor.ecobat.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.soltanor.ecobat.Controller.AboutActivity;
import it.soltanor.ecobat.Controller.AppUserGuideActivity;
import it.soltanor.ecobat.Controller.ConnettiActivity;
import it.soltanor.ecobat.Controller.FR1OperationGuideActivity;
import it.soltanor.ecobat.R;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder>{
    /**
     * Titles shown in order; the title at index i appears at adapter position i+1.
     */
    private String mNavTitles[];
    /**
     * BaseActivity passes the application context here; starting an activity from a non-activity
     * context requires FLAG_ACTIVITY_NEW_TASK, which each click intent adds.
     */
    private Context context;

    private static final int TYPE_HEADER=0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    public MenuAdapter (Context context, String Titles[]) {

        this.context=context;
        mNavTitles=Titles;
    }
    @Override
    public MenuAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType is one of the three TYPE_ constants from getItemViewType, so one of these
        // branches always returns.
        if (viewType==TYPE_ITEM){

            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_row, parent, false);

            ViewHolder vhItem = new ViewHolder(row, viewType);

            return vhItem;
        }
        else if (viewType==TYPE_HEADER) {
            View headerv = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_header, parent, false);

            ViewHolder vhHeader = new ViewHolder(headerv, viewType);

            return vhHeader;
        }
        else if (viewType==TYPE_FOOTER) {
            View footerv = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_footer, parent, false);

            ViewHolder vhFooter = new ViewHolder(footerv, viewType);

            return vhFooter;

        }
        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Only item rows have textView set; it stays null for header and footer rows.
        if(holder.Holderid ==TYPE_ITEM) {

            // Subtracts one for the header row: position 1 shows mNavTitles[0], and position 4
            // shows mNavTitles[3].
            holder.textView.setText(mNavTitles[position - 1]); // Setting the Text with the array of our Titles


            // The listener captures the position of this bind; title rows past position 4 get a
            // listener that does nothing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position-to-screen map: 1 is ConnettiActivity, 2 is AppUserGuideActivity, 3
                    // is FR1OperationGuideActivity and 4 is AboutActivity; the checks are separate
                    // ifs, but only one can match.
                    if (position == 1) {
                        Log.d("posizione:", String.valueOf(position));
                        Intent intent = new Intent(context,ConnettiActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                    }
                    if (position == 2) {
                        Log.d("posizione:", String.valueOf(position));
                        Intent intent = new Intent(context,AppUserGuideActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                    }
                    if (position == 3) {
                        Log.d("posizione:", String.valueOf(position));
                        Intent intent = new Intent(context,FR1OperationGuideActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                    }
                    if (position == 4) {
                        Log.d("posizione:", String.valueOf(position));
                        Intent intent = new Intent(context,AboutActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                    }


                }
            });
        }

    }


    @Override
    public int getItemCount() {
        return mNavTitles.length+2; // the titles plus the header and the footer views
    }

    @Override
    public int getItemViewType(int position) {
        // With four titles the count is 6: position 0 is the header, positions 1 to 4 are items
        // and position 5 is the footer.
        if (position==0) {
            return TYPE_HEADER;
        }
        else if(position>=getItemCount()-1) {return TYPE_FOOTER;}
        else if(position<getItemCount()-1){return TYPE_ITEM;}

        return TYPE_FOOTER;
    }

    // Creating a ViewHolder which extends the RecyclerView View Holder
    // ViewHolder are used to to store the inflated views in order to recycle them

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        int Holderid;

        public ViewHolder(View itemView,int ViewType) {                 // Creating ViewHolder constructor with View as its parameter

            super(itemView);
            // Holderid takes the TYPE_ constant of its row, and onBindViewHolder tests it against
            // TYPE_ITEM.
            switch (ViewType){
                case TYPE_HEADER:
                    Holderid = TYPE_HEADER;

                    break;
                case TYPE_ITEM:
                    // menu_row must contain rowText, or textView is null and binding a title
                    // fails.
                    textView = (TextView) itemView.findViewById(R.id.rowText);  // Creating TextView object with the id of textView from menu_row.xml
                    Holderid = TYPE_ITEM;

                    break;
                case TYPE_FOOTER:
                    Holderid = TYPE_FOOTER;

                    break;
            }
        }
    }
}
