/*
 * Lists charges in a RecyclerView, with one item_lista_cargos row per Cargo showing concept, month
 * and a colored status. Binding splits on status. A paid charge hides the due date and shows the
 * amount paid. Any other charge shows the due date, colored by whether it has passed, and the
 * balance owed. The due-date view and the amount/balance view serve both cases, so each bind must
 * set their visibility and text again; addAll only appends and there is no clear.
 */
package mx.velvatec.interschool.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import mx.velvatec.interschool.R;
import mx.velvatec.interschool.domain.Cargo;
import mx.velvatec.interschool.utils.FechaParser;

public class CargoAdapter extends RecyclerView.Adapter<CargoAdapter.CargoHolder> {

    private Context context;
    private ArrayList<Cargo> listaCargos;


    public CargoAdapter(Context context ){
        this.context = context;
        listaCargos = new ArrayList<>();
    }

    @Override
    public CargoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_lista_cargos , parent , false);
        return new CargoHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CargoHolder holder, int position) {
        // getEstatus must be non-null here, since equalsIgnoreCase and setEstatus both call
        // methods on it.
        Cargo currentCargo = listaCargos.get(position);
        holder.setConcepto(currentCargo.getConcepto());
        holder.setMes(currentCargo.getMes());
        holder.setEstatus(currentCargo.getEstatus());
        // The match ignores case, e.g. "pagado" also takes the paid branch.
        if(currentCargo.getEstatus().equalsIgnoreCase("PAGADO")){
            // Visibility is set in both branches because holders are recycled: a row that showed a
            // paid charge would otherwise keep the date hidden when rebound to an unpaid one.
            holder.fechaVencimiento.setVisibility(View.GONE);
            holder.setEstatus(currentCargo.getEstatus());
            holder.setMonto(currentCargo.getTotalPagado());
            //Si esta pagado sólo aparece el monto
        }else{
            holder.fechaVencimiento.setVisibility(View.VISIBLE);
            holder.setFechaVencimiento(currentCargo.getFechaVencimiento());
            holder.setSaldo(currentCargo.getSaldo());
        }
    }

    public void  addAll(@NonNull ArrayList<Cargo> Cargos){
        if(Cargos == null){
            throw  new NullPointerException("No pueden ser nulos");
        }
        listaCargos.addAll(Cargos);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return listaCargos.size();
    }

    public class CargoHolder extends RecyclerView.ViewHolder {

        TextView concepto;
        TextView estatus;
        TextView mes;
        TextView fechaVencimiento;
        TextView montoSaldo;



        public CargoHolder(View itemView) {
            super(itemView);
            concepto = (TextView) itemView.findViewById(R.id.concepto_cargo);
            estatus = (TextView) itemView.findViewById(R.id.estatus_cargo);
            mes = (TextView) itemView.findViewById(R.id.mes_cargo);
            fechaVencimiento = (TextView) itemView.findViewById(R.id.fecha_vencimiento_cargo);
            montoSaldo = (TextView) itemView.findViewById(R.id.monto_o_saldo_cargo);

        }

        public void setConcepto(String texto){
            concepto.setText(texto);
        }

        /**
         * An exact, case-sensitive match picks the color: "PAGADO" is green, "PAGO PARCIAL"
         * orange, and any other text gets the accent color.
         */
        public void setEstatus(String texto){
            if(texto.equals("PAGADO")){
                estatus.setTextColor(ContextCompat.getColor(context, R.color.colorGreen));
            }else if(texto.equals("PAGO PARCIAL")){
                estatus.setTextColor(ContextCompat.getColor(context, R.color.colorOrange));
            }else{
                estatus.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            }
            estatus.setText(texto);
        }
        public void setMes(String texto){
            mes.setText(texto);
        }

        /**
         * Writes the bare amount behind a dollar sign, e.g. "1500.00" becomes "$1500.00", into the
         * same view that setSaldo uses.
         */
        public void setMonto(String monto){
            montoSaldo.setText("$"+monto);
        }

        public void setFechaVencimiento(String fechaCargo){
            // The reformatted date is both tested and shown, and it must be at least ten
            // characters long or the substring below throws.
            String fecha = FechaParser.changeFechaFormat(fechaCargo);
            // A date that FechaParser.fechaPassed reports as passed is shown in red; any other
            // date is green.
            if (FechaParser.fechaPassed(fecha)){
                fechaVencimiento.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
            }else {
                fechaVencimiento.setTextColor(ContextCompat.getColor(context, R.color.colorGreen));
            }
            fechaVencimiento.setText( context.getResources().getString(R.string.fechaVencimiento)+
                    " "+fecha.substring(0,10) );
        }

        public void setSaldo(String saldo){
            // Puts the localized balance label before the value, e.g. "300" becomes "<label>:
            // $300".
            montoSaldo.setText(context.getResources().getString(R.string.saldoCargo)+": $"+saldo );
        }

    }

}
