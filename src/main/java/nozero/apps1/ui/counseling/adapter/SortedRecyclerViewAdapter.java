/*
 * Rows are kept in a SortedList whose callback hands ordering to the subclass and turns each
 * insert, remove, move or change into the matching RecyclerView notification. Callers therefore
 * edit through getData and the rows update themselves. Row identity and row contents both rest on
 * equals, so an added item equal to an existing one changes nothing. getItemClass and compare are
 * reached from this base constructor, before any subclass field is set, so neither may read
 * subclass state.
 */
package nozero.apps1.ui.counseling.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

/**
 * RecyclerView adapter over a SortedList: subclasses give the item class and the order, and bind
 * rows; row taps and long presses are passed to the listeners set here.
 */
public abstract class SortedRecyclerViewAdapter<Item, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    private final SortedList<Item> data;
    private OnItemClickListener itemClickListener;
    private OnLongItemClickListener longItemClickListener;

    public SortedRecyclerViewAdapter() {
        // SortedList needs the item class to create its typed backing array.
        data = new SortedList<>(getItemClass(), new SortedList.Callback<Item>() {
            @Override
            public int compare(Item o1, Item o2) {
                return SortedRecyclerViewAdapter.this.compare(o1, o2);
            }

            @Override
            public void onChanged(int position, int count) {
                notifyItemRangeChanged(position, count);
            }

            @Override
            public boolean areContentsTheSame(Item oldItem, Item newItem) {
                // Contents are judged by equals as well, so an item counted as the same row is
                // also counted as unchanged and no onChanged fires.
                return oldItem.equals(newItem);
            }

            @Override
            public boolean areItemsTheSame(Item item1, Item item2) {
                return item1.equals(item2);
            }

            @Override
            public void onInserted(int position, int count) {
                notifyItemRangeInserted(position, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                notifyItemRangeRemoved(position, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                notifyItemMoved(fromPosition, toPosition);
            }
        });
    }

    protected abstract Class<Item> getItemClass();

    protected abstract int compare(Item item1, Item item2);

    public SortedList<Item> getData() {
        return data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /** Position of an item equal to the given one, or -1. */
    public int findPosition(Item item) {
        // This is a linear scan by equals, run on every tap. With several equal items it returns
        // the highest index.
        for (int i = data.size() - 1; i >= 0; i--) {
            if (data.get(i).equals(item)) {
                return i;
            }
        }
        return -1;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnLongItemClickListener(OnLongItemClickListener longItemClickListener) {
        this.longItemClickListener = longItemClickListener;
    }

    /** Routes taps and long presses on a bound row to the listeners, with the row's position. */
    protected void setOnClickListener(@NonNull View view, int position) {
        // The item is captured at bind time, because the position of this row can shift without a
        // rebind.
        final Item item = data.get(position);
        view.setOnClickListener(v -> {
            // The position is looked up at click time, because inserts and removes move rows. A
            // result of -1 means the item is gone, and the tap is dropped.
            int current = findPosition(item);
            if (itemClickListener != null && current != -1) {
                itemClickListener.onItemClick(v, current);
            }
        });
        view.setOnLongClickListener(v -> {
            int current = findPosition(item);
            if (longItemClickListener != null && current != -1) {
                longItemClickListener.onLongItemClick(v, current);
                // Returning true consumes the long press. Returning false lets it fall through
                // when there is no listener or the item is gone.
                return true;
            }
            return false;
        });
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnLongItemClickListener {
        void onLongItemClick(View view, int position);
    }
}
