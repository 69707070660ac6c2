/*
 * Binds the txt_escuela_busqueda EditText into EscuelaBusquedaActivity.txtEscuela when inject
 * runs, and sets that field back to null on reset.
 */
package mx.velvatec.interschool;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

public class EscuelaBusquedaActivity$$ViewInjector<T extends EscuelaBusquedaActivity> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Fails with an error naming txtEscuela if the inflated layout has no view with this id.
        view = finder.findRequiredView(source, R.id.txt_escuela_busqueda, "field 'txtEscuela'");
        target.txtEscuela = (EditText) finder.castView(view, R.id.txt_escuela_busqueda, "field 'txtEscuela'");
    }

    @Override public void reset(T target) {
        target.txtEscuela = null;
    }
}
