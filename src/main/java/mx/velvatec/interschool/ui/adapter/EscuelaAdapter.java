/*
 * Backs a school search list. addAll stores every school in copyEscuelas without showing any.
 * filter rebuilds the visible listaEscuelas from copyEscuelas, refreshes the view and returns that
 * list. Rows show the school name and, when a logo path exists, the logo loaded by Picasso. Click
 * positions index the visible, filtered list.
 */
package mx.velvatec.interschool.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import mx.velvatec.interschool.R;
import mx.velvatec.interschool.domain.EscuelaImplementation;

public class EscuelaAdapter extends RecyclerView.Adapter<EscuelaAdapter.EscuelaHolder>{

    private ArrayList<EscuelaImplementation.Escuela> listaEscuelas;

    /**
     * Full set of schools that filter searches; only addAll grows it, and nothing here empties it.
     */
    private ArrayList<EscuelaImplementation.Escuela>  copyEscuelas;
    private EscuchaEventosClick escucha;

    private Context context;

    public interface EscuchaEventosClick{
        void onItemClick(RecyclerView.ViewHolder holder, int posicion);
    }

    public EscuelaAdapter( Context context,  EscuchaEventosClick escucha) {
        this.escucha = escucha;
        listaEscuelas = new ArrayList<>();
        copyEscuelas = new ArrayList<>();
        this.context = context;
    }

    @Override
    public EscuelaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_lista_escuelas, parent, false);
        return new EscuelaHolder(itemView);
    }

    @Override
    public void onBindViewHolder(EscuelaHolder holder, int position) {
        EscuelaImplementation.Escuela currentEscuela = listaEscuelas.get(position);
        holder.setNombreEscuela( currentEscuela.getEscuela() );
        if(currentEscuela.getLogoPath()!=null){
            holder.setImagenEscuela(currentEscuela.getLogoPath());
        }else{
            // Un renglón reciclado no conserva el logo de otra escuela
            Picasso.with(context).cancelRequest(holder.imagenEscuela);
            holder.imagenEscuela.setImageDrawable(null);
        }

    }

    @Override
    public int getItemCount() {
        return listaEscuelas.size();
    }

    public void  addAll(@NonNull ArrayList<EscuelaImplementation.Escuela> Escuelas){
        if( Escuelas == null){
            throw  new NullPointerException("Las Escuelas no pueden ser nulos");
        }
        // No refresh here: the new schools stay hidden until filter runs, and a second call with
        // the same schools stores them twice.
        copyEscuelas.addAll( Escuelas );
    }

    /**
     * Empties only the visible list; copyEscuelas keeps its schools, so a later filter can bring
     * them back.
     */
    public void clearData(){
        listaEscuelas.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own visible list, so later filter or clearData calls change what the
     * caller holds.
     */
    public ArrayList<EscuelaImplementation.Escuela> filter(String text){
        listaEscuelas.clear();
        // Blank or all-space text leaves the visible list empty instead of showing every school.
        if (!text.trim().isEmpty()){
            // Only the emptiness test uses trimmed text; the search keeps any surrounding spaces,
            // and lower-casing uses the default locale.
            String textoBusqueda = text.toLowerCase();
            for( EscuelaImplementation.Escuela escuela : copyEscuelas ){
                // Substring match on full name or short name, e.g. "col" matches "Colegio Norte";
                // both names must be non-null.
                if( escuela.getEscuela().toLowerCase().contains(textoBusqueda) || escuela.getNombreCorto().toLowerCase().contains(textoBusqueda) ){
                    listaEscuelas.add(escuela);
                }
            }
        }
        notifyDataSetChanged();
        return listaEscuelas;
    }

    public class EscuelaHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nombreEscuela;
        ImageView imagenEscuela;
        public EscuelaHolder(View itemView) {
            super(itemView);
            nombreEscuela = (TextView) itemView.findViewById(R.id.nombre_escuela);
            imagenEscuela = (ImageView) itemView.findViewById(R.id.img_escuela);
            itemView.setOnClickListener(this);
        }

        public void setNombreEscuela(String nombre){
            nombreEscuela.setText(nombre);
        }

        public void setImagenEscuela(String url ){
            // Picasso loads the image asynchronously and replaces any earlier request for this
            // ImageView.
            Picasso.with(context).load(url).into(imagenEscuela);

        }

        @Override
        public void onClick(View view) {
            escucha.onItemClick(this,getAdapterPosition() );
        }

    }

}
