/*
 * Gives InfoListFragment a title, a layout, the suggestions request and a row mapping. A second
 * call fetches all replies into the replies field, and a successful answer calls refresh so that
 * row can match each suggestion to its replies by id. The form's send button posts the title, the
 * text and the chosen type. After a successful post it clears the form and calls load.
 */
package com.cyvaren.app.parent.menu.items.suggestion;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.parent.menu.items.info.InfoListFragment;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.GetSuggestionRepliesResponse;
import com.cyvaren.app.server.ServerApi;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetSuggestionsResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The parent's suggestions, each with the school's replies, and a form that sends a new one.
 */
public class SuggestionFragment extends InfoListFragment<GetSuggestionsResponse> {

    /**
     * Filled each time the view is created and never cleared. row reads it, so rows built before
     * the replies arrive show no answers.
     */
    private final List<GetSuggestionRepliesResponse.Reply> replies = new ArrayList<>();
    private EditText titleField;
    private EditText textField;
    private Spinner typeSpinner;

    @Override
    protected int title() {
        return R.string.info_suggestions_title;
    }

    @Override
    protected int layout() {
        return R.layout.suggestion_fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        titleField = view.findViewById(R.id.suggestion_title);
        textField = view.findViewById(R.id.suggestion_text);
        typeSpinner = view.findViewById(R.id.suggestion_type);
        // The types come from the string array info_suggestion_types, and the chosen label is sent
        // unchanged.
        typeSpinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.info_suggestion_types)));
        view.findViewById(R.id.send_btn).setOnClickListener(v -> send());
        // A logout result signs the user out. Any other result that is not a success with replies
        // is ignored, so the rows then show no answers.
        ServerApi.Student.getSuggestionReplies(getActivity(), result -> {
            if (result.isLogout()) {
                Tools.logout(getActivity());
            } else if (result.isOk() && result.getData() != null && result.getData().replies != null) {
                replies.addAll(result.getData().replies);
                refresh();
            }
        });
        return view;
    }

    @Override
    protected Call<BaseResponse<List<GetSuggestionsResponse>>> request(ApiInterface service) {
        return service.getSuggestions(Constants.getHeaders());
    }

    @Override
    protected String[] row(GetSuggestionsResponse entry) {
        StringBuilder answers = new StringBuilder();
        for (GetSuggestionRepliesResponse.Reply reply : replies) {
            if (reply.suggestionId == entry.id) {
                // A reply belongs to an entry when its suggestionId equals the entry id. Matching
                // replies are joined one per line, so two replies become "Admin: Thanks" and
                // "Head: Noted" on separate lines.
                answers.append(answers.length() > 0 ? "\n" : "").append(reply.repliedBy).append(": ").append(reply.reply);
            }
        }
        // Returns four strings: the title, the text, the type joined to createdAt by " · ", and
        // the joined replies. The last string is null when no reply matches.
        return new String[]{entry.title, entry.text, entry.type + " · " + entry.createdAt,
                answers.length() > 0 ? answers.toString() : null};
    }

    private void send() {
        // Both fields are trimmed first, so input made only of spaces counts as empty and is
        // refused.
        String title = titleField.getText().toString().trim();
        String text = textField.getText().toString().trim();
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(text)) {
            Toast.makeText(getActivity(), R.string.info_suggestion_required, Toast.LENGTH_SHORT).show();
            return;
        }
        new ShowDialog(getActivity()).show(true);
        APIClient.getClient().create(ApiInterface.class)
                .addSuggestion(Constants.getHeaders(), title, text, typeSpinner.getSelectedItem().toString())
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        new ShowDialog(getActivity()).hide(true);
                        // On success the form is cleared and load is called so the new suggestion
                        // appears. Replies are not fetched again.
                        if (response.body() != null && response.body().isOk()) {
                            titleField.setText("");
                            textField.setText("");
                            Toast.makeText(getActivity(), R.string.info_suggestion_sent, Toast.LENGTH_SHORT).show();
                            load();
                        } else if (response.body() != null && response.body().isLogout()) {
                            Tools.logout(getActivity());
                        } else {
                            Toast.makeText(getActivity(), response.body() != null ? response.body().getMessage() : response.message(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        new ShowDialog(getActivity()).hide(true);
                        Toast.makeText(getActivity(), " " + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
