/*
 * Shows Publicacion entries as message rows in a RecyclerView, with title, publisher name and the
 * start-of-validity date passed through FechaParser.changeFecha. Rows come from an internal list
 * that addAll appends to and clear empties, each followed by a full refresh. A tap anywhere on a
 * row is forwarded to the listener with the row's adapter position.
 */
package mx.velvatec.interschool.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import mx.velvatec.interschool.R;
import mx.velvatec.interschool.domain.Publicacion;
import mx.velvatec.interschool.utils.FechaParser;

/**
 * Adaptador para la lista de resultados Mensajes
 */

public class MensajeAdapter extends RecyclerView.Adapter<MensajeAdapter.MensajeHolder> {

    private Context context;
    private ArrayList<Publicacion> listaMensajes;
    private EscuchaEventosClick escucha;

    public MensajeAdapter(Context context, EscuchaEventosClick escucha) {
        this.context = context;
        this.listaMensajes = new ArrayList<>();
        this.escucha = escucha;
    }

    @Override
    public MensajeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_lista_mensajes, parent, false);
        return new MensajeHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MensajeHolder holder, int position) {
        Publicacion currentMensaje = this.listaMensajes.get(position);
        holder.setTitulo(currentMensaje.getTitulo());
        holder.setPublicador(currentMensaje.getNombrePublicador());
        String fecha = FechaParser.changeFecha(currentMensaje.getFechaInicioVigencia());
        holder.setFechaPublicacion(fecha);
    }

    @Override
    public int getItemCount() {
        return listaMensajes.size();
    }

    /**
     * The null check throws before any change; new entries go after the existing ones and every
     * row is rebound.
     */
    public void addAll(@NonNull ArrayList<Publicacion> Mensajes) {
        if (Mensajes == null) {
            throw new NullPointerException("No pueden ser nulos");
        } else {
            this.listaMensajes.addAll(Mensajes);
            notifyDataSetChanged();
        }
    }

    /**
     * Leaves the adapter with zero rows; calling this before addAll replaces the contents instead
     * of extending them.
     */
    public void clear() {
        this.listaMensajes.clear();
        notifyDataSetChanged();
    }

    public class MensajeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titulo;
        TextView publicador;
        TextView fechaPublicacion;

        public MensajeHolder(View itemView) {
            super(itemView);
            titulo = (TextView) itemView.findViewById(R.id.titulo_mensaje);
            publicador = (TextView) itemView.findViewById(R.id.publicador_mensaje);
            fechaPublicacion = (TextView) itemView.findViewById(R.id.fechaPublicacion_mensaje);

            itemView.setOnClickListener(this);
        }

        public void setTitulo(String t) { titulo.setText(t); }

        public void setPublicador(String p) { publicador.setText(p); }

        public void setFechaPublicacion(String f) { fechaPublicacion.setText(f); }

        @Override
        public void onClick(View view) {
            // The position is RecyclerView.NO_POSITION (-1) if the row's data has left the adapter
            // before the click is handled.
            escucha.onItemClick(this, getAdapterPosition());
        }
    }

    public interface EscuchaEventosClick {

        void onItemClick(RecyclerView.ViewHolder holder, int position);

    }
}
