/*
 * Keeps its own copy of the store's lines, so lines added with LogStore.add reach the list only at
 * the next loadLogs, while clearLogs empties the store and the copy together.
 */
package logview;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** Shows the lines of logging.LogStore, one TextView each; a tap goes to the context's onItemClick. */
public class LogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LinearLayoutManager layoutManager;
    private final Context context;
    private final List<String> lines = new ArrayList<>();

    public LogAdapter(LinearLayoutManager layoutManager, Context context) {
        this.layoutManager = layoutManager;
        this.context = context;
    }

    public void loadLogs() {
        lines.clear();
        lines.addAll(logging.LogStore.lines);
        notifyDataSetChanged();
        // Math.max keeps the target at 0 when the list is empty; with three lines it scrolls to
        // position 2, the last row.
        layoutManager.scrollToPosition(Math.max(0, lines.size() - 1));
    }

    public void clearLogs() {
        logging.LogStore.lines.clear();
        lines.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows get no layout params or styling; the anonymous subclass is needed because
        // RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(new TextView(context)) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView view = (TextView) holder.itemView;
        view.setText(lines.get(position));
        // The position is read when the row is tapped, not when it was bound, so it stays right if
        // rows have moved; the AdapterView argument is passed as null.
        view.setOnClickListener(v -> {
            if (context instanceof AdapterView.OnItemClickListener) {
                ((AdapterView.OnItemClickListener) context).onItemClick(null, v, holder.getAdapterPosition(), holder.getItemId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return lines.size();
    }
}
