/*
 * Turns records of semicolon-separated fields, each a dash-separated pair of byte values, into
 * list rows. The constructor keeps only records whose second field has a second number from 0 to
 * 15. getView decodes the fields of a kept record when its row is drawn: each pair becomes
 * high*256+low, some values are divided by ten and shown as volts or as hours and minutes, and the
 * 0–15 code picks a label from a string array. Rows reuse their inflated views through ViewHolder
 * tags.
 */
package it.soltanor.ecobat.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import it.soltanor.ecobat.R;

import java.util.ArrayList;

public class CicloAdapter extends BaseAdapter {
    private String[] errorsString ;
    private Context context;
    private ArrayList<String> values;

    private DisplayImageOptions options;

    public CicloAdapter (Context context, ArrayList<String> values ){
        this.context= context;
        // The 0–15 code indexes this array directly in getView, so the resource needs at least 16
        // entries.
        errorsString = context.getResources().getStringArray(R.array.labels_storico);

        // Builds a filtered copy, so the caller's list is not changed; kept records stay in input
        // order because index always equals vals.size() and add(index, …) therefore appends.
        ArrayList<String> vals = new ArrayList<>();
        int index = 0;
        for (int i = 0; i<values.size();i++ ){
            // Each record needs at least two ';' fields here, and the second field must hold two
            // '-' parts of integer text, or split or parseInt throws and the adapter is not built.
            String[] campi = values.get(i).split(";");
            String[] flag = campi[1].split("-");

            // Example: a second field of "3-7" is kept and "3-20" is dropped.
            if (Integer.parseInt(flag[1])>=0 && Integer.parseInt(flag[1])<=15) {
                vals.add(index, values.get(i));
                index++;
            }
        }
        this.values = vals;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the record string.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Drawing a row reads fields 0 to 8, so a kept record with fewer than nine fields throws
        // here.
        String[] campi = values.get(i).split(";");
        ViewHolder viewHolder;
        // A new row is inflated and its ten TextViews looked up only once; a recycled view brings
        // its holder back through the tag.
        if (view == null) {
            LayoutInflater inflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.ciclo_row, viewGroup, false);
            viewHolder = new ViewHolder();

            viewHolder.numerociclo = (TextView) view.findViewById(R.id.numerociclo);
            viewHolder.indicecurva = (TextView) view.findViewById(R.id.indicecurva);
            viewHolder.codiceerrore = (TextView) view.findViewById(R.id.codiceerrore);
            viewHolder.tensioneminima = (TextView) view.findViewById(R.id.tensioneminima);
            viewHolder.tensionemassima = (TextView) view.findViewById(R.id.tensionemassima);
            viewHolder.ah = (TextView) view.findViewById(R.id.ah);
            viewHolder.tempototale = (TextView) view.findViewById(R.id.tempototale);
            viewHolder.timerfase0 = (TextView) view.findViewById(R.id.timerfase0);
            viewHolder.timerfase1 = (TextView) view.findViewById(R.id.timerfase1);
            viewHolder.timerfase2 = (TextView) view.findViewById(R.id.timerfase2);






            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        String[] s ;
        s= campi[0].split("-");
        // Two-byte counter: "1-44" gives 1*256+44 = 300.
        viewHolder.numerociclo.setText(""+((Integer.parseInt(s[0])*256)+Integer.parseInt(s[1])));
        s= campi[1].split("-");
        viewHolder.indicecurva.setText(""+Integer.parseInt(s[0]));
        // The same 0–15 test as the constructor filter, so kept records show a label from
        // errorsString.
        if (Integer.parseInt(s[1])>=0 && Integer.parseInt(s[1])<=15) {
            viewHolder.codiceerrore.setText(errorsString[Integer.parseInt(s[1])]);
        } else {
            viewHolder.codiceerrore.setText(""+Integer.parseInt(s[1]));
        }
        s= campi[2].split("-");
        // Tenths of a volt from two bytes: "0-245" gives 245/10 = 24.5 V, and "1-4" gives 260/10 =
        // 26.0 V.
        float value = (Float.parseFloat(s[0])*256+Float.parseFloat(s[1]))/10;
        viewHolder.tensioneminima.setText(""+value+" V");
        s= campi[3].split("-");
        value = (Float.parseFloat(s[0])*256+Float.parseFloat(s[1]))/10;
        viewHolder.tensionemassima.setText(""+value+" V");
        s= campi[4].split("-");
        int ah = ((Integer.parseInt(s[0])*256)+Integer.parseInt(s[1]));
        viewHolder.ah.setText(""+ah+" AH");
        s= campi[5].split("-");
        // Time in tenths of an hour: "0-23" gives 2.3, so hour is 2 and the fraction 0.3*60 rounds
        // to 18 minutes; Math.round absorbs float error such as 17.99999.
        value = (Float.parseFloat(s[0])*256+Float.parseFloat(s[1]))/10;
        int hour = (int) value;
        int minutes = Math.round(value % 1 * 60);
        viewHolder.tempototale.setText(hour+"h "+minutes+"m");
        s= campi[6].split("-");
        // Same decoding as the total time; minutes come in steps of 6 up to 54, so they never
        // reach 60.
        value = (Float.parseFloat(s[0])*256+Float.parseFloat(s[1]))/10;
        hour = (int) value;
        minutes = Math.round(value % 1 * 60);
        viewHolder.timerfase0.setText(hour+"h "+minutes+"m");
        s= campi[7].split("-");
        value = (Float.parseFloat(s[0])*256+Float.parseFloat(s[1]))/10;
        hour = (int) value;
        minutes = Math.round(value % 1 * 60);
        viewHolder.timerfase1.setText(hour+"h "+minutes+"m");
        s= campi[8].split("-");
        value = (Float.parseFloat(s[0])*256+Float.parseFloat(s[1]))/10;
        hour = (int) value;
        minutes = Math.round(value % 1 * 60);
        viewHolder.timerfase2.setText(hour+"h "+minutes+"m");





        return view;
    }


    // Delle singole view
    static class ViewHolder {
        TextView numerociclo;
        TextView indicecurva;
        TextView codiceerrore;
        TextView tensioneminima;
        TextView tensionemassima;
        TextView ah;
        TextView tempototale;
        TextView timerfase0;
        TextView timerfase1;
        TextView timerfase2;

    }
}
