/*
 * Maps each country to its countryName and passes the names to StringCustomAdapter, one row each;
 * the names are collected into a new list, so later changes to countries do not show.
 */
package com.cyvaren.app.auth.student;

import android.content.Context;

import com.cyvaren.app.server.model.response.RegisterData;

import java.util.List;
import java.util.stream.Collectors;

/** The countries of the registration form, one name a row. */
public class CountryCustomAdapter extends StringCustomAdapter {

    public CountryCustomAdapter(Context context, List<RegisterData.Country> countries) {
        super(context, countries.stream().map(country -> country.countryName).collect(Collectors.toList()));
    }
}
