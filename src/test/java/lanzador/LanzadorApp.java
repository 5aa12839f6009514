/*
 * Finds the app's launch intent, builds each activity with Robolectric, and keeps running the main
 * looper until no new activity has been started for three seconds. The last activity started is
 * the one reported. Its view tree is walked in order, collecting the texts of the views being
 * shown. The same root view is then drawn into a bitmap.
 */
package lanzador;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import servidor.ServidorBackend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way its host does, inside Robolectric, against the backend stand-in on this machine: resolves the manifest's MAIN/LAUNCHER activity, starts
 * it, lets its work finish, follows each activity it hands over to, then prints the screen shown with its visible
 * texts and saves a PNG of it in target/. A launcher, not a test: `mvn test -Dtest=LanzadorApp` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LanzadorApp {

    @Test
    public void iniciar() throws Exception {
        // The backend must be listening before the first activity starts, since its setup may
        // already call it.
        ServidorBackend.iniciarSegunPropiedades();
        Context contexto = RuntimeEnvironment.getApplication();
        // Resolves the activity declared for MAIN/LAUNCHER in the manifest of the package under
        // test.
        Intent intent = contexto.getPackageManager().getLaunchIntentForPackage(contexto.getPackageName());
        Activity actividad = iniciarActividad(intent);
        // Holds when the app last changed screen; the loop ends after three seconds with no
        // handover.
        long quieto = System.currentTimeMillis();
        while (System.currentTimeMillis() - quieto < 3000) {
            // Runs every task posted to the main looper, so callbacks from the app's background
            // work get delivered.
            shadowOf(Looper.getMainLooper()).idle();
            Intent siguiente = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Only intents naming a component class can be built; any other started intent is
            // dropped without being followed.
            if (siguiente != null && siguiente.getComponent() != null) {
                // Following a handover restarts the three-second quiet period.
                actividad = iniciarActividad(siguiente);
                quieto = System.currentTimeMillis();
            }
            Thread.sleep(100);
        }
        View raiz = actividad.getWindow().getDecorView();
        ArrayList<String> textos = new ArrayList<>();
        juntarTextos(raiz, textos);
        System.out.println("Pantalla: " + actividad.getClass().getName());
        for (String texto : textos) {
            System.out.println("  " + texto);
        }
        // The bitmap takes the decor view's laid-out size.
        Bitmap imagen = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(imagen));
        File archivo = new File("target", "pantalla-" + actividad.getClass().getSimpleName() + ".png");
        // Creates target/ if needed so the PNG can be written.
        archivo.getParentFile().mkdirs();
        try (FileOutputStream salida = new FileOutputStream(archivo)) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        System.out.println("Imagen: " + archivo.getAbsolutePath());
    }

    private static Activity iniciarActividad(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> clase = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume and makes it visible, so its
        // views are laid out before being read.
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    private static void juntarTextos(View vista, ArrayList<String> textos) {
        // A view that is not shown is skipped with all its children.
        if (!vista.isShown()) {
            return;
        }
        if (vista instanceof TextView) {
            TextView texto = (TextView) vista;
            // An empty EditText reports its hint instead; another TextView keeps its text, which
            // is dropped below if empty.
            CharSequence valor = texto.getText().length() > 0 || !(vista instanceof EditText) ? texto.getText() : texto.getHint();
            if (valor != null && valor.length() > 0) {
                textos.add(vista.getClass().getSimpleName() + ": " + valor);
            }
        }
        if (vista instanceof ViewGroup) {
            ViewGroup grupo = (ViewGroup) vista;
            for (int i = 0; i < grupo.getChildCount(); i++) {
                juntarTextos(grupo.getChildAt(i), textos);
            }
        }
    }
}
