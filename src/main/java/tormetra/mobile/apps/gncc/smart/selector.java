package tormetra.mobile.apps.gncc.smart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import tormetra.mobile.apps.gncc.R;
import tormetra.mobile.apps.gncc.login.CustomPinActivity;
import tormetra.mobile.apps.gncc.utilities.RealmUtils;

/**
 * Opened by SignIn when the member is logged out but has a PIN set: shows the member's name and
 * opens the PIN unlock, which leads to Home.
 */
public class selector extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selector);

        TextView name = findViewById(R.id.selector_name);
        name.setText(RealmUtils.getFullName());

        Button unlock = findViewById(R.id.selector_unlock);
        unlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(selector.this, CustomPinActivity.class));
            }
        });
    }
}
