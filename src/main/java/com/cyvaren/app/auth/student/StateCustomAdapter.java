/*
 * Shows each state's stateName through StringCustomAdapter and keeps the original list for
 * getData. A null list becomes an empty list of names, so the adapter shows no rows while getData
 * returns null.
 */
package com.cyvaren.app.auth.student;

import android.content.Context;

import com.cyvaren.app.server.model.StateData;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** The states of the picked country, one name a row (none while they are still loading). */
public class StateCustomAdapter extends StringCustomAdapter {

    private final List<StateData> data;

    public StateCustomAdapter(Context context, List<StateData> data) {
        super(context, data == null ? new ArrayList<>() : data.stream().map(state -> state.stateName).collect(Collectors.toList()));
        this.data = data;
    }

    public List<StateData> getData() {
        return data;
    }
}
