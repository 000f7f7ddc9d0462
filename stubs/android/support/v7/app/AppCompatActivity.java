// Stand-in for the Android support library (AppCompat), written for BaixadaTaxi: a framework
// Activity with the support fragment manager and action bar calls the app makes.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;

@SuppressWarnings("deprecation")
public class AppCompatActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
