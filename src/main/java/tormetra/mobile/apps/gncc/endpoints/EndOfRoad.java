/*
 * Shows a fixed screen: it inflates the end-of-road layout, installs its toolbar as the action bar
 * and clears the title, and does nothing else.
 */
package tormetra.mobile.apps.gncc.endpoints;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import tormetra.mobile.apps.gncc.R;

public class EndOfRoad extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_end_of_road);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setTitle("");
    }
}
