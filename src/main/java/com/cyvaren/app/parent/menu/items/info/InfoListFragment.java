/*
 * Shares the load-and-list flow of the info screens; subclasses supply the request, the row lines
 * and, if they want, a title and a click action. onCreateView picks the layout from title(), sets
 * up the list, then calls load. load enqueues the request, and on success it replaces the items
 * and calls refresh. The callback hides the dialog first, stops if the fragment has lost its
 * activity, logs out when the body asks for it, and otherwise shows the server message or the HTTP
 * message.
 */
package com.cyvaren.app.parent.menu.items.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A list screen of the parent information screens (timetable pages, video galleries, documents,
 * suggestions): loads its entries when its view is made and shows up to four lines per entry.
 * A screen with a title has the header with the back button; a page of a pager has none.
 */
public abstract class InfoListFragment<T> extends Fragment {

    /**
     * The list the adapter reads; subclasses that change it must call refresh afterwards.
     */
    protected final List<T> items = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView noInfoText;

    /** The request that loads the entries. */
    protected abstract Call<BaseResponse<List<T>>> request(ApiInterface service);

    /** The lines shown for an entry; a null line is left out. */
    protected abstract String[] row(T entry);

    /** The screen's title, or 0 for a page inside a pager. */
    protected int title() {
        // The default of 0 makes the screen a pager page: no header and no progress dialog.
        return 0;
    }

    protected int layout() {
        // A subclass that overrides this must still provide recycler and noinfotext, and title and
        // back_btn when it has a title.
        return title() == 0 ? R.layout.info_list_page : R.layout.info_list_fragment;
    }

    /**
     * Does nothing by default, so rows of subclasses that don't override it ignore taps.
     */
    protected void onItemClick(T entry) {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layout(), container, false);
        // The header views are only looked up for titled screens, which use info_list_fragment.
        if (title() != 0) {
            ((TextView) view.findViewById(R.id.title)).setText(title());
            view.findViewById(R.id.back_btn).setOnClickListener(v -> getActivity().onBackPressed());
        }
        recyclerView = view.findViewById(R.id.recycler);
        noInfoText = view.findViewById(R.id.noinfotext);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new RowsAdapter());
        // Runs after the adapter is set, because refresh in the callback notifies that adapter.
        load();
        return view;
    }

    public void load() {
        // The same flag goes to show and to both hide calls, so only titled screens show and hide
        // the progress dialog.
        boolean progress = title() != 0;
        new ShowDialog(getActivity()).show(progress);
        request(APIClient.getClient().create(ApiInterface.class)).enqueue(new Callback<BaseResponse<List<T>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<T>>> call, Response<BaseResponse<List<T>>> response) {
                new ShowDialog(getActivity()).hide(progress);
                // The response can arrive after the fragment has left its activity; in that case
                // nothing is shown.
                if (getActivity() == null) {
                    return;
                }
                BaseResponse<List<T>> body = response.body();
                // Checked before isOk, so a logout body ends the session even if it also carries
                // data.
                if (body != null && body.isLogout()) {
                    Tools.logout(getActivity());
                    return;
                }
                if (body != null && body.isOk()) {
                    // Replaces the entries instead of appending, so calling load again doesn't
                    // duplicate rows; null data leaves the list empty and shows the no-info text.
                    items.clear();
                    if (body.getData() != null) {
                        items.addAll(body.getData());
                    }
                    refresh();
                } else {
                    // Uses the server's message when there is a body, and otherwise the HTTP
                    // reason phrase.
                    Toast.makeText(getActivity().getApplicationContext(), body != null ? body.getMessage() : response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<T>>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(progress);
                if (getActivity() != null) {
                    // Network or parse failures show the exception message and leave the current
                    // entries as they are.
                    Toast.makeText(getActivity().getApplicationContext(), " " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** Shows the entries again (after they or what their rows show changed). */
    protected void refresh() {
        // The whole list is redrawn; the no-info text then shows exactly when there are no
        // entries.
        recyclerView.getAdapter().notifyDataSetChanged();
        noInfoText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class RowsAdapter extends RecyclerView.Adapter<RowsAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.info_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            T entry = items.get(position);
            String[] lines = row(entry);
            // Always goes over the four holder lines: if row gives three, the fourth gets null and
            // is hidden, and any lines past four are ignored.
            for (int i = 0; i < holder.lines.length; i++) {
                String line = i < lines.length ? lines[i] : null;
                holder.lines[i].setText(line);
                holder.lines[i].setVisibility(line == null ? View.GONE : View.VISIBLE);
            }
            // Set on every bind so the click goes to the entry this view holds now, not the one it
            // held before recycling.
            holder.itemView.setOnClickListener(v -> onItemClick(entry));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView[] lines;

            ViewHolder(View itemView) {
                super(itemView);
                lines = new TextView[]{itemView.findViewById(R.id.line1), itemView.findViewById(R.id.line2),
                        itemView.findViewById(R.id.line3), itemView.findViewById(R.id.line4)};
            }
        }
    }
}
