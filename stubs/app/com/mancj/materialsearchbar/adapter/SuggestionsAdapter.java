// Stand-in for the MaterialSearchBar library's suggestions adapter (com.github.mancj:MaterialSearchBar,
// served only on JitPack): here it only carries the click listener the app implements.
package com.mancj.materialsearchbar.adapter;

import android.view.View;

public abstract class SuggestionsAdapter {

    public interface OnItemViewClickListener {
        void OnItemClickListener(int position, View v);

        void OnItemDeleteListener(int position, View v);
    }
}
