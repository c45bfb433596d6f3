package androidx.appcompat.app;

import android.app.Activity;

/**
 * Stand-in for AppCompat's AppCompatActivity (androidx.appcompat is served only as an AAR): the
 * app's screens use nothing beyond what android.app.Activity offers.
 */
public class AppCompatActivity extends Activity {
}
