/*
 * Lists country strings with the mode strings "negara" and "kode". Each entry is split on ";;;",
 * the name is shown, the dial code is added in "kode" mode, and the row matching selectedIndex is
 * marked. All state sits in plain fields that are read only while binding, so setting items, type
 * or selectedIndex refreshes nothing by itself. Taps go to Onclick with the raw entry captured at
 * bind, the type read at tap time and the holder's position at that moment.
 */
package nozero.apps1.ui.onboarding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nozero.apps1.R;

/**
 * Country list of the country and dial-code pickers. Entries are "name;;;phoneCode;;;id"; type
 * "kode" shows the dial code in front of the name, any other type the name alone. The row at
 * selectedIndex is marked. Java, so callers may use items/selectedIndex as properties or through
 * their setters.
 */
public class NegaraAdapter extends RecyclerView.Adapter<NegaraAdapter.ViewHolder> {

    public interface Onclick {
        void OnClick(String value, String type, View view, int position);
    }

    private final Context context;
    private final Onclick listener;
    private List<String> items = new ArrayList<>();
    private String type = "negara";
    /**
     * -1 marks nothing. getSelectedIndex lets a caller read back the row it last marked.
     */
    private int selectedIndex = -1;

    public NegaraAdapter(Context context, Onclick listener) {
        this.context = context;
        this.listener = listener;
    }

    public List<String> getItems() {
        return items;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_negara, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String value = items.get(position);
        // String.split takes a regex, but ";;;" has no special characters, so it splits on the
        // literal text. Trailing empty parts are dropped, so "Alpha;;;" gives one part and no
        // code, while "Alpha;;;44;;;3" gives "+44".
        String[] split = value.split(";;;");
        holder.tvNama.setText(split[0]);
        if ("kode".equals(type) && split.length > 1) {
            holder.tvKode.setVisibility(View.VISIBLE);
            holder.tvKode.setText("+" + split[1]);
        } else {
            holder.tvKode.setVisibility(View.GONE);
        }
        holder.ivCheck.setVisibility(position == selectedIndex ? View.VISIBLE : View.INVISIBLE);
        // getAdapterPosition is read when the row is tapped, not when it is bound. It is
        // RecyclerView.NO_POSITION (-1) if the row has left the adapter's data by then.
        holder.itemView.setOnClickListener(v -> listener.OnClick(value, type, v, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvNama;
        final TextView tvKode;
        final ImageView ivCheck;

        /**
         * Looks up the three views once per holder, so rebinding a recycled row only sets their
         * content.
         */
        ViewHolder(View itemView) {
            super(itemView);
            tvNama = itemView.findViewById(R.id.tv_nama);
            tvKode = itemView.findViewById(R.id.tv_kode);
            ivCheck = itemView.findViewById(R.id.iv_check);
        }
    }
}
