package tormetra.mobile.apps.gncc.shopping;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import tormetra.mobile.apps.gncc.R;
import tormetra.mobile.apps.gncc.preferences.StoredPreferences;
import tormetra.mobile.apps.gncc.preferences.WebViewTest;

/**
 * Shopping-advance application. Apply records this screen in "emanation" and opens WebViewTest,
 * which posts the qualifying amount, stores it as "preamount" and comes back here.
 */
public class ShoppingOffer extends AppCompatActivity {
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_offer);
        sharedPreferences = getSharedPreferences(StoredPreferences.SHARED_PREF_NAME, MODE_PRIVATE);

        // WebViewTest stores the amount it posted under "preamount".
        // StoredPreferences.KEY_PREQUALIFIED_AMOUNT is package-private, hence the literal.
        String applied = sharedPreferences.getString("preamount", "");
        TextView amount = findViewById(R.id.offer_amount);
        if (applied.isEmpty()) {
            amount.setText(R.string.offer_not_applied);
        } else {
            amount.setText(getString(R.string.offer_applied, applied));
        }

        Button apply = findViewById(R.id.offer_apply);
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedPreferences.edit().putString(StoredPreferences.KEY_AM_FROM_RETURN, "ShoppingOffer").commit();
                startActivity(new Intent(ShoppingOffer.this, WebViewTest.class));
            }
        });
    }
}
