/*
 * Shows the consumer-loans layout under its own toolbar, with an empty title and the up arrow
 * enabled.
 */
package tormetra.mobile.apps.gncc.loans;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import tormetra.mobile.apps.gncc.R;

public class ConsumerLoans extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_consumer_loans);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setTitle("");

        // getSupportActionBar() returns the toolbar only because setSupportActionBar ran first;
        // this class overrides no menu handler for the arrow.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
