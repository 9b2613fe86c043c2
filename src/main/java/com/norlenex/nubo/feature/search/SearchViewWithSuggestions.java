/*
 * Wraps an AndroidX SearchView and a horizontal list of past queries in one layout. Query edits,
 * submits and focus changes are pushed into three PublishSubjects that callers observe, with text
 * trimmed and edits passed through a 300 ms debounce and a duplicate filter. When suggestions are
 * enabled, a non-empty submit is stored in SearchSuggestionDatabase with the current time.
 * updateSuggestions then reloads the history, sorts it newest first, turns it into strings and
 * hands them to the adapter on the main thread. The adapter is built only after the search view's
 * first layout reports its width, and tapping an item resubmits it as a query.
 */
package com.norlenex.nubo.feature.search;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.norlenex.nubo.R;
import com.norlenex.nubo.data.search.SearchSuggestionDatabase;

import app.databinding.SearchSuggestionsBindingBase;

import logging.Logger;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import suggestions.SpacingItemDecoration;
import suggestions.SuggestionsAdapter;

import util.ColorResolver;
import util.Navigator;

import searchhistory.SearchHistoryEntry;

public class SearchViewWithSuggestions extends ConstraintLayout {

    public static final String TAG = "SearchViewWithSuggestio";
    public static final float TEXT_SIZE_SP = 14.0f;
    public static final int DEBOUNCE_MS = 300;
    public static final int SUGGESTION_COLUMNS = 4;

    /**
     * These subjects are hot, so subscribers see only events sent after they subscribe; nothing is
     * replayed.
     */
    public final PublishSubject<String> queryChangedSubject = PublishSubject.create();
    public final PublishSubject<String> querySubmitSubject = PublishSubject.create();
    public final PublishSubject<Boolean> focusSubject = PublishSubject.create();

    public SearchSuggestionsBindingBase binding;
    public SuggestionsAdapter suggestionsAdapter;
    /**
     * Pixel gap between items, read once at inflation; it is also subtracted from each item's
     * width.
     */
    public int itemSpacing;
    /**
     * False until setSuggestionsEnabled is called; while false, submits are not saved and focus
     * changes do not refresh the list.
     */
    public boolean suggestionsEnabled;

    public SearchViewWithSuggestions(final Context a_context) {
        super(a_context);
        inflateLayout();
    }

    public SearchViewWithSuggestions(final Context a_context, final AttributeSet a_attributeSet) {
        super(a_context, a_attributeSet);
        inflateLayout();
    }

    public SearchViewWithSuggestions(final Context a_context, final AttributeSet a_attributeSet, final int a_defaultStyle) {
        super(a_context, a_attributeSet, a_defaultStyle);
        inflateLayout();
    }

    public String getLatestQuery() {
        return binding.searchView.getQuery().toString();
    }

    private void clearSearchHistory() throws Exception {
        final SearchSuggestionDatabase db =
                SearchSuggestionDatabase.getInstance(getContext());
        db.getDao().clearAll();
    }

    public Observable<Boolean> getOnFocusedSubjectObservable() {
        return focusSubject;
    }

    /**
     * Reads the whole history on the subscribing thread and emits it as one list.
     */
    private void loadSuggestions(SingleEmitter<List<SearchHistoryEntry>> a_emitter) throws Exception {
        final SearchSuggestionDatabase db =
                SearchSuggestionDatabase.getInstance(getContext());
        a_emitter.onSuccess(db.getDao().getAll());
    }

    /**
     * Example: typing c, ca and cat within 300 ms emits only cat. A later trailing space trims
     * back to cat and is dropped as a repeat.
     */
    public Observable<String> getOnQueryChangedObservable() {
        return queryChangedSubject
                .debounce(DEBOUNCE_MS, TimeUnit.MILLISECONDS)
                .distinctUntilChanged();
    }

    public Observable<String> getOnQuerySubmitObservable() {
        return querySubmitSubject;
    }

    /**
     * The arguments are swapped so larger timestamps come first. Entries at 100 and 200 give
     * Long.compare(200, 100) = 1, which places the 100 entry after the 200 one.
     */
    public static int compareByTimestamp(SearchHistoryEntry a_entry1, SearchHistoryEntry a_entry2) {
        return Long.compare(a_entry2.getTimestamp(), a_entry1.getTimestamp());
    }

    /**
     * Sorts the given list in place and returns that same list.
     */
    public static List<SearchHistoryEntry> sortByTimestamp(List<SearchHistoryEntry> a_history) throws Exception {
        Collections.sort(a_history, SearchViewWithSuggestions::compareByTimestamp);
        return a_history;
    }

    /**
     * Keeps the input order, so sorted history yields newest-first queries.
     */
    public static List<String> toQueries(List<SearchHistoryEntry> a_history) throws Exception {
        final List<String> suggestions = new ArrayList<>(a_history.size());
        for (final SearchHistoryEntry entry : a_history) {
            suggestions.add(entry.getQuery());
        }
        return suggestions;
    }

    public void setQueryText(final String a_query) {
        binding.searchView.setQuery(a_query, false);
    }

    /**
     * The binding must exist and itemSpacing must be read before setupRecyclerView uses them.
     */
    public final void inflateLayout() {
        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()),
                R.layout.layout_search_widget, this, true);
        itemSpacing = getResources().getDimensionPixelOffset(R.dimen.standard_8dp);
        setupSearchView();
        setupRecyclerView();
    }

    private void setSuggestionsVisibleAfterSearch(boolean a_visible) throws Exception {
        setSuggestionsVisibility(a_visible);
    }

    public final void setupRecyclerView() {
        final LinearLayoutManager layoutManager =
                new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        binding.suggestionsRecycler.setLayoutManager(layoutManager);
        binding.suggestionsRecycler.addItemDecoration(new SpacingItemDecoration(itemSpacing));
        // The width is unknown until the view is laid out, so creating the adapter waits for the
        // first layout pass.
        awaitLayoutWidth(binding.searchView)
                .subscribe(a_width -> setupSuggestions(a_width));
    }

    /**
     * Emits the view's width once, at the first global layout after subscription.
     */
    public final Single<Integer> awaitLayoutWidth(final View a_view) {
        return Single.create(new SingleOnSubscribe<Integer>() {
            @Override
            public void subscribe(final SingleEmitter<Integer> a_emitter) throws Exception {
                final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, so later layout passes do not emit
                        // into the finished Single.
                        a_view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        a_emitter.onSuccess(a_view.getWidth());
                    }
                };

                final ViewTreeObserver viewTreeObserver = a_view.getViewTreeObserver();
                try {
                    viewTreeObserver.addOnGlobalLayoutListener(layoutListener);
                } catch (final IllegalStateException e) {
                    Logger.error(TAG, "ViewTreeObserver is invalid", e);
                    a_view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                }
            }
        });
    }

    public final void setupSearchView() {
        binding.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String a_query) {
                // The submit is published even when empty; only the save path checks for an empty
                // query.
                querySubmitSubject.onNext(a_query.trim());
                if (suggestionsEnabled) {
                    submitSearch(a_query.trim());
                }
                Navigator.hideKeyboard(getContext());
                // Returning true marks the submit as handled, so the SearchView does not run its
                // own search action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(final String a_query) {
                queryChangedSubject.onNext(a_query.trim());
                return true;
            }
        });
        binding.searchView.setOnQueryTextFocusChangeListener((a_v, a_b) -> onFocusChanged(a_v, a_b));
        final TextView searchText =
                (EditText)binding.searchView.findViewById(R.id.search_src_text);
        searchText.setHintTextColor(ColorResolver.getColor(R.color.cool_gray));
        searchText.setTextColor(ColorResolver.getColor(R.color.cool_gray));
        // setTextSize with a single float argument takes scaled pixels.
        searchText.setTextSize(TEXT_SIZE_SP);
    }

    public final void setSuggestionsVisibility(final boolean a_isVisible) {
        binding.suggestionsRecycler.setVisibility(a_isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Gaining focus reloads and shows the suggestions, and losing focus hides them. Focus is
     * published whether or not suggestions are enabled.
     */
    private void onFocusChanged(final View a_v, final boolean a_b) {
        if (suggestionsEnabled) {
            updateSuggestions().subscribe(() -> setSuggestionsVisibleAfterSearch(a_b));
        }
        focusSubject.onNext(a_b);
    }

    public final void setupSuggestions(final int a_width) {
        // Each item is a quarter of the width less the spacing. A 1000 px width with 16 px spacing
        // gives 1000 / 4 - 16 = 234 px, and integer division drops any remainder.
        suggestionsAdapter = new SuggestionsAdapter(a_width / SUGGESTION_COLUMNS - itemSpacing);
        suggestionsAdapter.getItemClicks()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(a_suggestion -> onSuggestionSelected(a_suggestion),
                        a_error -> onSuggestionError(a_error));
        binding.suggestionsRecycler.setAdapter(suggestionsAdapter);

        // Populate suggestions for first time search
        updateSuggestions()
                .subscribeOn(Schedulers.computation())
                .subscribe();
    }

    public static void onSuggestionError(final Throwable a_error) throws Exception {
        Logger.error(TAG, "Failure in search suggestions", a_error);
    }

    private void onSuggestionSelected(final String a_suggestion) throws Exception {
        // Submitting here re-enters onQueryTextSubmit, so a picked suggestion is published and,
        // when enabled, saved like a typed one.
        binding.searchView.setQuery(a_suggestion, true);
    }

    public void setComponentName(final ComponentName a_componentName) {
        final SearchManager searchManager =
                (SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);
        // getSystemService may return null; in that case the searchable info is left unset.
        if (searchManager != null) {
            binding.searchView.setSearchableInfo(
                    searchManager.getSearchableInfo(a_componentName));
        }
    }

    public void setHintText(final String a_hintText) {
        binding.searchView.setQueryHint(a_hintText);
    }

    /**
     * Only the save runs on computation. The refresh follows its completion, so the new entry is
     * in the reloaded list, which is then shown.
     */
    public final void submitSearch(final String a_query) {
        // Queries arrive trimmed, so an all-space entry ends here and nothing is saved.
        if (a_query.isEmpty()) {
            Logger.warning(TAG, "Search query is empty");
            return;
        }
        // Save the query to the history, then refresh the suggestions
        Completable.create(a_emitter -> saveQuery(a_query, a_emitter))
                .subscribeOn(Schedulers.computation())
                .doOnComplete(() -> refreshSuggestions())
                .subscribe();
    }

    private void showSuggestions() throws Exception {
        setSuggestionsVisibility(true);
    }

    /**
     * The timestamp is wall-clock time at save, which is the key the list is later sorted by.
     */
    private void saveQuery(String a_query, CompletableEmitter a_emitter) throws Exception {
        SearchSuggestionDatabase db = SearchSuggestionDatabase.getInstance(getContext());
        db.getDao().insert(new SearchHistoryEntry(
                a_query, System.currentTimeMillis()));
        a_emitter.onComplete();
    }

    private void refreshSuggestions() throws Exception {
        // Unlike the focus path, this always ends with the list shown.
        updateSuggestions().subscribe(() -> showSuggestions());
    }

    public void setSuggestionsEnabled(final boolean a_isEnabled) {
        suggestionsEnabled = a_isEnabled;
    }

    /**
     * History is read on computation, then sorting, mapping and the adapter update run on the main
     * thread after observeOn, as RecyclerView adapters expect. Nothing runs until the Completable
     * is subscribed.
     */
    public final Completable updateSuggestions() {
        return loadHistory().observeOn(AndroidSchedulers.mainThread())
                .map(a_history -> sortByTimestamp(a_history))
                .map(a_sortedHistory -> toQueries(a_sortedHistory))
                .flatMapCompletable(a_suggestions -> persistSuggestions(a_suggestions))
                .subscribeOn(Schedulers.computation());
    }

    public final Completable persistSuggestions(final List<String> a_suggestions) {
        return Completable.create(a_emitter -> saveSuggestions(a_suggestions, a_emitter));
    }

    private void saveSuggestions(List<String> a_suggestions, CompletableEmitter a_emitter) throws Exception {
        // Writes into the adapter made by setupSuggestions, so this needs the first layout pass to
        // have run.
        suggestionsAdapter.setItems(a_suggestions);
        a_emitter.onComplete();
    }

    public final Completable clearHistory() {
        // Deferred: the database is cleared only on subscribe, on the subscriber's thread, since
        // no scheduler is set.
        return Completable.fromAction(() -> clearSearchHistory());
    }

    public final Single<List<SearchHistoryEntry>> loadHistory() {
        // Deferred: the query runs when subscribed, on the thread that subscribeOn chooses in
        // updateSuggestions.
        return Single.create(a_emitter -> loadSuggestions(a_emitter));
    }
}
