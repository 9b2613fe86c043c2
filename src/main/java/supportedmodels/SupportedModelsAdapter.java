/*
 * Shows each supported camera model as a row with a remote image and its list of names. Rows are
 * bound by position from the model list passed to the constructor, which is stored as given rather
 * than copied. A Picasso instance built per adapter loads each image into the row's ImageView.
 */
package supportedmodels;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.setup.cloud_camera.supported_models.DisplayCameraModel;
import com.squareup.picasso.Picasso;

import androidx.annotation.NonNull;

import java.util.List;

public class SupportedModelsAdapter extends RecyclerView.Adapter<SupportedModelsAdapter.ModelViewHolder> {
    public static final String IMAGE_SUFFIX = "@4x.png";

    public final Picasso picasso;

    public final List<DisplayCameraModel> models;

    public SupportedModelsAdapter(Context context, List<DisplayCameraModel> models) {
        picasso = new Picasso.Builder(context).build();

        this.models = models;
    }

    @Override
    public void onBindViewHolder(@NonNull ModelViewHolder holder, int position) {
        DisplayCameraModel model = models.get(position);

        String imageUrl = model.getUrl() + IMAGE_SUFFIX;

        picasso.load(imageUrl).into(holder.image);

        StringBuilder namesString = new StringBuilder();

        // Each name is followed by a newline, including the last, so names A and B display as A,
        // then B, then a trailing blank line.
        for (String name : model.getNames()) {
            namesString.append(name);
            namesString.append("\n");
        }

        holder.label.setText(namesString);
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    @NonNull
    @Override
    public SupportedModelsAdapter.ModelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row layout's root must be a ConstraintLayout, or this cast throws.
        ConstraintLayout layout = (ConstraintLayout) LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_supported_model, parent, false);
        return new ModelViewHolder(layout);
    }

    public static class ModelViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView label;

        public ModelViewHolder(View itemView) {
            super(itemView);

            // Views are looked up once per holder and reused on every bind.
            image = itemView.findViewById(R.id.iv_supported_model);
            label = itemView.findViewById(R.id.label_supported_model);
        }
    }
}
