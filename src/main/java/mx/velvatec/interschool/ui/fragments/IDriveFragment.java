package mx.velvatec.interschool.ui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.rockerhieu.rvadapter.states.StatesRecyclerViewAdapter;

import java.util.ArrayList;

import mx.velvatec.interschool.R;
import mx.velvatec.interschool.SessionManager;
import mx.velvatec.interschool.domain.IDriveArchivo;
import mx.velvatec.interschool.domain.Respuesta;
import mx.velvatec.interschool.domain.Usuario;
import mx.velvatec.interschool.io.RestAPIGenerator;
import mx.velvatec.interschool.ui.adapter.IDriveAdapter;
import mx.velvatec.interschool.utils.DownloadTask;
import mx.velvatec.interschool.utils.Permissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Lists the user's stored files, downloads one on row tap and deletes one on image tap after a
 * confirmation dialog. Row positions index into lista, so lista and the adapter must hold the same
 * items in the same order.
 */
public class IDriveFragment extends Fragment implements IDriveAdapter.EscuchaEventosClick {

    private IDriveAdapter iDriveAdapter;
    private ArrayList<IDriveArchivo> lista;
    private RecyclerView archivoLista;
    SessionManager session;

    private StatesRecyclerViewAdapter statesRecyclerViewAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_idrive, container, false);

        archivoLista = (RecyclerView) root.findViewById(R.id.lista_archivos_idrive);

        // Session class instance
        session = new SessionManager(getActivity());

        // The fragment passes itself as the listener, so row and image taps come back to
        // onItemClick and onItemImageClick.
        iDriveAdapter = new IDriveAdapter(getActivity(), this);

        setupList();

        //Cambiamos el estado de nuestro contenido
        //Infla 3 vistas: cargando, error y vacío
        final View loading = inflater.inflate(R.layout.view_loading, archivoLista, false);
        // The three state views are inflated against archivoLista with attachToRoot false, so
        // they get its layout params without being added to it; the states adapter shows them.
        final View error = inflater.inflate(R.layout.view_error, archivoLista, false);
        final View empty = inflater.inflate(R.layout.view_empty, archivoLista, false);

        statesRecyclerViewAdapter =
                new StatesRecyclerViewAdapter(iDriveAdapter, loading, empty, error);

        // Estado de cargando
        statesRecyclerViewAdapter.setState(StatesRecyclerViewAdapter.STATE_LOADING);
        // The states adapter wraps iDriveAdapter and shows the loading view until the request
        // answers.
        archivoLista.setAdapter(statesRecyclerViewAdapter);

        //Recuparamos el usuario de seción mediante SessionManager
        Usuario usuario = session.getUserDetails();


        Call<ArrayList<IDriveArchivo>> call = RestAPIGenerator.getPublicaciones(usuario.getDominio()).getFiles(usuario.getIdUsuario());
        call.enqueue(new Callback<ArrayList<IDriveArchivo>>() {
            @Override
            public void onResponse(Call<ArrayList<IDriveArchivo>> call, Response<ArrayList<IDriveArchivo>> response) {
                // The user may have left the screen before the answer came.
                if (!isAdded())
                    return;

                // lista holds the server's items and is the source for every later position
                // lookup, so it is set before the adapter is filled.
                lista = response.body();
                // A response with no body, as on an HTTP error status, is handled as a failure.
                if (lista == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }

                // An empty list changes the empty view's text before that state is shown, so
                // this screen shows its own message.
                if (lista.isEmpty()) {
                    TextView vacio = (TextView) empty.findViewById(R.id.txt_vacio);
                    vacio.setText(getResources().getText(R.string.viewVacioIDrive));
                    statesRecyclerViewAdapter.setState(StatesRecyclerViewAdapter.STATE_EMPTY);
                    archivoLista.setAdapter(statesRecyclerViewAdapter);
                } else {
                    iDriveAdapter.addAll(lista);
                    // With items present the plain adapter replaces the wrapper, so no state
                    // view is left over.
                    archivoLista.setAdapter(iDriveAdapter);

                }

            }

            @Override
            public void onFailure(Call<ArrayList<IDriveArchivo>> call, Throwable t) {
                t.printStackTrace();
                // Network or parse failures show the error view; the wrapper goes back on the
                // list because the plain adapter may have replaced it.
                statesRecyclerViewAdapter.setState(StatesRecyclerViewAdapter.STATE_ERROR);
                archivoLista.setAdapter(statesRecyclerViewAdapter);
            }
        });
        return root;
    }

    /**
     * Sets a vertical linear layout on archivoLista; it must run after archivoLista is found.
     */
    public void setupList() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        archivoLista.setLayoutManager(layoutManager);
    }





    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, int posicion) {

        //Dialogo que verifica el permiso, en caso de que no lo tenga concedido lo solicita y si si lo tiene no realiza nada
        Permissions.verifyStoragePermissions(getActivity());

        //Descarga el archivo seleccionado
        IDriveArchivo archivo = lista.get(posicion);

        // The file is saved under the name the server reports and downloaded from its URL off the
        // main thread.
        DownloadTask downloadTask = new DownloadTask(getActivity(), archivo.getFileName());

        downloadTask.execute(archivo.getUrl());

    }

    @Override
    public void onItemImageClick(RecyclerView.ViewHolder holder, final int posicion) {

        //Genera el cuadro de dialogo y lo muestra

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        // The confirmation message ends with the file's description in parentheses, so the user
        // sees which file goes.
        alert.setMessage(getResources().getString(R.string.confirmEliminacion) + " (" + lista.get(posicion).getDescripcion() + ")?");
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            // posicion is final so this listener can use it; it is the position at the time of the
            // tap.
            public void onClick(DialogInterface dialog, int which) {
                //Lama a la función
                eliminarArchivoIDrive(posicion);

            }
        });

        alert.setNegativeButton("Cancel", null);
        alert.show();
    }


    //Función que elimina el archivo
    private void eliminarArchivoIDrive(final int posicion) {
        //Se envia el archivo seleccionado
        final IDriveArchivo archivo = lista.get(posicion);

        // The delete request carries the session user's id and the file name the server gave, not
        // the list position.
        Call<Respuesta> call = RestAPIGenerator.getPublicaciones(session.getUserDetails().getDominio()).deleteFileIDrive(

                session.getUserDetails().getIdUsuario(),
                archivo.getFileName());
        call.enqueue(new Callback<Respuesta>() {
            @Override
            public void onResponse(Call<Respuesta> call, Response<Respuesta> response) {
                // The user may have left the screen before the answer came.
                if (!isAdded())
                    return;

                Respuesta res = response.body();

                // A reply with success set counts as done; one with error set shows that error
                // text, and one with neither does nothing. No body, as on an HTTP error status, is
                // handled as a failure.
                if (res == null) {
                    onFailure(call, new HttpException(response));
                } else if (res.getSuccess() != null) {

                    //Muestra mensaje
                    Toast.makeText(getActivity(), getResources().getString(R.string.archivoEliminado), Toast.LENGTH_SHORT).show();
                    // The item leaves lista and the adapter at the same position so both keep
                    // matching row positions; an earlier deletion may have moved it since the tap.
                    int posicionActual = lista.indexOf(archivo);
                    lista.remove(posicionActual);
                    iDriveAdapter.removeItem(posicionActual);

                } else if (res.getError() != null) {
                    Toast.makeText(getActivity(), res.getError(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<Respuesta> call, Throwable t) {
                t.printStackTrace();
                if (!isAdded())
                    return;
                // Network failures show only a general error message; the list is left as it was.
                Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
