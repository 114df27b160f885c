/*
 * Screen that only inflates the host details layout and adds no behaviour of its own.
 */
package com.priretor.taqki;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public final class HostDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_host_details);
    }
}
