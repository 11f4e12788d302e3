/*
 * Fills InfoListFragment with the documents from getDocuments, one row per document with its
 * title, description and creation time. A tap maps the document's URL to a local file named after
 * the URL's last path segment. An existing file opens at once; otherwise DownloadManager fetches
 * it and opens it when done. openDownloadFile hands the file to another app through a FileProvider
 * URI with read permission.
 */
package com.cyvaren.app.parent.menu.items.document;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.parent.menu.items.info.InfoListFragment;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetDocumentsResponse;
import com.cyvaren.app.tools.DownloadManager;

import java.io.File;
import java.util.List;

import retrofit2.Call;

/**
 * The student's documents. Tapping one downloads it into the app's "Documents" folder (once) and
 * opens it with the viewer the phone has for it.
 */
public class DocumentFragment extends InfoListFragment<GetDocumentsResponse> {

    @Override
    protected int title() {
        return R.string.info_documents_title;
    }

    @Override
    protected Call<BaseResponse<List<GetDocumentsResponse>>> request(ApiInterface service) {
        return service.getDocuments(Constants.getHeaders());
    }

    @Override
    protected String[] row(GetDocumentsResponse entry) {
        // Row values, in order: title, description, creation time.
        return new String[]{entry.title, entry.description, entry.createdAt};
    }

    @Override
    protected void onItemClick(GetDocumentsResponse entry) {
        File folder = new File(Environment.getExternalStorageDirectory() + "/Sample School", "Documents");
        // Only the last segment's name is kept: a URL ending in "/files/report.pdf" is saved as
        // "report.pdf" in the folder.
        File file = new File(folder, new File(Uri.parse(entry.file).getLastPathSegment()).getName());
        // The check is by name only, so a file already present opens without a new download.
        if (file.exists()) {
            openDownloadFile(file);
            return;
        }
        new DownloadManager().downloadFile(entry.file, file, "Documents", getActivity(), new DownloadManager.DownloadListener() {
            @Override
            public void onDownloadCompleted(File downloaded) {
                openDownloadFile(downloaded);
            }

            @Override
            public void onError(Exception e) {
                // A failure only shows a toast; nothing is retried.
                Toast.makeText(getActivity().getApplicationContext(), "Fail to download file", Toast.LENGTH_SHORT).show();
            }
        }, null);
    }

    private void openDownloadFile(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FileProvider.getUriForFile throws IllegalArgumentException if the authority does not
        // match a declared provider, or if the file lies outside that provider's paths.
        intent.setData(FileProvider.getUriForFile(getActivity(), "com.cyvaren.fctggssdutse.provider", file));
        // setFlags replaces any earlier flags; the read grant lets the viewer open the content
        // URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "No Application found to open this file.", Toast.LENGTH_SHORT).show();
        }
    }
}
