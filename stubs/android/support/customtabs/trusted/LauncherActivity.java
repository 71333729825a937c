// Stand-in for the launcher of the web app, which no served package holds: it opens the start URL given by the
// START_URL <meta-data> of its <activity> entry in the manifest in a Custom Tab, and finishes.
package android.support.customtabs.trusted;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;

public class LauncherActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Bundle metaData = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
            // Always a plain Custom Tab; the library's launcher first tries a Trusted Web
            // Activity.
            new CustomTabsIntent.Builder().build().launchUrl(this, Uri.parse(metaData.getString("START_URL")));
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        finish();
    }
}
