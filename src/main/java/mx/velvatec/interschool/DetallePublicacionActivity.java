/*
 * Shows one publication passed in the intent extras under "Publicacion", together with a "flag"
 * boolean that marks an opening from a notification. onCreate first reports the reading to the
 * server, then sets up the read and attendance confirmation checkboxes, a due-date card for tasks
 * and the HTML body in a WebView. It also adds, for each attachment, a download button and an "add
 * to IDrive" button. Every server call goes through RestAPIGenerator.getPublicaciones with the
 * session user's domain and id. When the screen was opened from a notification, Back and the up
 * arrow start InicioActivity instead of simply closing.
 */
package mx.velvatec.interschool;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mikepenz.iconics.context.IconicsContextWrapper;

import mx.velvatec.interschool.domain.Archivo;
import mx.velvatec.interschool.domain.Publicacion;
import mx.velvatec.interschool.domain.Respuesta;
import mx.velvatec.interschool.domain.Usuario;
import mx.velvatec.interschool.io.RestAPIGenerator;
import mx.velvatec.interschool.utils.DownloadTask;
import mx.velvatec.interschool.utils.FechaParser;
import mx.velvatec.interschool.utils.Permissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Pantalla para ver el detalle de una publicación
 */

public class DetallePublicacionActivity extends AppCompatActivity {

    /**
     * Shown only for tasks; its colour reflects whether the due date has passed.
     */
    CardView cardFechaEntrega;
    TextView titulo, publicador, vigencia, fechaTermino;
    /**
     * Renders the publication body as HTML rather than as plain text.
     */
    WebView contenido;
    /**
     * Deserialized from the intent extras; every method of the screen reads from it.
     */
    private Publicacion publicacion;
    private Usuario usuario;
    /**
     * Holds the download buttons; linearLayout2 holds the matching IDrive buttons in the same
     * order.
     */
    private LinearLayout linearLayout;
    private LinearLayout linearLayout2;
    private SessionManager session;
    /**
     * Filled from Bundle.getBoolean, which yields false when "flag" is absent; the later null
     * checks only guard the wrapper type.
     */
    private Boolean isNotificacion;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Interschool);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publicacion_detalle);
        addToolbar();
        session = new SessionManager(getApplicationContext());
        usuario = session.getUserDetails();
        // The extras are read without a null check, so the launching intent must supply them with
        // a "Publicacion" entry.
        Bundle b = getIntent().getExtras();
        publicacion = (Publicacion) b.getSerializable("Publicacion");
        isNotificacion = b.getBoolean("flag");
        titulo = (TextView) findViewById(R.id.txt_titulo);
        publicador = (TextView) findViewById(R.id.txt_publicador);
        contenido = (WebView) findViewById(R.id.txt_contenido);
        vigencia = (TextView) findViewById(R.id.txt_vigencia);
        cardFechaEntrega = (CardView) findViewById(R.id.card_fecha_entrega);
        linearLayout = (LinearLayout) findViewById(R.id.linear_layout);
        linearLayout2 = (LinearLayout) findViewById(R.id.linear_layout_2);
        titulo.setText(publicacion.getTitulo());
        publicador.setText(publicacion.getNombrePublicador());
        vigencia.setText(getResources().getString(R.string.vigenciaPublicacion) + " " + publicacion.getFechaTerminoVigencia());
        fechaTermino = (TextView) findViewById(R.id.txt_fecha_termino);
        // Registra la lectura de la publicación por el usuario
        saveLecturaPublicacion();
        // Si requiere Confirmación de lectura y aun no ha sido confirmada
        checkConfirmacionLectura();
        // Si requiere Confirmar asistencia y aun no ha sido confirmada, Asistencia a evento
        if(publicacion.getTipo().equals("EVENTO"))
            checkConfirmacionAsistencia();
        // Si es tarea, agregar fecha de entrega
        if(publicacion.getTipo().equals("TAREA")) {
            LinearLayout lyFechas = (LinearLayout) findViewById(R.id.ly_fechas_inicio_fin);
            lyFechas.setVisibility(View.VISIBLE);
                // A due date that has already passed turns the card red; a date still ahead turns
                // it green.
                if (FechaParser.fechaPassed(publicacion.getFechaEntrega())) {
                    cardFechaEntrega.setCardBackgroundColor(ContextCompat.getColor(this, R.color.colorRed));
                } else {
                    cardFechaEntrega.setCardBackgroundColor(ContextCompat.getColor(this, R.color.md_green_400));
                }
            fechaTermino.setText(publicacion.getFechaEntrega());
        }
        // Aplicar estilos a web view y el texto
        styleTextAndWebView();
        // Cargar los datos ya con estilos en el web view
        contenido.loadDataWithBaseURL("http://" + usuario.getDominio(),publicacion.getContenido(),"text/html", "UTF-8",null);
            // Botones de descarga
            if (!publicacion.getArchivosPublicacion().isEmpty()) {
                addButtonsDownload();
            }
    }

    /** Agrega botones de descarga en caso de contar con archivos para adjuntar y "Agregar a IDrive"
     *
     */
    private void addButtonsDownload() {
        // Each attachment i gets a download button with id i and an IDrive button with id i+10.
        // For example, the third file gets ids 2 and 12.
        for (int i =0; i < publicacion.getArchivosPublicacion().size(); i++) {
            // Both columns share these params: full width, a fixed 105 px height, and right and
            // bottom margins of 10 and 25 px.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 105);
            params.setMargins(0, 0, 10, 25);
            Button boton = new Button(this);
            Button boton2 = new Button(this);
            boton.setId(i);
            boton2.setId(i+10);
            // Captured as final so the click listeners can use the id as the attachment index.
            final int idBoton = boton.getId();
            final int idBotonDrive = boton2.getId();
            boton.setSingleLine();
            boton.setEllipsize(TextUtils.TruncateAt.END);
            boton.setTextSize(11);
            boton2.setTextSize(11);
            boton.setPadding(5,0,5,0);
            boton.setText(publicacion.getArchivosPublicacion().get(i).getTituloArchivo());
            boton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            boton2.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            boton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_down_circle,0,0,0);
            boton2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_plus,0,0,0);
            boton.setBackgroundResource(R.drawable.button_style);
            boton2.setAllCaps(false);
            linearLayout.addView(boton, params);
            boton2.setText(getResources().getString(R.string.menuIDrive));
            boton2.setBackgroundResource(R.drawable.button_style);
            linearLayout2.addView(boton2, params);

            // The buttons were just added to the activity's layout, so looking them up by id
            // returns the views created above.
            Button boton1 = (Button) findViewById(idBoton);
            Button boton21 = (Button) findViewById(idBotonDrive);
            boton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    descargarArchivo(publicacion.getArchivosPublicacion().get(idBoton));
                }
            });
            boton21.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The IDrive button also uses idBoton, the attachment index, not its own
                    // offset id.
                    agregarArchivoIDrive(publicacion.getArchivosPublicacion().get(idBoton));
                }
            });
        }

    }

    /**
     * Llamar metodo consulta para agregar archivo a IDRive
     * @param archivo Archivo a agregar
     */
    private void agregarArchivoIDrive(Archivo archivo) {
        // Only the last path segment is sent. For example, "docs/tareas/tarea.pdf" yields
        // "tarea.pdf"; a name with no slash is sent whole.
        String[] s = archivo.getNombreArchivo().split("/");
        System.out.println("Nombre Archivo " + s[s.length - 1]);

        Call<Respuesta> call = RestAPIGenerator.getPublicaciones(usuario.getDominio()).addFile(usuario.getIdUsuario(), s[s.length - 1], archivo.getTituloArchivo());
        call.enqueue(new Callback<Respuesta>() {
            @Override
            public void onResponse(Call<Respuesta> call, Response<Respuesta> response) {
                // A response with no body, as on an HTTP error status, is handled as a failure.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                } else if (response.body().getSuccess() != null) {
                    Toast.makeText(DetallePublicacionActivity.this, DetallePublicacionActivity.this.getResources().getString(R.string.successIDrive), Toast.LENGTH_SHORT).show();
                } else if (response.body().getError() != null) {
                    Toast.makeText(DetallePublicacionActivity.this, response.body().getError(), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<Respuesta> call, Throwable t) {
                Toast.makeText(DetallePublicacionActivity.this, DetallePublicacionActivity.this.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                t.printStackTrace();
            }
        });
    }

    /** Checkbox para confirmar lectura... Una vez confirmada se oculta...
     *
     */
    private void checkConfirmacionLectura() {
        final TextView lectura = (TextView) findViewById(R.id.txt_lectura_confirmada);
        // This covers three cases: confirmation is required and still pending, so the checkbox is
        // shown; it is required and already done, so only the "confirmed" label is shown; or it is
        // not required, so neither appears.
        if (publicacion.isConfirmarLectura() && !publicacion.isLecturaConfirmada()) {
            final CheckBox confirmLectura = (CheckBox) findViewById(R.id.check_confirmacion_lectura);
            confirmLectura.setText(publicacion.getMensajeLectura());
            confirmLectura.setVisibility(View.VISIBLE);
            confirmLectura.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Only checking the box calls the server; unchecking does nothing. That is why
                    // the setChecked(false) in onFailure, which fires this listener again with
                    // false, starts no new request.
                    if (b) {
                        Call<String> callConfirmLectura = RestAPIGenerator.getPublicaciones(usuario.getDominio()).confirmaLectura(usuario.getIdUsuario(), publicacion.getIdPublicacion());
                        callConfirmLectura.enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                // An HTTP error status confirms nothing, as a network failure
                                if (!response.isSuccessful()) {
                                    onFailure(call, new HttpException(response));
                                    return;
                                }
                                Toast.makeText(DetallePublicacionActivity.this, DetallePublicacionActivity.this.getResources().getString(R.string.lecturaConfirmada), Toast.LENGTH_SHORT).show();
                                // On success the checkbox is replaced by the confirmed label, so
                                // it cannot be sent twice from this screen.
                                confirmLectura.setVisibility(View.GONE);
                                lectura.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                t.printStackTrace();
                                // Nothing was confirmed: the box is cleared so it can be checked again
                                confirmLectura.setChecked(false);
                                Toast.makeText(DetallePublicacionActivity.this, DetallePublicacionActivity.this.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        } else if (publicacion.isConfirmarLectura() && publicacion.isLecturaConfirmada()) {
            lectura.setVisibility(View.VISIBLE);
        }

    }

    /** Checkbox para confirmar asistencia... Una vez confirmada se oculta...
     *
     */
    private void checkConfirmacionAsistencia() {
        final TextView asistencia = (TextView) findViewById(R.id.txt_asistencia_confirmada);
        // This mirrors the read confirmation, using the attendance fields and the
        // confirmaAsistencia call, and is reached only for events.
        if (publicacion.isConfirmarAsistencia() && !publicacion.isAsistenciaConfirmada()) {
            final CheckBox confirmAsistencia = (CheckBox) findViewById(R.id.check_confirmacion_asistencia);
            confirmAsistencia.setText(publicacion.getMensajeAsistencia());
            confirmAsistencia.setVisibility(View.VISIBLE);
            confirmAsistencia.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    // As with the read checkbox, only a check triggers the request, and the
                    // failure path unchecks without sending anything.
                    if (b) {
                        System.out.println(usuario.getIdUsuario() + " : " + publicacion.getIdPublicacion());
                        Call<String> callConfirmAsistencia = RestAPIGenerator.getPublicaciones(usuario.getDominio()).confirmaAsistencia(usuario.getIdUsuario(), publicacion.getIdPublicacion());
                        callConfirmAsistencia.enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                // An HTTP error status confirms nothing, as a network failure
                                if (!response.isSuccessful()) {
                                    onFailure(call, new HttpException(response));
                                    return;
                                }
                                Toast.makeText(DetallePublicacionActivity.this, DetallePublicacionActivity.this.getResources().getString(R.string.asistenciaConfirmada), Toast.LENGTH_SHORT).show();
                                confirmAsistencia.setVisibility(View.GONE);
                                asistencia.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                t.printStackTrace();
                                // Nothing was confirmed: the box is cleared so it can be checked again
                                confirmAsistencia.setChecked(false);
                                Toast.makeText(DetallePublicacionActivity.this, DetallePublicacionActivity.this.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        } else if (publicacion.isConfirmarAsistencia() && publicacion.isAsistenciaConfirmada()) {
            asistencia.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Almacena lecturas de publicacion
     */
    private void saveLecturaPublicacion() {
        // The result is only logged; a failure here shows nothing to the user and does not stop
        // the rest of onCreate.
        Call<String> callSaveLecuras = RestAPIGenerator.getPublicaciones(usuario.getDominio()).saveLectura(usuario.getIdUsuario(), publicacion.getIdPublicacion());
        callSaveLecuras.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                System.out.println("Save Lectura " + response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Agregar una Toolbar
     */
    private void addToolbar() {
        // The toolbar becomes the action bar only when the layout provides it.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_detalle);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
    }

    /** Descarga el archivo dado el URL al archivo (En background)
     *
     * @param archivo Objeto Archivo que contiene el titulo, la ruta del archivo y nombre archivo
     */
    public void descargarArchivo(Archivo archivo) {
        // The storage permission check runs before the download task is created.
        Permissions.verifyStoragePermissions(this); // Ver si cuenta con permisos de escritura
        // Constuir nombre del archivo de descarga
        String urlArchivo = archivo.getNombreArchivo().replace(" ", "%20");
        String extensionFile = MimeTypeMap.getFileExtensionFromUrl(urlArchivo);
        // Slashes and backslashes in the title become underscores so it forms a single file name.
        // For example, a title "Unidad 1/2" with a ".pdf" path gives "Unidad 1_2.pdf", and a null
        // title gives "null.pdf".
        String tituloArchivo = String.valueOf(archivo.getTituloArchivo()).replaceAll("[/\\\\]", "_");
        String fileName = tituloArchivo + "." + extensionFile;
        DownloadTask task = new DownloadTask(this,fileName);
        // The task receives the unencoded path from the Archivo, not the %20 version.
        task.execute(archivo.getNombreArchivo());
    }

    /**
     * Aplicar estilos a webview y tamaño de contenido
     */
    public void styleTextAndWebView() {
        //Estilos de Webview
        WebSettings webSettings = contenido.getSettings();
        // getDimension returns the size already scaled to pixels as a float; the cast drops the
        // fraction.
        double fontSize = getResources().getDimension(R.dimen.txtSize);
        webSettings.setDefaultFontSize((int) fontSize);
        // Together with the wide viewport, this zooms the page out so its full width fits the
        // view.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // Eight hex digits are read as alpha followed by RGB, so the background is partly
        // transparent.
        contenido.setBackgroundColor(Color.parseColor("#defdfdfd"));

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // When opened from a notification, this branch starts InicioActivity and finishes,
                // then leaves the switch without returning and falls through to the superclass
                // result.
                if (isNotificacion!= null && isNotificacion){
                    System.out.println("--> Viene de Notificacion");
                    Intent intent = new Intent(getApplicationContext(), InicioActivity.class);
                    startActivity(intent);
                    finish();
                }else {
                    finish();
                    return true;
                }
        }
        return super.onOptionsItemSelected(item);
    }

    /**Si se presiono el botón hacia atras y viene de notificacion
     *
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; the screen finishes itself in both branches, and a
        // notification launch first opens InicioActivity.
        if (isNotificacion!= null && isNotificacion){
            Intent intent = new Intent(getApplicationContext(), InicioActivity.class);
            startActivity(intent);
            finish();
        }else {
            finish();
        }
    }

    /** Envuelve el contexto base para los iconos
     *
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Iconics resolve icon references while the layout is
        // inflated.
        super.attachBaseContext(IconicsContextWrapper.wrap(newBase));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are inflated; the toolbar shows only the up arrow.
        return true;
    }


    /**
     * Obtener altura de la pantalla
     *
     * @return altura de la pantalla en pixeles
     */
    public static int getScreenHeight() {
        // The height comes from the system resources, not from this activity, and is measured in
        // raw pixels.
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
