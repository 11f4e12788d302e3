/*
 * Shows each entry's lgaName through StringCustomAdapter but keeps the original list, so a row
 * position from the adapter indexes the same Lga in getData.
 */
package com.cyvaren.app.auth.student;

import android.content.Context;

import com.cyvaren.app.server.model.StateData;

import java.util.List;
import java.util.stream.Collectors;

/** The local government areas of the picked state, one name a row. */
public class LgaCustomAdapter extends StringCustomAdapter {

    private final List<StateData.Lga> data;

    public LgaCustomAdapter(Context context, List<StateData.Lga> data) {
        super(context, data.stream().map(lga -> lga.lgaName).collect(Collectors.toList()));
        this.data = data;
    }

    public List<StateData.Lga> getData() {
        return data;
    }
}
