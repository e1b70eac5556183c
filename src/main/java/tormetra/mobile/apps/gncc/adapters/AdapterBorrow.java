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

/**
 * Shows Borrow repayment rows, one schedule_list_row each. The list passed in is kept by
 * reference, so addItem and addItems also change the caller's list.
 */
public class AdapterBorrow extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Borrow> items;
	Context context;

    public AdapterBorrow(Context con, List<Borrow> items) {
        this.items = items;
        this.context=con;
    }

    @Override
    public int getItemViewType(int position) {

        // Every element is a Borrow, so this always returns 1. onCreateViewHolder inflates the
        // same layout for any type anyway.
        if (items.get(position) instanceof Borrow) {
            return 1;
        }
        return super.getItemViewType(position);
    }

    public class CommissionsHolder extends RecyclerView.ViewHolder {
        TextView Good;
        TextView Date;
        TextView Principal;
        TextView Commission;
        TextView Amount;
        View view;
        LinearLayout homeLinearLayout;

        CommissionsHolder(View view) {
            super(view);

            Good = view.findViewById(R.id.Good);
			Date = view.findViewById(R.id.Date);
			Principal = view.findViewById(R.id.Principal);
			Commission  = view.findViewById(R.id.Commission );
			Amount  = view.findViewById(R.id.Amount );
			homeLinearLayout = view.findViewById(R.id.home);
			this.view = view;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new CommissionsHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_list_row, parent, false));

            default:
                return new CommissionsHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_list_row, parent, false));

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CommissionsHolder) {
            	
                // Text goes by layout id, not by model field name: Good gets Total_payment, Amount
                // gets Total_adminfee and Commission gets Interestamount.
                final Borrow commission = (Borrow)items.get(position);
                try {
                	final CommissionsHolder cHolder = (CommissionsHolder) holder;
					cHolder.Date.setText(commission.Paymentdate);
					cHolder.Principal.setText(commission.Principal);
					cHolder.Commission.setText(commission.Interestamount);
					cHolder.Amount.setText(commission.Total_adminfee);
					cHolder.Good.setText(commission.Total_payment);
                } catch (Exception e) {
                  	Log.e("tag","tag:"+ e.getMessage());
                }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Appends to the shared list, then notifies the adapter.
     */
    public void addItem(Borrow borrow) {
        items.add(borrow);
        notifyItemInserted(items.size() - 1);
    }

    public void addItems(List<Borrow> items){
        this.items.addAll(items);
        notifyItemRangeInserted(this.items.size() - items.size(), items.size());
    }


}
