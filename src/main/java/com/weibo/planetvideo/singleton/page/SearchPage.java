/*
 * Runs the search screen: a text box, a panel of past searches, a live suggestion list and a
 * SearchResultContainer, of which the code shows one panel at a time. Typing drives the panels
 * through onQueryChanged: blank text shows history, other text asks SuggestionPresenter for
 * suggestions while the input has focus. The Enter key, a history label, a TextHolder posted on
 * the event bus, and the "q" argument all set keyword and then call performSearch followed by
 * saveAndSearch, so a search both shows results and is stored in history. The order of setup in
 * onCreateView matters because later steps use views found by earlier ones.
 */
package com.weibo.planetvideo.singleton.page;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.squareup.otto.Subscribe;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;
import com.weibo.planetvideo.feed.adapter2.SearchSuggestUserAdapter;
import com.weibo.planetvideo.feed.adapter2.SuggestionAdapter;
import com.weibo.planetvideo.feed.database.searchhistory.SearchHistoryManager;
import com.weibo.planetvideo.feed.model.SearchData;
import com.weibo.planetvideo.framework.abtest.ABFacade;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.umeng.UmengUtils;
import com.weibo.planetvideo.framework.utils.DialogUtils;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;
import com.weibo.planetvideo.framework.utils.ToastUtils;
import com.weibo.planetvideo.framework.widget.FoldLabelLayout;
import com.weibo.planetvideo.framework.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.weibo.planetvideo.singleton.cardlist.CardListAdapterManager;
import com.weibo.planetvideo.singleton.config.TextHolder;
import com.weibo.planetvideo.singleton.presenter.SuggestionPresenter;
import com.weibo.planetvideo.singleton.videoadapter.SearchResultTitleAdapter.SearchTypeEvent;
import com.weibo.planetvideo.system.PlanetApplication;

import java.util.ArrayList;

public class SearchPage extends AbsPage {

    /**
     * Entering exactly this text and pressing Enter turns on the develop_mode_enable switch
     * instead of searching.
     */
    private static final String SEARCH_PROJECT = "*#project#*";

    private EditText searchInput;
    private SuggestionPresenter suggestionPresenter;
    private CardListAdapterManager suggestionAdapter;
    private PullToRefreshRecyclerView suggestionsList;
    /**
     * The query the result container last searched for; performSearch reads it rather than the
     * input box.
     */
    private String keyword;
    private SearchResultContainer resultContainer;
    private View deleteButton;
    private View historyTitle;
    private View historyDeleteButton;
    private FoldLabelLayout historyLabelLayout;
    private View historyContent;
    /**
     * Hint from the arguments, also used as the query when Enter is pressed on an empty box.
     */
    private String hotWords;

    public SearchPage(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);
        // init
        initSearchInput();
        // initSearchInput focuses the input before the other panels exist; showHistoryPanel
        // null-checks its views so a focus or text callback at this point does not crash.
        initHistory();
        initSuggestions();

        resultContainer = findViewById(R.id.search_page);
        resultContainer.bind(this, this::hideDeleteButton);

        // Runs last because a "q" argument searches at once, which needs resultContainer and the
        // history views.
        applyArguments();
    }

    private void hideDeleteButton() {
        deleteButton.setVisibility(View.GONE);
    }

    void applyArguments() {
        // A non-blank "hint" replaces the hot-words hint set earlier in initSearchInput.
        String hint = arguments.getString("hint");
        if (hint != null) {
            if (!TextUtils.isEmpty(hint.trim())) {
                searchInput.setHint(hint);
            }
        }

        String q = arguments.getString("q");
        if (q != null) {
            if (!TextUtils.isEmpty(q.trim())) {
                KeyboardUtils.hideKeyboard(searchInput);
                keyword = q;
                // setText fires the text watcher, which may open suggestions while the box is
                // focused; performSearch then clears focus and hides that list, so the results
                // stay on top.
                searchInput.setText(q);
                searchInput.setSelection(q.length());
                performSearch();
                saveAndSearch(keyword);
            }
        }
    }

    private void initSearchInput() {
        UmengUtils.onEvent(PlanetApplication.getApp(), "10018");
        findViewById(R.id.search_back).setOnClickListener(this::onBackClick);
        deleteButton = findViewById(R.id.search_delete);
        deleteButton.setOnClickListener(this::onDeleteClick);

        searchInput = findViewById(R.id.search_input);
        if (arguments != null) {
            hotWords = arguments.getString("key_search_hot_words");
            if (!TextUtils.isEmpty(hotWords)) {
                searchInput.setHint(hotWords);
            }
        }
        // Every edit, including programmatic setText calls, goes through onQueryChanged.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                onQueryChanged(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        searchInput.setOnFocusChangeListener(this::onSearchFocusChanged);
        searchInput.setOnKeyListener(this::onSearchKey);

        // The box takes focus and the keyboard opens as soon as the page appears.
        searchInput.requestFocus();
        KeyboardUtils.showKeyboardDelayed(searchInput, 0L);
    }

    private void onBackClick(View view) {
        KeyboardUtils.hideKeyboard(searchInput);
        onBackPressed();
    }

    private void onDeleteClick(View view) {
        searchInput.setText(null);
    }

    /**
     * Regaining focus re-evaluates the current text, so a non-empty box reopens suggestions;
     * losing focus only closes the keyboard.
     */
    private void onSearchFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            EditText editText = (EditText) view;
            onQueryChanged(editText.getText().toString());
        } else {
            KeyboardUtils.hideKeyboard(searchInput);
        }
    }

    private boolean onSearchKey(View view, int keyCode, KeyEvent event) {
        // Reacting only to ACTION_DOWN makes one Enter press search once, not again on key
        // release.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                KeyboardUtils.hideKeyboard(searchInput);
                String query = searchInput.getText().toString();
                // An empty box searches the hot words when there are any; otherwise the user gets
                // a toast and nothing is searched.
                if (TextUtils.isEmpty(query)) {
                    if (TextUtils.isEmpty(hotWords)) {
                        ToastUtils.showShort("请输入搜索内容");
                        return false;
                    } else {
                        query = hotWords;
                    }
                }
                if (SEARCH_PROJECT.equals(query)) {
                    ToastUtils.showShort("已打开调试开关");
                    ABFacade.setEnabled("develop_mode_enable", true);
                    return false;
                }

                keyword = query;
                performSearch();
                saveAndSearch(keyword);


            }
        }
        // Always returns false, so the key event is never consumed here.
        return false;
    }

    @Override
    public String getUICode() {
        return "30000482";
    }

    private void onQueryChanged(String s) {
        // Whitespace-only text counts as empty: e.g. "  " hides the delete button and shows
        // history, while " a" shows suggestions for " a".
        if (s != null && TextUtils.isEmpty(s.trim())) {
            deleteButton.setVisibility(View.GONE);
            showHistoryPanel();
        } else {
            deleteButton.setVisibility(View.VISIBLE);
            showSuggestions(s);
        }
    }

    private void initHistory() {
        historyTitle = findViewById(R.id.history_title);
        historyContent = findViewById(R.id.history_content);
        historyDeleteButton = findViewById(R.id.history_delete);
        historyDeleteButton.setOnClickListener(this::onHistoryDeleteClick);
        historyLabelLayout = findViewById(R.id.history_label_layout);
        refreshHistory();
    }

    private void onHistoryDeleteClick(View view) {
        showClearHistoryDialog();
    }

    void showClearHistoryDialog() {
        // Only the right button clears the stored history and redraws the labels; the left button
        // just dismisses.
        DialogUtils.createButtonDialog(getContext(), new DialogUtils.OnButtonClickListener() {
            @Override
            public void onRightClick() {
                SearchHistoryManager.clear();
                refreshHistory();
            }

            @Override
            public void onLeftClick() {

            }
        }).setLeftButtonText(getContext().getString(R.string.cancel)).setRightButtonText(getContext().getResources().getString(R.string.ok))
                .setContent("是否清空所有搜索历史？").setCancelable(true).show();
    }

    private void initSuggestions() {
        suggestionsList = (PullToRefreshRecyclerView) findViewById(R.id.search_suggestions_list);
        // Despite the names, both values are vertical positions; endX stays 0 except on ACTION_UP,
        // so focus is cleared only when the finger lifts more than 10 pixels lower than it went
        // down, which also closes the keyboard via the focus listener.
        suggestionsList.setRecyclerViewTouchListener(new View.OnTouchListener() {
            float startX = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float endX = 0;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        endX = event.getY();
                        break;
                }
                if (searchInput.hasFocus() && Math.abs(endX) - Math.abs(startX) > 10) {
                    searchInput.clearFocus();
                }
                return false;
            }
        });
        suggestionsList.setRefreshEnable(false);
        // One list adapter serves both suggestion rows and suggested users, each handled by its
        // own delegate.
        suggestionAdapter = new CardListAdapterManager(this) {

            @Override
            protected void init() {
                addDelegate(new SuggestionAdapter());
                //联想搜索对应的用户adapter
                addDelegate(new SearchSuggestUserAdapter());
            }
        };
        suggestionsList.setAdapter(suggestionAdapter.getAdapter());
        if (suggestionsList.getDefaultViewState() != null)
            suggestionsList.getDefaultViewState().setScene(12);
        // The presenter receives the list and adapter and fills them whenever showSuggestions
        // calls search.
        suggestionPresenter = new SuggestionPresenter(this, suggestionsList, suggestionAdapter);
    }

    private void showHistoryPanel() {
        if (historyContent != null) {
            historyContent.setVisibility(View.VISIBLE);
        }
        if (suggestionsList != null) {
            suggestionsList.setVisibility(View.GONE);
        }
        if (resultContainer != null) {
            resultContainer.setVisibility(View.GONE);
        }
    }

    private void showSuggestions(String query) {
        // Unfocused text changes, such as those made by performSearch after clearFocus, do not
        // open suggestions.
        if (!searchInput.hasFocus()) {
            return;
        }
        suggestionPresenter.search(query);
        historyContent.setVisibility(View.GONE);
        suggestionsList.setVisibility(View.VISIBLE);
        resultContainer.setVisibility(View.GONE);
    }

    private void refreshHistory() {
        // Labels follow the order returned by getRecent; with none, the title, delete button and
        // labels are all hidden while historyContent itself stays as it is.
        ArrayList<SearchData> history = SearchHistoryManager.getRecent();
        ArrayList<String> labels = new ArrayList<>();
        if (history != null && history.size() > 0) {
            for (SearchData searchData : history) {
                labels.add(searchData.searchKey);
            }
        }
        if (labels.size() > 0) {
            historyTitle.setVisibility(View.VISIBLE);
            historyDeleteButton.setVisibility(View.VISIBLE);
            historyLabelLayout.setVisibility(View.VISIBLE);
            historyLabelLayout.setLabels(labels);
            // The click listener is set again on every refresh, after the labels are replaced.
            historyLabelLayout.setLabelItemClickListener(this::onHistoryItemClick);
        } else {
            historyTitle.setVisibility(View.GONE);
            historyDeleteButton.setVisibility(View.GONE);
            historyLabelLayout.setVisibility(View.GONE);
        }
    }

    private void onHistoryItemClick(String word, int position) {
        searchFromHistory(word, position);
    }

    private void searchFromHistory(String word, int position) {
        // performSearch runs before setText here; it already writes keyword into the box, and the
        // second setText only moves the caret to the end.
        keyword = word;
        performSearch();
        searchInput.setText(word);
        searchInput.setSelection(word.length());
        KeyboardUtils.hideKeyboard(searchInput);
        saveAndSearch(keyword);
    }

    /**
     * Only records the query in history and redraws the labels; the search itself happens in
     * performSearch, which every caller runs first. Blank queries are not stored.
     */
    private void saveAndSearch(String query) {
        if (query != null && TextUtils.isEmpty(query.trim())) {
            return;
        }
        SearchHistoryManager.add(query);
        refreshHistory();
    }

    @Subscribe
    public void doSuggestionEvent(TextHolder event) {
        KeyboardUtils.hideKeyboard(searchInput);
        keyword = event.text;
        searchInput.setText(event.text);
        int len = searchInput.length();
        searchInput.setSelection(len);
        performSearch();
        saveAndSearch(keyword);
    }

    @Subscribe
    public void onEvent(SearchTypeEvent event) {
        // The event's type is one higher than the container page index, so type 1 selects page 0.
        resultContainer.setCurrentItem(event.type - 1);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_search_layout;
    }

    private void performSearch() {
        // Clearing focus first means the setText below cannot reopen suggestions.
        searchInput.clearFocus();
        String query = searchInput.getText().toString();
        // Nothing is searched for an empty or whitespace-only keyword, and the panels are left
        // unchanged.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        if (TextUtils.isEmpty(keyword.trim())) {
            return;
        }
        if (!TextUtils.isEmpty(keyword)) {
            searchInput.setText(keyword);
        }
        // The result container runs the query; history and suggestions are hidden afterwards.
        resultContainer.search(keyword);
        historyContent.setVisibility(View.GONE);
        suggestionsList.setVisibility(View.GONE);
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean isCurrentPage(BasePageFragment fragment) {
        // Delegates to the result container, which knows which result page is showing.
        return resultContainer.isCurrentPage(fragment);
    }
}
