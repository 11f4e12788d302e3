/*
 * Maps each entry to its name and passes the names to StringCustomAdapter; the names are collected
 * into a new list once, so rows follow the order of entries at construction time.
 */
package com.cyvaren.app.auth.student;

import android.content.Context;

import com.cyvaren.app.server.model.response.SchoolRelatedResponse;

import java.util.List;
import java.util.stream.Collectors;

/** A school list of the registration form (classes, divisions, sessions, ...), one name a row. */
public class EnvClassesCustomAdapter extends StringCustomAdapter {

    public EnvClassesCustomAdapter(Context context, List<SchoolRelatedResponse.EntClass> entries) {
        super(context, entries.stream().map(entry -> entry.name).collect(Collectors.toList()));
    }
}
