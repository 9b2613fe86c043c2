/*
 * RecyclerView adapter over a copy of the arm modes given to setArmModes, with one row_arm_mode
 * row per mode showing its translated name and description. Taps are pushed into a PublishSubject
 * that getArmModeClicks exposes, so subscribers only receive taps made after they subscribe.
 */
package pl;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norlenex.nubo.R;

import java.util.ArrayList;
import java.util.List;

import app.camera2.Camera;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/** Lists arm modes (name and description) and reports the mode the user taps. */
public class ArmModeAdapter extends RecyclerView.Adapter<ArmModeAdapter.ViewHolder> {

    private final List<Camera.ArmMode> armModes = new ArrayList<>();
    private final PublishSubject<Camera.ArmMode> clicks = PublishSubject.create();

    public void setArmModes(List<Camera.ArmMode> modes) {
        // The list is copied, so later changes to the caller's list are not shown until
        // setArmModes is called again. notifyDataSetChanged then redraws every row.
        armModes.clear();
        armModes.addAll(modes);
        notifyDataSetChanged();
    }

    /** The modes the user taps. */
    public Observable<Camera.ArmMode> getArmModeClicks() {
        return clicks;
    }

    @Override
    public int getItemCount() {
        return armModes.size();
    }

    @Override
    public long getItemId(int position) {
        // The enum ordinal gives each mode a distinct id, as long as a mode appears only once in
        // the list.
        return armModes.get(position).ordinal();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_arm_mode, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Camera.ArmMode armMode = armModes.get(position);
        holder.name.setText(armMode.getTranslatedId());
        holder.description.setText(armMode.getDescriptionId());
        // The listener captures this row's mode and is replaced on each bind, so a recycled row
        // reports the mode it currently shows.
        holder.itemView.setOnClickListener(v -> clicks.onNext(armMode));
    }

    /** One mode's row. */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView description;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.text_mode_name);
            description = itemView.findViewById(R.id.text_mode_desc);
        }
    }
}
