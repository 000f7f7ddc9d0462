// Stand-in for the Android support library, written for BaixadaTaxi: a support Fragment is a
// framework android.app.Fragment here.
package android.support.v4.app;

@SuppressWarnings("deprecation")
public class Fragment extends android.app.Fragment {
}
