// Stand-in for the Android support library, written for BaixadaTaxi: a thin wrapper over the
// framework's android.app.FragmentTransaction.
package android.support.v4.app;

@SuppressWarnings("deprecation")
public class FragmentTransaction {

    final android.app.FragmentTransaction framework;

    FragmentTransaction(android.app.FragmentTransaction framework) {
        this.framework = framework;
    }

    public FragmentTransaction remove(android.app.Fragment fragment) {
        framework.remove(fragment);
        return this;
    }
}
