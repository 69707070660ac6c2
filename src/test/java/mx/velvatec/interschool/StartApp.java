/*
 * Follows the chain of screens from the launch intent. Each activity is built with the intent that
 * opened it, and its texts are printed. The first intent it starts then becomes the next screen,
 * until a screen starts nothing.
 */
package mx.velvatec.interschool;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: the README's start command. Starts the stand-in server, launches the manifest's
 * MAIN/LAUNCHER activity as Android would and prints each screen that opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends ConServidor {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The loop ends when no activity was started, or when the started intent names no
        // component, such as an implicit one.
        while (intent != null && intent.getComponent() != null) {
            // The class name comes from the intent at runtime, hence the unchecked cast.
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            espera(() -> true);
            System.out.println("== " + screen.getSimpleName() + (activity.isFinishing() ? " (finished)" : "")
                    + "\n" + textos(pantalla(activity)));
            // Only the first intent a screen started is followed; any later ones are not.
            intent = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        }
    }
}
