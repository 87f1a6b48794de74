// Stand-in for the MaterialSearchBar library's search bar (com.github.mancj:MaterialSearchBar, served
// only on JitPack): a text field that confirms on the keyboard's search/enter key, with a list of
// suggestion rows below it that can be shown, hidden, cleared and tapped.
package com.mancj.materialsearchbar;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mancj.materialsearchbar.adapter.SuggestionsAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestion rows here are plain TextViews rebuilt on every list change and have no delete
 * control, so OnItemDeleteListener runs only when called directly; nothing here calls
 * onButtonClicked, whereas the library reports taps on its speech and navigation buttons through
 * it.
 */
public class MaterialSearchBar extends LinearLayout implements SuggestionsAdapter.OnItemViewClickListener {
    public static final int BUTTON_SPEECH = 1;

    private final EditText mSearchEdit;
    private final LinearLayout mSuggestionsView;
    private final List<String> mSuggestions = new ArrayList<>();
    private OnSearchActionListener mOnSearchActionListener;
    private SuggestionsAdapter.OnItemViewClickListener mSuggestionsClickListener = this;

    public interface OnSearchActionListener {
        void onSearchStateChanged(boolean enabled);

        void onSearchConfirmed(CharSequence text);

        void onButtonClicked(int buttonCode);
    }

    public MaterialSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mSearchEdit = new EditText(context);
        mSearchEdit.setSingleLine(true);
        mSearchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (mOnSearchActionListener != null) {
                    mOnSearchActionListener.onSearchConfirmed(mSearchEdit.getText());
                }
                return true;
            }
        });
        mSearchEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (mOnSearchActionListener != null) {
                    mOnSearchActionListener.onSearchStateChanged(hasFocus);
                }
            }
        });
        addView(mSearchEdit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mSuggestionsView = new LinearLayout(context);
        mSuggestionsView.setOrientation(VERTICAL);
        mSuggestionsView.setVisibility(GONE);
        addView(mSuggestionsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnSearchActionListener(OnSearchActionListener listener) {
        mOnSearchActionListener = listener;
    }

    /**
     * This bar draws no navigation button, so there is nothing to switch.
     */
    public void setNavButtonEnabled(boolean enabled) {
    }

    /**
     * The elevation goes to this whole layout, since this stub has no inner card, unlike the
     * library, which raises its search card.
     */
    public void setCardViewElevation(int elevation) {
        setElevation(elevation);
    }

    public void setSuggstionsClickListener(SuggestionsAdapter.OnItemViewClickListener listener) {
        mSuggestionsClickListener = listener;
    }

    public void addTextChangeListener(TextWatcher watcher) {
        mSearchEdit.addTextChangedListener(watcher);
    }

    public String getText() {
        return mSearchEdit.getText().toString();
    }

    public void setLastSuggestions(List suggestions) {
        mSuggestions.clear();
        for (Object item : suggestions) {
            mSuggestions.add(String.valueOf(item));
        }
        bindSuggestions();
    }

    public void clearSuggestions() {
        mSuggestions.clear();
        bindSuggestions();
    }

    public void showSuggestionsList() {
        mSuggestionsView.setVisibility(mSuggestions.isEmpty() ? GONE : VISIBLE);
    }

    public void hideSuggestionsList() {
        mSuggestionsView.setVisibility(GONE);
    }

    @Override
    public void OnItemClickListener(int position, View v) {
        mSearchEdit.setText(mSuggestions.get(position));
    }

    /**
     * Removes the suggestion at position from the list.
     */
    @Override
    public void OnItemDeleteListener(int position, View v) {
        mSuggestions.remove(position);
        bindSuggestions();
    }

    private void bindSuggestions() {
        mSuggestionsView.removeAllViews();
        for (int i = 0; i < mSuggestions.size(); i++) {
            final int position = i;
            TextView row = new TextView(getContext());
            row.setText(mSuggestions.get(i));
            row.setPadding(24, 16, 24, 16);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSuggestionsClickListener.OnItemClickListener(position, v);
                }
            });
            mSuggestionsView.addView(row);
        }
        if (mSuggestions.isEmpty()) {
            hideSuggestionsList();
        }
    }
}
