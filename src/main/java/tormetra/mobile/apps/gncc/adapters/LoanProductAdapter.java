/*
 * Lists Salary products in a RecyclerView with a text search. onBindViewHolder shows each
 * product's Name and Code, and getFilter narrows the shown rows to those matching a query. A tap
 * on a row hands that product to the ProductSelectedListener given at construction. Binding,
 * counting and clicks all read filteredProducts, so they agree with the last filter result
 * published to the screen.
 */
package tormetra.mobile.apps.gncc.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import tormetra.mobile.apps.gncc.R;
import tormetra.mobile.apps.gncc.models.Salary;

/**
 * Searchable list of Salary products. The products list holds every row and filteredProducts the
 * rows on screen. Both start as the same list object.
 */
public class LoanProductAdapter extends RecyclerView.Adapter<LoanProductAdapter.MyViewHolder> implements Filterable {

    private Context context;
    private List<Salary> products;
    private List<Salary> filteredProducts;
    /**
     * Called from every row's click listener, so it has to be set before any row can be tapped.
     */
    private ProductSelectedListener listener;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, code;
        public ImageView thumbnail;

        public MyViewHolder(View view) {
            super(view);

            name = view.findViewById(R.id.name);
            code = view.findViewById(R.id.phone);
            thumbnail = view.findViewById(R.id.thumbnail);

            // The position is looked up in filteredProducts, not products. After a search, the
            // callback therefore gets the row the user sees: tapping the first shown match gives
            // that match, not the first product overall.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // send selected product in callback
                    listener.onProductSelected(filteredProducts.get(getAdapterPosition()));
                }
            });
        }
    }


    public LoanProductAdapter(Context context, List<Salary> products, ProductSelectedListener listener) {
        this.context = context;
        this.listener = listener;
        this.products = products;
        this.filteredProducts = products;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_products, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Salary product = filteredProducts.get(position);
        holder.name.setText(product.Name);
        holder.code.setText(product.Code);
    }

    @Override
    public int getItemCount() {
        return filteredProducts.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // Runs on the filter's own thread, so it builds the result without touching
                // filteredProducts; publishResults swaps it in on the main thread.
                List<Salary> filteredList;
                // An empty query restores the full list by handing back the products object
                // itself, not a copy.
                if (charString.isEmpty()) {
                    filteredList = products;
                } else {
                    filteredList = new ArrayList<>();
                    // Name is compared in lower case, but Code is compared with the query as
                    // typed. So the query "ab" matches a product named "Abc Loan" but not one
                    // whose code contains only "AB".
                    for (Salary row : products) {

                        // match on name (case-insensitive) or code
                        if (row.Name.toLowerCase().contains(charString.toLowerCase()) || row.Code.contains(charSequence)) {
                            filteredList.add(row);
                        }
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The shown list is replaced wholesale, so notifyDataSetChanged rebinds every row
                // instead of reporting single insertions or removals.
                filteredProducts = (ArrayList<Salary>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Receives the product behind a tapped row, taken from the list currently shown.
     */
    public interface ProductSelectedListener {
        void onProductSelected(Salary salary);
    }
}
