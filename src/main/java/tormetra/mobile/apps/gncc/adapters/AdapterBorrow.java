/*
 * Shows a list of Borrow records in a RecyclerView, one schedule_list_row per record.
 * onCreateViewHolder wraps each inflated row in a BorrowHolder. onBindViewHolder then copies the
 * record's payment date, principal, interest amount, admin fee and total payment into that holder.
 * The adapter keeps the caller's list and appends to it through addItem and addItems, each
 * followed by the matching insert notification.
 */
package tormetra.mobile.apps.gncc.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tormetra.mobile.apps.gncc.R;
import tormetra.mobile.apps.gncc.models.Borrow;

public class AdapterBorrow extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list object is kept, not copied, so addItem and addItems change it too, and any
     * change made to it elsewhere has to be followed by a notify call.
     */
    private List<Borrow> items;
	Context context;

    public AdapterBorrow(Context con, List<Borrow> items) {
        this.items = items;
        this.context=con;
    }

    @Override
    public int getItemViewType(int position) {

        // Any non-null element of this list is a Borrow, so this returns 1. Only a null element
        // reaches super, which gives 0, and both view types build the same BorrowHolder.
        if (items.get(position) instanceof Borrow) {
            return 1;
        }
        return super.getItemViewType(position);
    }

    public class BorrowHolder extends RecyclerView.ViewHolder {
        TextView totalPayment;
        TextView Date;
        TextView Principal;
        TextView interest;
        TextView adminFee;
        View view;
        LinearLayout homeLinearLayout;

        /**
         * Each view is looked up once here and reused every time this holder is rebound to another
         * row.
         */
        BorrowHolder(View view) {
            super(view);

            totalPayment = view.findViewById(R.id.Good);
			Date = view.findViewById(R.id.Date);
			Principal = view.findViewById(R.id.Principal);
			interest  = view.findViewById(R.id.Commission );
			adminFee  = view.findViewById(R.id.Amount );
			homeLinearLayout = view.findViewById(R.id.home);
			this.view = view;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new BorrowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_list_row, parent, false));

            default:
                return new BorrowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_list_row, parent, false));

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BorrowHolder) {
            	
                // Each holder field is named for what it shows: totalPayment (R.id.Good) gets
                // Total_payment, adminFee (R.id.Amount) gets Total_adminfee and interest
                // (R.id.Commission) gets Interestamount.
                final Borrow borrow = items.get(position);
                // If a cast or setText throws, only the message is logged and the row keeps the
                // text it already had, which can be from an earlier item bound to this reused
                // holder.
                try {
                	final BorrowHolder cHolder = (BorrowHolder) holder;
					cHolder.Date.setText(borrow.Paymentdate);
					cHolder.Principal.setText(borrow.Principal);
					cHolder.interest.setText(borrow.Interestamount);
					cHolder.adminFee.setText(borrow.Total_adminfee);
					cHolder.totalPayment.setText(borrow.Total_payment);
                } catch (Exception e) {
                  	Log.e("tag","tag:"+ e.getMessage());
                }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public void addItem(Borrow borrow) {
        items.add(borrow);
        // Appending to a list of 4 makes it 5 long, so position 4 is reported as inserted.
        notifyItemInserted(items.size() - 1);
    }

    public void addItems(List<Borrow> items){
        this.items.addAll(items);
        // The start is computed after addAll. With 5 rows and 3 added, the size is 8, so the range
        // starts at 8 - 3 = 5 and covers 3 rows. The parameter shadows the field, hence
        // this.items.
        notifyItemRangeInserted(this.items.size() - items.size(), items.size());
    }


}
