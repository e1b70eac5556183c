package tormetra.mobile.apps.gncc.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import tormetra.mobile.apps.gncc.R;
import tormetra.mobile.apps.gncc.dashboard.Home;

/**
 * Grid tiles pair labels[i] with imageIds[i]. getCount uses labels.length, so imageIds must be at
 * least as long as labels.
 */
public class CustomGrid extends BaseAdapter {
	private Context mContext;
	private final String[] labels;
	private final int[] imageIds;
	private boolean home;
	private int padding;

	public CustomGrid(Context c, String[] labels, int[] imageIds) {
		mContext = c;
		this.imageIds = imageIds;
		this.labels = labels;
		padding = c.getResources().getDimensionPixelSize(R.dimen.size_8);
		// When the host is Home, some tiles below are drawn disabled.
		if(c instanceof Home)
			home=true;

	}

	@Override
	public int getCount() {
		return labels.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// row_grid_2 is inflated only when no recycled view is offered; a recycled one may come
		// from another tile, so its enabled state and circle are set again below.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.row_grid_2, parent, false);

		}

		TextView textView = convertView.findViewById(R.id.item_text);

		FrameLayout rl = convertView.findViewById(R.id.fl_image);
		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.item_image);

		// Position picks the circle colour. On Home, tiles 2, 3, 4, 5, 7 and 9 are disabled.
		// Position 0 and unlisted positions get the layout's own green circle.
		convertView.setEnabled(true);
		rl.setBackgroundResource(R.drawable.circle_green);
		if(position==0){

		}else if(position==1){
			rl.setBackgroundResource(R.drawable.circle_red);
		}else if(position==2){
			if(home==true){
				convertView.setEnabled(false);
			}
			rl.setBackgroundResource(R.drawable.circle_blue);

		}else if(position==3){
			if(home==true){
				convertView.setEnabled(false);
			}
			rl.setBackgroundResource(R.drawable.circle_pink);
		}else if(position==4){
			if(home==true){
				convertView.setEnabled(false);
			}
			rl.setBackgroundResource(R.drawable.circle_purple);
		}else if(position==5){
			if(home==true){
				convertView.setEnabled(false);
			}
			rl.setBackgroundResource(R.drawable.circle_orange);
		}else if(position==6){
			rl.setBackgroundResource(R.drawable.circle_yellow);
		}else if(position==7){
			if(home==true){
				convertView.setEnabled(false);
			}
			rl.setBackgroundResource(R.drawable.circle_lime);
		}else if(position==9){
			if(home==true){
				convertView.setEnabled(false);
			}
			rl.setBackgroundResource(R.drawable.circle_brown);
		}


		// Label and icon are both indexed by the same position.
		textView.setText(labels[position]);

		imageView.setImageResource(imageIds[position]);

		return convertView;
	}


}
