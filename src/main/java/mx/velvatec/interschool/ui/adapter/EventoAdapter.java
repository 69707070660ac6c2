/*
 * Lists event publications in a RecyclerView, with one item_lista_eventos row per Publicacion.
 * Each row shows title, publisher, the formatted publication date, and a calendar block with
 * month, day and weekday of the event date. The adapter owns its list: addAll appends and clear
 * empties, each followed by a full refresh. Taps reach the EscuchaEventosClick given at
 * construction, together with the adapter position.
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

public class EventoAdapter extends RecyclerView.Adapter<EventoAdapter.EventoHolder>{

    private Context context;
    private ArrayList<Publicacion> listaEventos;
    private EscuchaEventosClick escucha;

    public EventoAdapter(Context context , EscuchaEventosClick escucha ){
        this.context = context;
        listaEventos = new ArrayList<>();
        this.escucha = escucha;
    }

    @Override
    public EventoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_lista_eventos , parent , false);
        return new EventoHolder(itemView);
    }

    @Override
    public void onBindViewHolder(EventoHolder holder, int position) {
        Publicacion currentEvento = listaEventos.get(position);
        holder.setTitulo(currentEvento.getTitulo());
        holder.setPublicador(currentEvento.getNombrePublicador());
        // The publication date comes from the validity start, while the calendar block below uses
        // the separate event start date.
        String fecha = FechaParser.changeFecha( currentEvento.getFechaInicioVigencia() );
        holder.setFechaPublicacion( fecha );

        //Configurar fecha del evento
        FechaParser.changeToCalendar(currentEvento.getFechaInicioEvento());
        holder.setMesFechaEvento(FechaParser.getMes());
        holder.setDiaFechaEvento(FechaParser.getDia());
        holder.setDiaSemanaFechaEvento(FechaParser.getDiaSemana());
    }

    @Override
    public int getItemCount() {
        return listaEventos.size();
    }

    public void  addAll(@NonNull ArrayList<Publicacion> Eventos){
        if(Eventos==null){
            throw  new NullPointerException("No pueden ser nulos");
        }
        listaEventos.addAll( Eventos);
        notifyDataSetChanged();
    }

    public void clear(){
        listaEventos.clear();
        notifyDataSetChanged();
    }

    public class EventoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titulo;
        TextView publicador;
        TextView fechaPublicacion;
        TextView mesFechaEvento;
        TextView diaFechaEvento;
        TextView diaSemanaFechaEvento;

        public EventoHolder(View itemView) {
            super(itemView);
            titulo = (TextView) itemView.findViewById(R.id.titulo_evento);
            publicador = (TextView) itemView.findViewById(R.id.publicador_evento);
            fechaPublicacion = (TextView) itemView.findViewById(R.id.fechaPublicacion_evento);
            mesFechaEvento = (TextView) itemView.findViewById(R.id.mes_fecha_evento);
            diaFechaEvento = (TextView) itemView.findViewById(R.id.dia_fecha_evento);
            diaSemanaFechaEvento = (TextView) itemView.findViewById(R.id.dia_semana_fecha_evento);

            // The holder itself is the click listener, so each recycled row reports its current
            // position.
            itemView.setOnClickListener(this);

        }

        public void setTitulo(String texto){
            titulo.setText(texto);
        }

        public void setPublicador(String texto){
            publicador.setText(texto);
        }

        public void setFechaPublicacion(String texto){
            fechaPublicacion.setText(texto);
        }

        public void setMesFechaEvento(String texto){
            mesFechaEvento.setText(texto);
        }

        public void setDiaFechaEvento(String texto){
            diaFechaEvento.setText(texto);
        }

        public void setDiaSemanaFechaEvento(String texto){
            diaSemanaFechaEvento.setText(texto);
        }

        public void onClick(View view) {
            // The position may be RecyclerView.NO_POSITION (-1) during a layout change, so
            // listeners should check it before using it as an index.
            escucha.onItemClick(this,getAdapterPosition());
        }
    }

    /**
     * Declared apart from the same-shaped interfaces in the other adapters, so a listener for this
     * adapter must implement this one.
     */
    public interface EscuchaEventosClick{
        void onItemClick(RecyclerView.ViewHolder holder, int posicion);
    }
}
