// Stand-in for com.android.support:appcompat-v7's AppCompatActivity, served only as an AAR: a
// plain platform Activity, so the app runs under the manifest's platform theme.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
