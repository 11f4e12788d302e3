/*
 * Ignores both taps and long presses, so a list given this listener shows its items without
 * changing any selection in the registration model or the fragment.
 */
package com.cyvaren.app.auth.student.register_fragment;

import android.view.View;

import com.cyvaren.app.adapter.RecyclerItemClickListener;

class EmptyItemClickListener implements RecyclerItemClickListener.OnItemClickListener {
    final BioDataFragmentUpdate fragment;

    EmptyItemClickListener(BioDataFragmentUpdate bioDataFragmentUpdate) {
        this.fragment = bioDataFragmentUpdate;
    }

    @Override
    public void onItemClick(View view, int position) {
    }

    @Override
    public void onLongItemClick(View view, int position) {
    }
}
