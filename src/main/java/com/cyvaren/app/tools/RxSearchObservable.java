/*
 * Bridges an EditText to RxJava: a TextWatcher pushes the whole text into a PublishSubject on each
 * change.
 */
package com.cyvaren.app.tools;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/** The text of a search field as it changes. */
public class RxSearchObservable {

    /** Emits the field's text after each change, on the main thread. */
    public static Observable<String> fromView(EditText searchView) {
        // A PublishSubject reaches only the subscribers present at the time, so text typed before
        // subscribing is not replayed; it never completes, and the watcher stays on the field.
        final PublishSubject<String> subject = PublishSubject.create();
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                subject.onNext(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return subject;
    }
}
