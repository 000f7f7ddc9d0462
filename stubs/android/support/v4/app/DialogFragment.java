// Stand-in for the Android support library, written for BaixadaTaxi: a framework DialogFragment
// that can also be shown through the support FragmentTransaction.
package android.support.v4.app;

@SuppressWarnings("deprecation")
public class DialogFragment extends android.app.DialogFragment {

    public int show(FragmentTransaction transaction, String tag) {
        return show(transaction.framework, tag);
    }
}
