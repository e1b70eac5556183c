/*
 * Fills a RecyclerView grid of icon tiles from two parallel arrays and reports taps by position.
 * onCreateViewHolder inflates row_grid_2 into a MyHolder. onBindViewHolder sets the tile's circle
 * colour by position, then its label and its icon. The holder's click listener passes the tapped
 * adapter position to the hosting LoansActivity's itemClicked.
 */
package tormetra.mobile.apps.gncc.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import tormetra.mobile.apps.gncc.R;
import tormetra.mobile.apps.gncc.dashboard.Home;
import tormetra.mobile.apps.gncc.loans.LoansActivity;

/**
 * RecyclerView grid: labels[i] is the label and imageIds[i] the icon. The first four tiles get
 * fixed circle colours.
 */
public class LoansAdapter extends RecyclerView.Adapter<LoansAdapter.MyHolder> {

    private final String[] labels;
    private final int[] imageIds;
    private boolean home;
    private int padding;
    private Context mContext;

    public LoansAdapter(String[] labels, int[] imageIds, Context c) {
        this.labels = labels;
        this.imageIds = imageIds;
        this.mContext=c;
        if(c instanceof Home)
            home=true;

    }
    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        return new MyHolder(inflater.inflate(R.layout.row_grid_2, parent, false));
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {

        // Positions 0 to 3 get their own colour; any other gets the layout's green circle, so a
        // reused holder does not keep an earlier tile's colour.
        switch(position) {
            case 0 :
                holder.frameLayout.setBackgroundResource(R.drawable.circle_brown);
                break;
            case 1 :
                holder.frameLayout.setBackgroundResource(R.drawable.circle_red);
                break;
            case 2 :
                holder.frameLayout.setBackgroundResource(R.drawable.circle_yellow);
                break;
            case 3 : holder.frameLayout.setBackgroundResource(R.drawable.circle_pink);
                break;
            default :
                holder.frameLayout.setBackgroundResource(R.drawable.circle_green);
                break;
        }


        // getItemCount counts labels, so imageIds must be at least as long.
        holder.textView.setText(labels[position]);

        holder.imageView.setImageResource(imageIds[position]);


    }

    @Override
    public int getItemCount() {
        // The tile count follows labels alone. With 6 labels and 6 icons there are 6 tiles at
        // positions 0 to 5, and positions 4 and 5 take the default green circle.
        return  labels.length;
    }

    
    public class MyHolder extends RecyclerView.ViewHolder {

        public TextView textView;
        public ImageView imageView;
        public FrameLayout frameLayout;

        /**
         * The views are found once here and reused on every rebind of this holder.
         */
        public MyHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.item_text);

            frameLayout = itemView.findViewById(R.id.fl_image);

            imageView = itemView.findViewById(R.id.item_image);



            // mContext has to be a LoansActivity, because the cast runs on each tap. itemClicked
            // receives the tile's current adapter position, the same position onBindViewHolder
            // used to pick the tile's label and icon.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LoansActivity)mContext).itemClicked(getAdapterPosition());
                }
            });

        }

    }


}
