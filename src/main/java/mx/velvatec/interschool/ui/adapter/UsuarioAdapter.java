/*
 * Lists Usuario entries in a RecyclerView, showing name, id and profile picture, and marks the row
 * of the signed-in user. onCreateViewHolder creates the SessionManager that onBindViewHolder
 * reads, so the session lookup relies on RecyclerView creating a holder before binding it. The
 * manage flag, fixed at construction, decides whether rows keep their delete icon. Pictures come
 * from the user's URL through Picasso, or from a bundled drawable when the URL is "none"; a tap on
 * any row goes to the listener with its adapter position.
 */
package mx.velvatec.interschool.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import mx.velvatec.interschool.R;
import mx.velvatec.interschool.SessionManager;
import mx.velvatec.interschool.domain.Usuario;

/**
 * Adaptador para la lista de resultados Usuarios
 */

public class UsuarioAdapter extends RecyclerView.Adapter<UsuarioAdapter.UsuarioHolder> {

    private Context context;
    private List<Usuario> listaUsuarios;
    private EscuchaEventosClick escucha;
    /**
     * Assigned anew on each holder creation and read on every bind; null until the first holder is
     * created.
     */
    private SessionManager session;
    /**
     * When false, every bound row hides its delete icon; the value never changes, so no row needs
     * the icon shown again.
     */
    private boolean isManage;

    public UsuarioAdapter(Context c, EscuchaEventosClick escucha, boolean manage){
        this.escucha = escucha;
        this.listaUsuarios = new ArrayList<>();
        this.context = c;
        this.isManage = manage;
    }

    @Override
    public UsuarioHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_lista_usuarios, parent, false);
        session = new SessionManager(context);
        return new UsuarioHolder(itemView);
    }

    @Override
    public void onBindViewHolder(UsuarioHolder holder, int position) {
        Usuario usuarioCurrent = this.listaUsuarios.get(position);
        holder.setNombreUsuario(usuarioCurrent.getNombreUsuario());
        if (!isManage){
            holder.ocultarImgEliminar();
        }
        holder.setIdUsuario(usuarioCurrent.getIdUsuario());
        // getUrlImagen must not be null, as equalsIgnoreCase is called on it; "none" in any letter
        // case, such as "NONE", selects the default picture.
        if (!usuarioCurrent.getUrlImagen().equalsIgnoreCase("none")) {
            holder.setImgUsuario(usuarioCurrent.getUrlImagen());
        }else{
            holder.setDefaultImg();
        }
        if (session.isLoggedIn()){
            // The row of the signed-in user is highlighted and labelled active; any other row loses
            // the colour and the label that a recycled holder may carry.
            if (session.getUserDetails().getIdUsuario().equals(usuarioCurrent.getIdUsuario())) {
                holder.changeColorLayout();
                holder.setCuentaActiva();
            } else {
                holder.container.setBackground(null);
                holder.activa.setText("");
            }
        }else{
            holder.setIdUsuario(usuarioCurrent.getIdUsuario());
        }
    }

    @Override
    public int getItemCount() { return listaUsuarios.size(); }

    /**
     * The null check throws before any change; users are appended after the existing ones and
     * every row is rebound.
     */
    public void addAll(@NonNull ArrayList<Usuario> Usuarios){
        if (Usuarios == null){
            throw new NullPointerException("Los Usuarios no pueden ser nulos");
        }else{
            this.listaUsuarios.addAll(Usuarios);
            notifyDataSetChanged();
        }
    }

    public class UsuarioHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nombreUsuario;
        TextView idUsuario;
        TextView activa;
        ImageView imgUsuario;
        RelativeLayout container;
        ImageView imgDelete;

        public UsuarioHolder(View itemView) {
            super(itemView);
            nombreUsuario = (TextView) itemView.findViewById(R.id.txt_nombre_usuario);
            idUsuario = (TextView) itemView.findViewById(R.id.txt_id_usuario);
            activa = (TextView) itemView.findViewById(R.id.txt_activo);
            imgUsuario = (ImageView) itemView.findViewById(R.id.img_usuario);
            container = (RelativeLayout) itemView.findViewById(R.id.container);
            imgDelete = (ImageView) itemView.findViewById(R.id.img_eliminar_usuario);
            itemView.setOnClickListener(this);
        }
        public void setNombreUsuario(String n){ nombreUsuario.setText(n); }

        public void setIdUsuario(String id){ idUsuario.setText(id); }

        /**
         * Picasso loads the image asynchronously and sets it on the view when it arrives; a later
         * request for the same view replaces this one.
         */
        public void setImgUsuario(String urlImg) {
            Picasso.with(context).load(urlImg).into(imgUsuario);
        }

        public void setDefaultImg() {
            // A load still pending for the user this row showed before would replace the image.
            Picasso.with(context).cancelRequest(imgUsuario);
            imgUsuario.setImageResource(R.drawable.img_user_default);
        }

        /**
         * ContextCompat resolves the colour resource on every API level.
         */
        public void changeColorLayout() {
            container.setBackgroundColor(ContextCompat.getColor(context, R.color.selectUser));
        }

        public void setCuentaActiva() {
            activa.setText(context.getResources().getString(R.string.cuentaActiva));
        }

        public void ocultarImgEliminar() {
            imgDelete.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View view) {
            // The position is -1 (RecyclerView.NO_POSITION) if the row's data has left the adapter
            // before the tap is handled.
            escucha.onItemClick(this, getAdapterPosition());
        }
    }

    public interface EscuchaEventosClick {

        void onItemClick(RecyclerView.ViewHolder holder, int position);
    }
}
