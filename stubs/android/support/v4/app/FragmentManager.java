// Stand-in for the Android support library, written for BaixadaTaxi: a thin wrapper over the
// framework's android.app.FragmentManager.
package android.support.v4.app;

@SuppressWarnings("deprecation")
public class FragmentManager {

    private final android.app.FragmentManager framework;

    public FragmentManager(android.app.FragmentManager framework) {
        this.framework = framework;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(framework.beginTransaction());
    }

    public android.app.Fragment findFragmentByTag(String tag) {
        return framework.findFragmentByTag(tag);
    }

    public android.app.Fragment findFragmentById(int id) {
        return framework.findFragmentById(id);
    }
}
