/*
 * Renders each String[] row in one of two layouts, chosen by the row's first element. Rows tagged
 * "pre2" fill a layout of six text views from fixed array positions. All other rows fill a layout
 * of three label fields and seven result values. Each result value is coloured red when it equals
 * the gap screen's current query and dark grey otherwise. The adapter reads AppState.gapActivity
 * while drawing, so that activity and its query must be set whenever a non-"pre2" row is shown.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alvilin.toto.R;

import java.util.ArrayList;

public class ResultRowAdapter extends ArrayAdapter<String[]> {

    /**
     * This is the same list given to the superclass, kept here for direct indexed reads in
     * getView.
     */
    private ArrayList<String[]> rows;

    public ResultRowAdapter(Context context, int textViewResourceId, ArrayList<String[]> items) {
        super(context, textViewResourceId, items);
        this.rows = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // An empty placeholder view, returned unchanged when the row at this position is null.
        View view = new View(this.getContext());
        String[] rowData = this.rows.get(position);
        // Each call inflates a fresh layout, and convertView is not reused.
        LayoutInflater vi = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (rowData != null) {
            // A "pre2" row needs at least 8 elements. It shows indices 1 to 4, 6 and 7, and index
            // 5 is not displayed.
            if (rowData[0].equals("pre2")) {
                view = vi.inflate(R.layout.listitem1t2, null);
                TextView top1    = (TextView) view.findViewById(R.id.top1);
                TextView mid1    = (TextView) view.findViewById(R.id.mid1);
                TextView mid2    = (TextView) view.findViewById(R.id.mid2);
                TextView btm1    = (TextView) view.findViewById(R.id.btm1);
                TextView btm3    = (TextView) view.findViewById(R.id.btm3);
                TextView btm4    = (TextView) view.findViewById(R.id.btm4);
                top1.setText(rowData[1]);
                mid1.setText(rowData[2]);
                mid2.setText(rowData[3]);
                btm1.setText(rowData[4]);
                btm3.setText(rowData[6]);
                btm4.setText(rowData[7]);
            } else {
                // Other rows need at least 10 elements, and index 0 is shown as text here as well.
                view = vi.inflate(R.layout.listitem1, null);
                TextView lefttop  = (TextView) view.findViewById(R.id.lefttop);
                TextView leftbtm  = (TextView) view.findViewById(R.id.leftbtm);
                TextView rightright = (TextView) view.findViewById(R.id.rightright);
                TextView res1     = (TextView) view.findViewById(R.id.res1);
                TextView res2     = (TextView) view.findViewById(R.id.res2);
                TextView res3     = (TextView) view.findViewById(R.id.res3);
                TextView res4     = (TextView) view.findViewById(R.id.res4);
                TextView res5     = (TextView) view.findViewById(R.id.res5);
                TextView res6     = (TextView) view.findViewById(R.id.res6);
                TextView res7     = (TextView) view.findViewById(R.id.res7);
                lefttop.setText(rowData[0]);
                leftbtm.setText(rowData[1]);
                rightright.setText(rowData[2]);
                res1.setText(rowData[3]);
                // equals() is called on the query, so the query must not be null. For example,
                // with query "7" and rowData[3] equal to "7", res1 turns red. Any other value
                // gives dark grey.
                res1.setTextColor(AppState.gapActivity.query.equals(rowData[3]) ? Color.parseColor("#FFE02020") : Color.parseColor("#FF202020"));
                res2.setText(rowData[4]);
                res2.setTextColor(AppState.gapActivity.query.equals(rowData[4]) ? Color.parseColor("#FFE02020") : Color.parseColor("#FF202020"));
                res3.setText(rowData[5]);
                res3.setTextColor(AppState.gapActivity.query.equals(rowData[5]) ? Color.parseColor("#FFE02020") : Color.parseColor("#FF202020"));
                res4.setText(rowData[6]);
                res4.setTextColor(AppState.gapActivity.query.equals(rowData[6]) ? Color.parseColor("#FFE02020") : Color.parseColor("#FF202020"));
                res5.setText(rowData[7]);
                res5.setTextColor(AppState.gapActivity.query.equals(rowData[7]) ? Color.parseColor("#FFE02020") : Color.parseColor("#FF202020"));
                res6.setText(rowData[8]);
                res6.setTextColor(AppState.gapActivity.query.equals(rowData[8]) ? Color.parseColor("#FFE02020") : Color.parseColor("#FF202020"));
                res7.setText(rowData[9]);
                // The same comparison runs for all seven result cells, so every cell matching the
                // query is highlighted, not only the first one.
                res7.setTextColor(AppState.gapActivity.query.equals(rowData[9]) ? Color.parseColor("#FFE02020") : Color.parseColor("#FF202020"));
            }
        }
        return view;
    }
}
