/*
 * Queries the Places text search only when the keyboard's search action is pressed, then hands the
 * listener the first place found, or an error Status when none is found or the call fails. The
 * SDK's own fragment instead shows predictions while the user types and lets the user pick one.
 */
package com.google.android.libraries.places.widget;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.SearchByTextRequest;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Places SDK's search-box fragment (dropped from the Places versions the registries
 * serve): a one-line search field that, on the keyboard's search action, looks the text up with
 * the Places text search and hands the first place found (with the requested fields) to the listener.
 */
public class AutocompleteSupportFragment extends Fragment {

    private final List<Place.Field> placeFields = new ArrayList<>();
    private PlaceSelectionListener listener;
    private EditText input;
    private CharSequence pendingText;

    public AutocompleteSupportFragment setPlaceFields(@NonNull List<Place.Field> fields) {
        placeFields.clear();
        placeFields.addAll(fields);
        return this;
    }

    public void setOnPlaceSelectedListener(@Nullable PlaceSelectionListener listener) {
        this.listener = listener;
    }

    /** Shows the text in the search field. */
    public void setText(@Nullable CharSequence text) {
        if (input != null) {
            input.setText(text);
        } else {
            pendingText = text;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        input = new EditText(inflater.getContext());
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setOnEditorActionListener(this::onEditorAction);
        if (pendingText != null) {
            input.setText(pendingText);
            pendingText = null;
        }
        return input;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        input = null;
    }

    private boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_SEARCH) {
            return false;
        }
        search(view.getText().toString().trim());
        return true;
    }

    private void search(String query) {
        if (query.isEmpty() || listener == null) {
            return;
        }
        final PlaceSelectionListener target = listener;
        Places.createClient(requireContext())
                .searchByText(SearchByTextRequest.newInstance(query, new ArrayList<>(placeFields)))
                .addOnSuccessListener(response -> {
                    if (response.getPlaces().isEmpty()) {
                        target.onError(new Status(CommonStatusCodes.ERROR, "No place found for " + query));
                    } else {
                        target.onPlaceSelected(response.getPlaces().get(0));
                    }
                })
                .addOnFailureListener(e -> target.onError(new Status(CommonStatusCodes.ERROR, e.getMessage())));
    }
}
