/*
 * Lists Publicacion entries as homework rows in a RecyclerView, using the tarea layout and view
 * ids. onBindViewHolder copies the title and publisher name and formats the start-of-validity date
 * with FechaParser.changeFecha. The list changes only through addAll, which appends, and clear,
 * which empties it, both refreshing every row. Each holder listens for taps on its whole row and
 * reports them with the adapter position.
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
 * Adaptador para la lista de resultados Tareas
 */

public class TareaAdapter extends RecyclerView.Adapter<TareaAdapter.TareaHolder> {

    private Context context;
    /**
     * Starts empty, so getItemCount is 0 until addAll is called.
     */
    private ArrayList<Publicacion> listaTareas;
    private EscuchaEventosClick escucha;

    public TareaAdapter(Context context, EscuchaEventosClick escucha) {
        this.context = context;
        this.listaTareas = new ArrayList<>();
        this.escucha = escucha;
    }

    @Override
    public TareaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_lista_tareas, parent, false);
        return new TareaHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TareaHolder holder, int position) {
        Publicacion currentTarea = this.listaTareas.get(position);
        holder.setTitulo(currentTarea.getTitulo());
        holder.setPublicador(currentTarea.getNombrePublicador());
        // The date is formatted at bind time, so the list keeps the raw value from
        // getFechaInicioVigencia.
        String fecha = FechaParser.changeFecha(currentTarea.getFechaInicioVigencia());
        holder.setFechaPublicacion(fecha);
    }

    @Override
    public int getItemCount() { return listaTareas.size(); }

    /**
     * Entries are appended, so calling clear first replaces the list instead of extending it;
     * duplicates are kept. A null argument throws with the list unchanged.
     */
    public void addAll(@NonNull ArrayList<Publicacion> Tareas) {
        if (Tareas == null) {
            throw new NullPointerException("No pueden ser nulos");
        } else {
            this.listaTareas.addAll(Tareas);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        this.listaTareas.clear();
        notifyDataSetChanged();
    }

    public class TareaHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titulo;
        TextView publicador;
        TextView fechaPublicacion;

        public TareaHolder(View itemView) {
            super(itemView);
            titulo = (TextView) itemView.findViewById(R.id.titulo_tarea);
            publicador = (TextView) itemView.findViewById(R.id.publicador_tarea);
            fechaPublicacion = (TextView) itemView.findViewById(R.id.fechaPublicacion_tarea);

            itemView.setOnClickListener(this);
        }

        public void setTitulo(String t) { titulo.setText(t); }

        public void setPublicador(String p) { publicador.setText(p); }

        public void setFechaPublicacion(String f) { fechaPublicacion.setText(f); }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives -1 (NO_POSITION) when the row no longer maps to adapter
            // data.
            escucha.onItemClick(this, getAdapterPosition());
        }
    }

    public interface EscuchaEventosClick {

        void onItemClick(RecyclerView.ViewHolder holder, int position);

    }
}
