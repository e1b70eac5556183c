/*
 * Shows a list of Share records as item_share rows, each with a month, a monthly contribution and
 * a total shares value. The list passed in is kept and displayed directly. addItem appends to it
 * and reports only the new last position, so only that row is drawn.
 */
package tormetra.mobile.apps.gncc.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tormetra.mobile.apps.gncc.R;
import tormetra.mobile.apps.gncc.models.Share;

public class StatementsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Share> items;

    public StatementsAdapter(List<Share> items) {
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {

        // Returns 1 for every non-null element, since the list holds Share. Either view type
        // inflates the same SharesViewHolder.
        if (items.get(position) instanceof Share) {
            return 1;
        }
        return super.getItemViewType(position);
    }

    public class SharesViewHolder extends RecyclerView.ViewHolder {

        public TextView dateTv;
        public TextView contributionTv;
        public TextView depositTv;

        public SharesViewHolder(View itemView) {
            super(itemView);

            dateTv = itemView.findViewById(R.id.tv_date);
            contributionTv = itemView.findViewById(R.id.tv_contribution);
            depositTv = itemView.findViewById(R.id.tv_deposit);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new SharesViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share, parent, false));

            default:
                return new SharesViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share, parent, false));

        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof SharesViewHolder) {
                final Share mShare = items.get(position);
                // get reference to specific view holders
                final SharesViewHolder sHolder = (SharesViewHolder) holder;

                // month and monthlycontribution have to be non-null, because trim is called on
                // them. totalshares goes through String.valueOf, so it is turned into text
                // whatever its type.
                sHolder.contributionTv.setText(mShare.monthlycontribution.trim());
                sHolder.dateTv.setText(mShare.month.trim());
                sHolder.depositTv.setText(String.valueOf(mShare.totalshares).trim());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public void addItem(Share share) {
        items.add(share);
        // With 7 rows, adding one makes the size 8, so position 7 is reported as inserted.
        notifyItemInserted(items.size() - 1);
    }
}
