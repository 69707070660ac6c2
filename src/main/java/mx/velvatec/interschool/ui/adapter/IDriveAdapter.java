/*
 * Shows a list of IDriveArchivo entries in a RecyclerView, each row with its description and
 * modification text, and forwards row clicks to a listener given at construction. The list starts
 * empty and changes only through addAll, which appends, or removeItem, which drops one entry; each
 * change notifies the RecyclerView so rows rebind from the list. Each holder splits clicks in two:
 * the delete icon and its surrounding layout go to onItemImageClick, and any other click on the
 * row goes to onItemClick.
 */
package mx.velvatec.interschool.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mx.velvatec.interschool.R;
import mx.velvatec.interschool.domain.IDriveArchivo;

/**
 * Adaptador para la lista de resultados Archivos
 */

public class IDriveAdapter extends RecyclerView.Adapter<IDriveAdapter.IDriveHolder> {

    private Context context;
    /**
     * Backing list read by getItemCount and onBindViewHolder; the positions passed to the listener
     * index into it.
     */
    private ArrayList<IDriveArchivo> listaArchivos;
    private EscuchaEventosClick escucha;

    public IDriveAdapter(Context context, EscuchaEventosClick escucha) {
        this.context = context;
        this.listaArchivos = new ArrayList<>();
        this.escucha = escucha;
    }

    @Override
    public IDriveHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_lista_idrive, parent, false);
        return new IDriveHolder(itemView);
    }

    @Override
    public void onBindViewHolder(IDriveHolder holder, int position) {
        IDriveArchivo currentArchivo = this.listaArchivos.get(position);
        holder.setNombreArchivo(currentArchivo.getDescripcion());
        holder.setModificacion(currentArchivo.getModified());
    }

    @Override
    public int getItemCount() {
        return listaArchivos.size();
    }

    public void addAll(@NonNull ArrayList<IDriveArchivo> Archivos) {
        if (Archivos == null) {
            throw new NullPointerException("No pueden ser nulos");
        } else {
            this.listaArchivos.addAll(Archivos);
            notifyDataSetChanged();
        }
    }

    /**
     * The entry is removed before the notification so getItemCount already reports the new size;
     * with three entries, removeItem(1) leaves two and the former third entry moves to position 1.
     * A position outside 0..size-1 makes ArrayList throw IndexOutOfBoundsException.
     */
    public void removeItem(int posicion) {
        this.listaArchivos.remove(posicion);
        notifyItemRemoved(posicion);
    }

    public class IDriveHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nombreArchivo;
        TextView modificacion;
        ImageView descarga;
        ImageView eliminar;
        RelativeLayout linearEliminar;

        public IDriveHolder(View itemView) {
            super(itemView);
            nombreArchivo = (TextView) itemView.findViewById(R.id.nombre_archivo_idrive);
            modificacion = (TextView) itemView.findViewById(R.id.fecha_modificacion_idrive);
            descarga = (ImageView) itemView.findViewById(R.id.img_idrive_descarga);
            eliminar = (ImageView) itemView.findViewById(R.id.img_eliminar_idrive);
            linearEliminar = (RelativeLayout) itemView.findViewById(R.id.ly_eliminar);

            itemView.setOnClickListener(this);
            eliminar.setOnClickListener(this);
            linearEliminar.setOnClickListener(this);
        }

        public void setNombreArchivo(String n) { nombreArchivo.setText(n); }

        public void setModificacion(String m) { modificacion.setText(m); }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the row's data is no
            // longer in the adapter, so the listener can receive -1.
            if (view.getId() == linearEliminar.getId() || view.getId() == eliminar.getId()) {
                escucha.onItemImageClick(this, getAdapterPosition());
            } else {
                escucha.onItemClick(this, getAdapterPosition());
            }

        }
    }

    public interface EscuchaEventosClick {

        void onItemClick(RecyclerView.ViewHolder holder, int position);

        void onItemImageClick(RecyclerView.ViewHolder holder, int position);
    }
}
