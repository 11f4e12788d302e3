/*
 * Lists the terms of one report session, titled with the session's name. A tap either shows a
 * not-active toast or opens SelectEarlyReportActivity with the term, the session id and the term's
 * row. The subscription type is saved to the preferences before the list is built, so it is in
 * place whenever the term screen reads it.
 */
package com.cyvaren.app.parent.menu.items.report;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.server.model.GetStudentReportNewResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The terms of one report session (extra "session", a SessionsItem). Picking a term opens its
 * reports in SelectEarlyReportActivity, while the school's term reports are active (extra
 * "isEysActive"). The extra "subscription_type" ("term" or "session") is kept in the preferences,
 * where SelectEarlyReportFragment reads which subscription to check.
 */
public class SelectReportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_report_activity);
        Intent intent = getIntent();
        // The session extra must be present, since its name is read below without a null check.
        GetStudentReportNewResponse.SessionsItem session = (GetStudentReportNewResponse.SessionsItem) intent.getSerializableExtra("session");
        boolean isEysActive = intent.getBooleanExtra("isEysActive", false);
        // Saved on every creation; if the extra is missing, null is passed to the preferences.
        new SharedPreferenceManager(getApplicationContext()).setSubscrtiptiontype(intent.getStringExtra("subscription_type"));

        findViewById(R.id.back_btn).setOnClickListener(v -> onBackPressed());
        ((TextView) findViewById(R.id.session_title)).setText(getString(R.string.reports_terms_of, session.getSession()));
        // A session with no terms shows an empty list.
        List<GetStudentReportNewResponse.TermsItem> terms = session.getTerms() != null ? session.getTerms() : new ArrayList<>();
        List<String> names = new ArrayList<>();
        // Names are added in the same order as terms, so a tapped row's position indexes terms
        // directly.
        for (GetStudentReportNewResponse.TermsItem term : terms) {
            names.add(term.getTerm());
        }
        ListView termList = findViewById(R.id.term_list);
        termList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        termList.setOnItemClickListener((parent, view, position, id) -> {
            // When term reports are inactive, every tap only shows the toast and nothing opens.
            if (!isEysActive) {
                Toast.makeText(getApplicationContext(), R.string.reports_not_active, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent report = new Intent(this, SelectEarlyReportActivity.class);
            report.putExtra("term", terms.get(position));
            // The id goes out as text, for example 4 becomes "4".
            report.putExtra("session", String.valueOf(session.getId()));
            // The tapped row's position is passed as termPos.
            report.putExtra("termPos", position);
            startActivity(report);
        });
    }
}
