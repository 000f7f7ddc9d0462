package br.com.renravik;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

// The start, as Android would do it: the stand-in server is started and the JVM's proxy pointed at it (TesteBase),
// the launcher activity is found from the manifest's MAIN/LAUNCHER intent and launched, and what its screen shows
// is printed. Run with: mvn -B test -Dtest=StartApp (not part of the default test run).
public class StartApp extends TesteBase {

    @Test
    public void inicia() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolves through the manifest's MAIN/LAUNCHER entry. With no such entry, info is null
        // and the next line throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        // Made explicit so the activity receives the intent the launcher would deliver.
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);

        @SuppressWarnings("unchecked")
        Activity tela = Robolectric.buildActivity((Class<Activity>) Class.forName(info.activityInfo.name), launcher).setup().get();
        System.out.println("BaixadaTaxi - " + info.activityInfo.name + " (stand-in server on 127.0.0.1:" + porta + ")");
        imprime(tela.findViewById(android.R.id.content));
    }

    /**
     * Depth-first walk. Each TextView, EditText and Button included, prints its text, or its hint
     * when the text is empty. Other leaf views print nothing.
     */
    private static void imprime(View view) {
        if (view instanceof TextView) {
            TextView texto = (TextView) view;
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + (texto.getText().length() > 0 ? texto.getText() : texto.getHint()));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                imprime(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
