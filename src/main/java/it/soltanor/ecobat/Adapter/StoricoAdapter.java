/*
 * Backs a ListView of counters. The constructor splits one space-separated reply into values, and
 * getCount reports how many there are. getView fills each row's label, value and description from
 * the three arrays at the same index. Rows are inflated once and then reused through a ViewHolder
 * kept in the view's tag.
 */
package it.soltanor.ecobat.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.soltanor.ecobat.R;

/**
 * Adapter for the counters list. Each space-separated value of the counters reply is one row,
 * shown with the label and the description of the same index.
 */
public class StoricoAdapter extends BaseAdapter {
    private Context context;
    private String[] labels;
    /**
     * One entry per token of the reply, and its length sets the row count. labels and descrizioni
     * are read at the same positions, so each needs at least as many entries as this array.
     */
    private String[] values;
    private String[] descrizioni;

    public StoricoAdapter (Context context, String[] labels, String storico, String[] descrizioni){
        this.context = context;
        this.labels = labels;
        // split(" ") keeps empty tokens between doubled spaces, so "2  3" gives three rows with an
        // empty middle one, while trailing empty tokens are dropped.
        this.values = storico.split(" ");
        this.descrizioni = descrizioni;
    }

    @Override
    public int getCount() {
        return values.length;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than a row object, since getView reads the rows
        // straight from the arrays.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null view means there is no recycled row. The layout is inflated, its three TextViews
        // are looked up once and the holder goes into the tag, so reused rows skip findViewById.
        if (view == null) {
            LayoutInflater inflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.storico_row, viewGroup, false);
            viewHolder = new ViewHolder();

            viewHolder.label = (TextView) view.findViewById(R.id.label);
            viewHolder.valore = (TextView) view.findViewById(R.id.valore);
            viewHolder.descrizione = (TextView) view.findViewById(R.id.descrizione);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.label.setText(labels[i]);
        viewHolder.valore.setText(values[i]);
        viewHolder.descrizione.setText(descrizioni[i]);

        return view;
    }


    // Delle singole view
    static class ViewHolder {
        TextView label;
        TextView valore;
        TextView descrizione;
    }
}
