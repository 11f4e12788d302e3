/*
 * Gives BaseActivity a new DocumentFragment, this class's simple name and menu position 4. The
 * class literal keeps the name fixed even in a subclass.
 */
package com.cyvaren.app.parent.menu.items.document;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.parent.BaseActivity;

/** Host of the student's documents, opened from the parent menu and by a "document" push. */
public class DocumentActivity extends BaseActivity {

    @Override
    public Fragment getCurrentFragment() {
        return new DocumentFragment();
    }

    @Override
    public String getCurrentName() {
        return DocumentActivity.class.getSimpleName();
    }

    @Override
    public int getCurrentMenuPosition() {
        return 4;
    }
}
