/*
 * Lists the duration labels from a map shared with AllowSupportAccessFragment, with a check icon
 * on the row whose key equals selectedTime. Each bind attaches a click handler that stores that
 * row's key as the selection, asks for the affected rows to rebind, and reports the key to the
 * TimeSelectListener.
 */
package com.norlenex.nubo.feature.accountsettings.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norlenex.nubo.R;

import androidx.annotation.NonNull;

import java.util.Map;

public class TimeOptionAdapter extends RecyclerView.Adapter<TimeOptionAdapter.TimeViewHolder> {

    /**
     * Holds a map key, the duration code, not an adapter position; starts at 0.
     */
    public int selectedTime = 0;

    public Context context;
    public Map<Integer, String> times;
    public TimeSelectListener listener;

    public TimeOptionAdapter(Context context, Map<Integer, String> timeList) {
        this.context = context;
        this.times = timeList;
    }

    @Override
    public int getItemCount() {
        return times.size();
    }

    public int getSelectedTime() {
        return selectedTime;
    }

    @Override
    public void onBindViewHolder(TimeViewHolder viewHolder, int position) {
        // The row position indexes the values and keys arrays in the map's iteration order. Both
        // arrays come from the same unchanged map, so index N pairs a label with its key.
        Object time = times.values().toArray()[position];
        Integer timeCode = Integer.decode(times.keySet().toArray()[position].toString());
        viewHolder.nameView.setText(time.toString());
        viewHolder.checkIcon.setVisibility(selectedTime == timeCode ? View.VISIBLE : View.INVISIBLE);
        viewHolder.itemView.setOnClickListener((View v) -> {
            selectItem(timeCode, v);
        });
    }

    @NonNull
    @Override
    public TimeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.item_time, parent, false);
        return new TimeViewHolder(itemView);
    }


    public void setListener(TimeSelectListener listener) {
        this.listener = listener;
    }

    /**
     * The parameter receives the clicked row's key. The old and new codes are both passed to
     * notifyItemChanged so the rows rebind and onBindViewHolder redraws the check icon against the
     * updated selectedTime.
     */
    private void selectItem(int position, View v) {
        int previousSelectedTime = selectedTime;
        selectedTime = position;

        notifyItemChanged(previousSelectedTime);
        notifyItemChanged(selectedTime);

        // Without a listener, the selection still changes visually but nobody is told.
        if (listener != null) {
            listener.onTimeSelected(position);
        }
    }

    public static class TimeViewHolder extends RecyclerView.ViewHolder {

        public final View itemView;
        public final TextView nameView;
        public final ImageView checkIcon;

        public TimeViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.nameView = (TextView) itemView.findViewById(R.id.text_time_name);
            this.checkIcon = (ImageView) itemView.findViewById(R.id.iv_selected);
        }
    }

    public interface TimeSelectListener {

        void onTimeSelected(Integer number);
    }
}
