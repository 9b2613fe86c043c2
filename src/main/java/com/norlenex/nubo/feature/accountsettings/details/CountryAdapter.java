/*
 * RecyclerView adapter that lists country display names and shows a check icon on the row equal to
 * the selected value. A tap on any other row sends its name to the registered
 * CountrySelectionListener. The selected row has no click listener.
 */
package com.norlenex.nubo.feature.accountsettings.details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norlenex.nubo.R;

import java.util.ArrayList;
import java.util.List;

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryViewHolder> {

    public Context context;

    public CountrySelectionListener listener;

    public List<String> countries;

    /**
     * Holds whatever setSelectedCountry receives, and ChooseCountryFragment passes a display name.
     * onBindViewHolder compares it to the row text with equals, so null matches no row.
     */
    public String selectedCountryCode;

    public CountryAdapter(final Context context, final List<String> countries) {
        this.context = context;
        // Copied, so later changes to the caller's list don't change what the adapter shows.
        this.countries = new ArrayList<>(countries);
    }


    @Override
    public int getItemCount() {
        return countries.size();
    }

    @Override
    public long getItemId(final int position) {
        // The position serves as the id, so ids follow list order.
        return position;
    }

    @Override
    public void onBindViewHolder(final CountryViewHolder holder, final int position) {
        final String country = countries.get(position);

        holder.countryNameView.setText(country);

        // Both branches set the icon visibility and the listener, because holders are recycled and
        // a reused row would otherwise keep the icon or click target of its previous country.
        if (country.equals(selectedCountryCode)) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
            // With the listener removed, tapping the country that is already selected does
            // nothing.
            holder.root.setOnClickListener(null);
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
            holder.root.setOnClickListener(v -> onCountryClicked(country, v));
        }
    }

    @NonNull
    @Override
    public CountryViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final View contactView = LayoutInflater.from(context).inflate(R.layout.item_country, parent, false);

        return new CountryViewHolder(contactView);
    }


    public void setOnCountrySelectedListener(final CountrySelectionListener listener) {
        this.listener = listener;
    }


    public void setSelectedCountry(final String countryName) {
        // The value is only stored, with no notify call, so rows already bound keep their old
        // state until they are rebound; set it before the adapter is attached.
        this.selectedCountryCode = countryName;
    }

    private void onCountryClicked(final String country, final View value) {
        // Taps that arrive before a listener is registered are dropped.
        if (listener != null) {
            listener.onCountrySelected(country);
        }
    }


    public static class CountryViewHolder extends RecyclerView.ViewHolder {
        public final View root;

        public final TextView countryNameView;

        public final ImageView selectedIcon;

        public CountryViewHolder(final View itemView) {
            super(itemView);
            root = itemView;
            countryNameView = (TextView) itemView.findViewById(R.id.text_country_name);
            selectedIcon = (ImageView) itemView.findViewById(R.id.iv_selected);

        }
    }

    public interface CountrySelectionListener {
        void onCountrySelected(String newCountry);
    }
}
