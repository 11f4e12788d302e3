/*
 * Shows one row per student of a subject, where the teacher types a score and switches each
 * student on or off. Scores live in the Student objects themselves: setData seeds them from the
 * stored CA or exam score, the text watcher writes every edit back, and getData returns those same
 * objects. Switched-off students are kept as a set of studentIds inside the adapter, so that state
 * survives view recycling. setHasError repaints every row so the empty ones can be marked.
 */
package com.cyvaren.app.teacher.menu.item.report;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.reportData.GetReportDataResponseLatest;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One row per student of the subject: the score typed for the chosen CA (caId) or, with caId 0,
 * for the exam, written into student.score, and a switch that turns the score entry off for a
 * student not taking the subject. Scores already stored show when the rows arrive.
 */
public class EnterSubjectStudentAdapter extends RecyclerView.Adapter<EnterSubjectStudentAdapter.ViewHolder> {

    private final Context context;
    /**
     * Zero picks the exam; any other value is matched against CaScore.caId, both for the stored
     * score and for which maximum becomes the hint.
     */
    private final int caId;
    /** The highest score allowed, shown as the hint. */
    private final Integer max;
    private List<GetReportDataResponseLatest.Student> students;
    /** studentIds whose score entry is switched off. */
    private final Set<Object> disabledStudents = new HashSet<>();
    private boolean hasError;

    public EnterSubjectStudentAdapter(Context context, List<GetReportDataResponseLatest.Student> students, Integer sessionId, int caId, Integer termId, String subjectId, Integer maxScore, Integer caMax) {
        this.context = context;
        this.caId = caId;
        // A CA uses caMax and the exam uses maxScore; either may be null, and then no hint is set.
        this.max = caId != 0 ? caMax : maxScore;
        setData(students);
    }

    /**
     * Fills only null scores, so a score already typed into the same Student object is kept when
     * the list is handed in again; the switched-off set is not cleared here.
     */
    public void setData(List<GetReportDataResponseLatest.Student> students) {
        this.students = students;
        if (students != null) {
            for (GetReportDataResponseLatest.Student student : students) {
                if (student.score == null) {
                    student.score = storedScore(student);
                }
            }
        }
        notifyDataSetChanged();
    }

    /** The score the server holds for the chosen CA or the exam, or null. */
    private String storedScore(GetReportDataResponseLatest.Student student) {
        if (caId == 0) {
            if (student.termScore == null) {
                return null;
            }
            double score = student.termScore;
            // Whole numbers drop the decimal part: a termScore of 15.0 gives "15", while 15.5
            // stays "15.5".
            return score == Math.floor(score) ? String.valueOf((long) score) : String.valueOf(score);
        }
        if (student.caScores != null) {
            for (GetReportDataResponseLatest.CaScore caScore : student.caScores) {
                // The first CaScore whose id equals caId wins; entries with a null id are skipped
                // before the Integer is compared with the int.
                if (caScore.caId != null && caScore.caId == caId) {
                    return caScore.score;
                }
            }
        }
        return null;
    }

    public List<GetReportDataResponseLatest.Student> getData() {
        return students;
    }

    public boolean isReportEnabled(int position) {
        // Looks up the row's studentId in the switched-off set, so the answer follows the student
        // and not the row view.
        return !disabledStudents.contains(students.get(position).studentId);
    }

    /** With an error, the switched-on rows without a score are shown in red. */
    public void setHasError(boolean hasError) {
        this.hasError = hasError;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.enter_subject_student_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Cleared first because setText and setChecked below fire the listeners; with student null
        // they ignore those changes instead of writing into the student bound before or toggling
        // its id.
        holder.student = null;
        GetReportDataResponseLatest.Student student = students.get(position);
        holder.name.setText(student.name);
        holder.score.setText(student.score);
        boolean enabled = isReportEnabled(position);
        holder.taking.setChecked(enabled);
        holder.score.setEnabled(enabled);
        if (max != null) {
            holder.score.setHint(context.getString(R.string.teacher_score_max, max));
        }
        // Set only after the views hold this student's values, so from here on the user's edits
        // reach this student.
        holder.student = student;
        holder.showError();
    }

    @Override
    public int getItemCount() {
        return students == null ? 0 : students.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final EditText score;
        final SwitchCompat taking;
        /** The bound student; null while binding, so the listeners ignore the view's own changes. */
        GetReportDataResponseLatest.Student student;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.student_name);
            score = itemView.findViewById(R.id.student_score);
            taking = itemView.findViewById(R.id.taking_subject);
            score.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every keystroke replaces student.score with the whole text, an empty string
                    // when cleared, and recolours the row at once.
                    if (student != null) {
                        student.score = s.toString();
                        showError();
                    }
                }
            });
            taking.setOnCheckedChangeListener((button, checked) -> {
                if (student != null) {
                    // Checking removes the id and unchecking adds it; the score field is enabled
                    // to match, but its text stays in student.score.
                    if (checked) {
                        disabledStudents.remove(student.studentId);
                    } else {
                        disabledStudents.add(student.studentId);
                    }
                    score.setEnabled(checked);
                    showError();
                }
            });
        }

        void showError() {
            // A row is red only while an error is set, the student is switched on and the score is
            // null or empty; a switched-off student with no score stays uncoloured.
            boolean missing = hasError && taking.isChecked() && TextUtils.isEmpty(student.score);
            // Colour 0 is fully transparent, which clears the red from a recycled row.
            itemView.setBackgroundColor(missing ? ContextCompat.getColor(context, R.color.teacher_error_row) : 0);
        }
    }
}
