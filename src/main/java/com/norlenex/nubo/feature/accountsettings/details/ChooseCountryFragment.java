/*
 * Full-screen country list. onCreateView maps every ISO country code to its display name in the
 * default locale, then hands the sorted names to CountryAdapter with the current country marked
 * and scrolled into view. Taps arrive from the adapter as names. selectCountryByName maps a name
 * back to its ISO code and passes the code to the host activity's CountryPickerListener.
 */
package com.norlenex.nubo.feature.accountsettings.details;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norlenex.nubo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import androidx.core.content.ContextCompat;

import settings.DividerItemDecoration;

public class ChooseCountryFragment extends Fragment {

    public static final String FRAGMENT_TAG = "ChooseCountryFragment";

    public static final String ARG_CURRENT_COUNTRY_CODE = "CURRENT_COUNTRY_CODE";

    /**
     * Keyed by ISO code with the display name as value. It is refilled with the same keys on each
     * onCreateView, so repeat calls overwrite entries instead of adding to the map.
     */
    public final Map<String, String> countryNames = new HashMap<>();

    public CountryPickerListener listener;


    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_choose_country, container, false);
        // Arguments must be set, as newInstance does; a missing country code means no row is
        // marked.
        final String currentCountryCode = getArguments().getString(ARG_CURRENT_COUNTRY_CODE);

        loadCountryNames();

        setupCountryList((RecyclerView) view.findViewById(R.id.recycler_countries), currentCountryCode);

        return view;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The host activity must implement CountryPickerListener, or this cast throws
        // ClassCastException on attach.
        listener = (CountryPickerListener) context;
    }

    public final void loadCountryNames() {
        for (final String isoCode : Locale.getISOCountries()) {
            // A locale with an empty language and only a region makes getDisplayCountry name the
            // country in the device's default locale.
            final Locale locale = new Locale("", isoCode);

            countryNames.put(isoCode, locale.getDisplayCountry());
        }
    }

    public final void setupCountryList(final RecyclerView listView, final String currentCountryCode) {
        final List<String> countryNamesList = new ArrayList<>(countryNames.values());

        // Case is ignored, so names that differ only in capitalisation sort together instead of
        // putting uppercase first.
        Collections.sort(countryNamesList, String.CASE_INSENSITIVE_ORDER);

        final CountryAdapter adapter = new CountryAdapter(getContext(), countryNamesList);
        adapter.setOnCountrySelectedListener(this::selectCountryByName);

        // The adapter works on display names, so the code is turned into its name; a null or
        // unknown code gives null, and no row is marked.
        final String countryName = countryNames.get(currentCountryCode);
        adapter.setSelectedCountry(countryName);

        listView.setAdapter(adapter);
        listView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        listView.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(getContext(), R.drawable.divider_light_gray)));
        listView.scrollToPosition(countryNamesList.indexOf(countryName));
    }

    public final void selectCountryByName(final String name) {
        // Reverse lookup by scanning the map: the first code in HashMap iteration order whose name
        // equals the tapped one is reported, and a name with no match reports nothing.
        for (final String isoCode : countryNames.keySet()) {
            if (name.equals(countryNames.get(isoCode))) {
                listener.onCountryPicked(isoCode);
                break;
            }
        }
    }

    public static ChooseCountryFragment newInstance(final String countryCode) {
        final Bundle args = new Bundle();

        args.putString(ARG_CURRENT_COUNTRY_CODE, countryCode);

        final ChooseCountryFragment fragment = new ChooseCountryFragment();

        fragment.setArguments(args);

        return fragment;
    }


    /**
     * Implemented by the host activity, which receives the ISO code rather than the display name.
     */
    public interface CountryPickerListener {
        void onCountryPicked(String newCountryCode);
    }
}
