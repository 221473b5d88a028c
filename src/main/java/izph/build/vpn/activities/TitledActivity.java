/*
 * Base activity that sets its title from the label resource declared for the activity in the
 * manifest.
 */
package izph.build.vpn.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class TitledActivity extends AppCompatActivity {
    protected void setTitleFromManifest() {
        try {
            // A labelRes of 0 means no label resource was declared, and in that case the current
            // title is kept.
            int labelRes = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).labelRes;
            if (labelRes != 0) {
                setTitle(labelRes);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleFromManifest();
    }
}
