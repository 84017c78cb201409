package team.sls.emvbrowser.gui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import team.sls.emvbrowser.EmvTransaction;
import team.sls.emvbrowser.R;

/**
 * Holds the applications as a reorderable list of switches. Each switch sets the application's
 * active flag directly.
 */
public class AppsRecyclerAdapter extends RecyclerView.Adapter<AppsRecyclerAdapter.SwitchViewHolder> {
    private List<EmvTransaction> items;

    static class SwitchViewHolder extends RecyclerView.ViewHolder {
        Switch switchView;

        SwitchViewHolder(View itemView) {
            super(itemView);
            switchView = itemView.findViewById(R.id.switchSetting);
        }
    }

    public AppsRecyclerAdapter() {
        items = new ArrayList<>();
    }

    void setItems(List<EmvTransaction> li) {
        items.clear();
        items.addAll(li);
        notifyDataSetChanged();
    }

    /**
     * Swaps the two entries, which matches a single move only when the positions are next to each
     * other, as during step-by-step dragging.
     */
    void moveItem(int a, int b) {
        Collections.swap(items, a, b);
        notifyItemMoved(a, b);
    }

    void addItem(EmvTransaction elem) {
        items.add(elem);
        // The new item is at the end, so its position is the count minus one after adding.
        notifyItemInserted(getItemCount() - 1);
    }

    /** Redraws the row at position, putting a swiped-away row back in place. */
    void restoreItem(int position) {
        notifyItemChanged(position);
    }

    void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Returns the list itself, not a copy, so it shows later moves, removals and toggles.
     */
    List<EmvTransaction> getItems() {
        return items;
    }

    @Override
    public SwitchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        /*
        attachToRoot - Whether the inflated hierarchy should be attached to the root parameter.
        If false, root is only used to create the correct subclass of LayoutParams for the root view
        in the XML.
        */
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_recycler_apps_item, parent, false);
        return new SwitchViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SwitchViewHolder holder, int position) {
        EmvTransaction item = items.get(position);

        // onCheckedChanged runs just on View.setChecked call too
        // if onCheckedChanged becomes invoked than something is changed
        holder.switchView.setOnCheckedChangeListener(null);
        holder.switchView.setChecked(item.active);
        holder.switchView.setText(String.format("%s (%s)", item.aid.toHex(), item.label));

        // The listener is attached after setChecked, so only user toggles change active. The
        // lambda captures the item bound at this moment.
        holder.switchView.setOnCheckedChangeListener((buttonView, isChecked) -> item.active = isChecked);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
