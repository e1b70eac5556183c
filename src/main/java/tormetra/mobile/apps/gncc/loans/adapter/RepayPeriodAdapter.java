/*
 * Backs a spinner of LoanType options. The caller fills periods directly. getView draws the closed
 * spinner with the period_menu layout and getDropDownView draws each open row with period_row.
 * Both pass the label to showData, which prints the option's message.
 */
package tormetra.mobile.apps.gncc.loans.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import tormetra.mobile.apps.gncc.R;

public class RepayPeriodAdapter extends BaseAdapter {
    public LayoutInflater mInflater;
    /**
     * Public and mutable; after changing it the caller must call notifyDataSetChanged for the
     * spinner to redraw.
     */
    public ArrayList<LoanType> periods = new ArrayList<>();

    public RepayPeriodAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }


    @Override
    public View getView(int position, View mainView, ViewGroup viewGroup) {
        ItemRowHolder mHolder;

        // A null view means there is nothing to recycle, so the row is inflated and its holder
        // kept in the tag; otherwise the tagged holder is reused, which skips findViewById.
        if (mainView == null) {
            mainView = mInflater.inflate(R.layout.period_menu, viewGroup, false);
            mHolder = new ItemRowHolder(mainView);
            mainView.setTag(mHolder);
        } else {
            mHolder = (ItemRowHolder) mainView.getTag();
        }

        showData(mHolder.label, position);
        return mainView;
    }

    @Override
    public LoanType getItem(int position) {
        return periods.get(position);
    }

    @Override
    public int getCount() {
        return periods.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs shift when the list changes.
        return position;
    }


    @Override
    public View getDropDownView(int position, View mainView, ViewGroup viewGroup) {
        ItemRow mHolder;

        if (mainView == null) {
            mainView = mInflater.inflate(R.layout.period_row, viewGroup, false);
            mHolder = new ItemRow(mainView);
            mainView.setTag(mHolder);
        } else {
            mHolder = (ItemRow) mainView.getTag();
        }

        showData(mHolder.label, position);
        return mainView;
    }



    /**
     * Throws IndexOutOfBoundsException if position is outside periods.
     */
    private void showData(TextView lbl, int position) {
        lbl.setText(periods.get(position).message);
    }


    private class ItemRowHolder {
        private TextView label;

        ItemRowHolder(View convertView) {
            label = convertView.findViewById(R.id.txtDropDownLabel);

        }

    }

    private class ItemRow {
        private TextView label;

        ItemRow(View convertView) {
            label = convertView.findViewById(R.id.txtDropDownLabel);

        }

    }
}
