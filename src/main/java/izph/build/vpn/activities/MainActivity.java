/*
 * Launcher screen: lays out activity_main, opens the log viewer or the speed test from its two
 * buttons, and starts an update check against the update_url string each time it is created.
 */
package izph.build.vpn.activities;

import android.content.Intent;
import android.os.Bundle;

import izph.vpn.gtm.R;

public class MainActivity extends TitledActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.logs).setOnClickListener(v -> startActivity(new Intent(this, MainLogger.class)));
        findViewById(R.id.speed_test).setOnClickListener(v -> startActivity(new Intent(this, Speedtest.class)));
        new AppUpdater(this, getString(R.string.update_url));
    }
}
