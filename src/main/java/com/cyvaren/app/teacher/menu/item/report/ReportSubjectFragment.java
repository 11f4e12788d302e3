/*
 * Lists subjects from the report data and walks the teacher through two dialogs, term and then CA
 * or exam, before starting EnterResultActivity with the choices as extras. The subjects and names
 * lists are filled together, so a list position maps straight to its SubjectReportDataItem.
 * chooseTerm, chooseAssessment and openEntry each pass the chosen item and indexes on to the next
 * step.
 */
package com.cyvaren.app.teacher.menu.item.report;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.server.model.response.reportData.GetReportDataResponseLatest;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the results hub: the subjects (the teacher's own, or all of them), then the term and
 * the CA or exam, which opens the score entry of the chosen class section.
 */
public class ReportSubjectFragment extends Fragment {

    private GetReportDataResponseLatest reportData;
    private final List<GetReportDataResponseLatest.SubjectReportDataItem> subjects = new ArrayList<>();

    /**
     * The report travels as a Serializable argument, so a recreated fragment can read it back from
     * its bundle; allSubjects turns off the teacher filter.
     */
    public static ReportSubjectFragment newInstance(GetReportDataResponseLatest reportData, boolean allSubjects) {
        ReportSubjectFragment fragment = new ReportSubjectFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("report", reportData);
        bundle.putBoolean("all", allSubjects);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        reportData = (GetReportDataResponseLatest) requireArguments().getSerializable("report");
        boolean all = requireArguments().getBoolean("all");
        Integer userId = new SharedPreferenceManager(requireContext().getApplicationContext()).getUserInfo().getData().getId();
        List<String> names = new ArrayList<>();
        // Cleared because onCreateView runs again whenever the view is rebuilt; without it the
        // subjects would repeat and stop lining up with the new names list.
        subjects.clear();
        if (reportData != null && reportData.subjectReportData != null) {
            for (GetReportDataResponseLatest.SubjectReportDataItem item : reportData.subjectReportData) {
                // Keeps an item when all is set or its teacherId equals the signed-in user's id;
                // an item with a null teacherId never matches.
                if (all || userId.equals(item.teacherId)) {
                    subjects.add(item);
                    names.add(item.subject);
                }
            }
        }
        ListView listView = new ListView(requireContext());
        listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> chooseTerm(subjects.get(position)));
        return listView;
    }

    private void chooseTerm(GetReportDataResponseLatest.SubjectReportDataItem subject) {
        String[] terms = new String[subject.termData.size()];
        for (int i = 0; i < terms.length; i++) {
            // Dialog index i is termData index i, and that index is what travels on as termPos.
            terms[i] = subject.termData.get(i).term;
        }
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.teacher_choose_term)
                .setItems(terms, (dialog, termPos) -> chooseAssessment(subject, termPos))
                .show();
    }

    /** The CAs, then the exam (caPos -1). */
    private void chooseAssessment(GetReportDataResponseLatest.SubjectReportDataItem subject, int termPos) {
        // One slot more than the CAs, for the exam: with three CAs, choices 0 to 2 are the CAs and
        // choice 3 becomes caPos -1.
        String[] choices = new String[reportData.caList.size() + 1];
        for (int i = 0; i < reportData.caList.size(); i++) {
            choices[i] = reportData.caList.get(i).ca;
        }
        choices[choices.length - 1] = getString(R.string.teacher_exam);
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.teacher_choose_assessment)
                .setItems(choices, (dialog, which) -> openEntry(subject, termPos, which == reportData.caList.size() ? -1 : which))
                .show();
    }

    private void openEntry(GetReportDataResponseLatest.SubjectReportDataItem subject, int termPos, int caPos) {
        Intent intent = new Intent(getActivity(), EnterResultActivity.class);
        intent.putExtra("result", reportData);
        intent.putExtra("subject", String.valueOf(subject.subjectId));
        intent.putExtra("termPos", termPos);
        intent.putExtra("caPos", caPos);
        // Only a CA has its own maximum; for the exam caPos -1 is no index into caList, so caMax
        // is left out.
        if (caPos != -1) {
            intent.putExtra("caMax", reportData.caList.get(caPos).maxScore);
        }
        // The session comes from the static field of TeacherSelectReportFragment, and division_id
        // is copied from the hosting activity's intent, 0 when absent.
        intent.putExtra("session", TeacherSelectReportFragment.currentSession);
        intent.putExtra("max_score", subject.maxScore);
        intent.putExtra("division_id", requireActivity().getIntent().getIntExtra("division_id", 0));
        intent.putExtra("subjectReportData", subject);
        startActivity(intent);
    }
}
