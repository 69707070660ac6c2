/*
 * Shows Aviso publications in a RecyclerView, with one item_lista_avisos row per Publicacion
 * showing title, publisher and formatted start date. The adapter owns its list. addAll appends and
 * clear empties, and each is followed by a full refresh, so replacing the content takes clear and
 * then addAll. Row taps go from each holder to the EscuchaEventosClick passed in at construction,
 * together with the adapter position.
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

public class AvisoAdapter extends RecyclerView.Adapter<AvisoAdapter.AvisoHolder>{

    private Context context;
    private ArrayList<Publicacion> listaAvisos;
    /**
     * Receives every row click and must be non-null, since onClick calls it without a check.
     */
    private  EscuchaEventosClick escucha;


    public AvisoAdapter(Context context , EscuchaEventosClick escucha ){
        this.context = context;
        listaAvisos = new ArrayList<>();
        this.escucha = escucha;
    }

    @Override
    public AvisoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_lista_avisos , parent , false);
        return new AvisoHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AvisoHolder holder, int position) {
        Publicacion currentAviso = listaAvisos.get(position);
        holder.setTitulo(currentAviso.getTitulo());
        holder.setPublicador(currentAviso.getNombrePublicador());
        // FechaParser turns the raw validity-start date into display text before it reaches the
        // row.
        String fecha = FechaParser.changeFecha( currentAviso.getFechaInicioVigencia() );
        holder.setFechaPublicacion( fecha );
    }

    @Override
    public int getItemCount() {
        return listaAvisos.size();
    }

    public void  addAll(@NonNull ArrayList<Publicacion> Avisos){
        if(Avisos==null){
            throw  new NullPointerException("No pueden ser nulos");
        }
        listaAvisos.addAll( Avisos);
        // A full refresh rebinds every visible row.
        notifyDataSetChanged();
    }

    public void clear(){
        listaAvisos.clear();
        notifyDataSetChanged();
    }

    public class AvisoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titulo;
        TextView publicador;
        TextView fechaPublicacion;


        public AvisoHolder(View itemView) {
            super(itemView);
            titulo = (TextView) itemView.findViewById(R.id.titulo_aviso);
            publicador = (TextView) itemView.findViewById(R.id.publicador_aviso);
            fechaPublicacion = (TextView) itemView.findViewById(R.id.fechaPublicacion_aviso);
            // The holder itself is the click listener, so a recycled row reports the position it
            // is bound to at tap time.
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
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the list is changing,
            // so the listener should check it before indexing.
            escucha.onItemClick(this,getAdapterPosition());
        }
    }

    public interface EscuchaEventosClick{
        void onItemClick(RecyclerView.ViewHolder holder, int posicion);
    }
}
