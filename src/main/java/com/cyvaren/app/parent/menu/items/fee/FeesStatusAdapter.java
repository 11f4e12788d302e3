/*
 * Shows one row per fee entry with its term, session, outstanding amount and a coloured payment
 * badge, and lets the user download and open that fee's receipt PDF. onBindViewHolder fills each
 * row from mData and wires two click listeners. The download icon calls downloadFile, which hands
 * the transfer to DownloadManager. On completion, the row swaps the icon for the downloaded text,
 * sets FeesStatusFragment.flagRefreshStatus and opens the file through openDownloadFile. The
 * downloaded text reopens a saved file, using the path getFile derives from the same link. The
 * list is replaced through setData, which refreshes either one row or all rows.
 */
package com.cyvaren.app.parent.menu.items.fee;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.tools.DownloadManager;
import com.cyvaren.app.tools.NetworkConnectionsUtil;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

class FeesStatusAdapter extends RecyclerView.Adapter<FeesStatusAdapter.MainViewHolder> {




    /**
     * Backing list. The constructor and the one-argument setData swap a null list for an empty
     * one, so getItemCount reads the size of an empty list rather than null.
     */
    private List<FeesStatusFragment.TempFee> mData;
    private Activity context;
    private int lastType = TYPE_ITEM;
    private static final int TYPE_ITEM = 1;
    private static final String TAG = "ImageRecyclerAdapter";
    FeesStatusFragment.TempFee feeResponse;
    View view;
    TextView statusIcon;
    TextView term;
    TextView value;
    TextView session;
    ImageView downloadIcon;
    TextView downloadedText;
    ProgressBar progressBar;
    ProgressDialog pDialog;

    /**
     * Replaces the whole list but notifies only the given position, so it suits a new list that
     * differs from the old one in that row alone; any other changed rows keep their old views
     * until rebound.
     */
    public void setData(List<FeesStatusFragment.TempFee> mData, int position) {
        this.mData = mData;
        notifyItemChanged(position);
    }

    public List<FeesStatusFragment.TempFee> getData() {
        return mData;
    }

    /**
     * Null data becomes an empty list, so a freshly built adapter with nothing to show reports
     * zero items.
     */
    public FeesStatusAdapter(Activity context, ArrayList<FeesStatusFragment.TempFee> data) {
        this.context = context;
        this.mData = data;
        if (this.mData == null)
            this.mData = new ArrayList<>();
    }

    /**
     * notifyDataSetChanged rebinds every visible row against the new list; passing null leaves an
     * empty display.
     */
    public void setData(List<FeesStatusFragment.TempFee> list) {
        mData = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public MainViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // All rows share the one fees_status_item layout, since getItemViewType returns the same
        // value for every position.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fees_status_item, parent, false);
        lastType = TYPE_ITEM;
        return new MainViewHolder(view);
    }


    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final MainViewHolder holder, final int position) {

        // The row's TempFee is kept in a field and read from there for the rest of the bind; each
        // bind overwrites it.
        feeResponse = mData.get(position);
        holder.term.setText(feeResponse.feeResponse.getTermId());

        // A nonzero amount goes through the default-locale number format with PayActivity's
        // currency in front, e.g. 12500 shows as "12,500" in an English locale; an amount of
        // exactly zero is written as a plain "0".
        if (feeResponse.studentFee.getOutstandingAmount().floatValue() != 0.0F) {
            NumberFormat numberFormat;
            numberFormat = NumberFormat.getNumberInstance();
            holder.value.setText(PayActivity.currency + " " + numberFormat.format(feeResponse.studentFee.getOutstandingAmount()));
        } else {
            holder.value.setText(PayActivity.currency + " 0");
        }
        holder.session.setText(feeResponse.feeResponse.getSessionId());

        // A non-empty offline status key decides the badge ahead of the online status. Both
        // awaiting keys give the blue "Processing" badge, partly_paid gives yellow, and fully_paid
        // or an online status of exactly "paid" gives green. Any other key gives red "Not Paid".
        if (!feeResponse.studentFee.offline_paystatus_key.isEmpty()) {
            if (feeResponse.studentFee.offline_paystatus_key.equals("full_payment_awaiting")) {
                holder.statusIcon.setBackgroundResource(R.drawable.bg_blue);
                holder.statusIcon.setTextColor(Color.WHITE);
                holder.statusIcon.setText("Processing");
            } else if (feeResponse.studentFee.offline_paystatus_key.equals("partly_paid")) {
                holder.statusIcon.setBackgroundResource(R.drawable.yellow_background);
                holder.statusIcon.setTextColor(Color.BLACK);
                holder.statusIcon.setText("Partly Paid");
            } else if (feeResponse.studentFee.offline_paystatus_key.equals("half_payment_awaiting")) {
                holder.statusIcon.setBackgroundResource(R.drawable.bg_blue);
                holder.statusIcon.setTextColor(Color.WHITE);
                holder.statusIcon.setText("Processing");
            } else if (feeResponse.studentFee.offline_paystatus_key.equals("fully_paid") || feeResponse.studentFee.online_status.equals("paid")) {
                holder.statusIcon.setBackgroundResource(R.drawable.green_background);
                holder.statusIcon.setText("Paid");
            } else {
                holder.statusIcon.setBackgroundResource(R.drawable.red_background);
                holder.statusIcon.setText("Not Paid");
            }


        } else {
            // With no offline key, the online status is matched ignoring case, and anything other
            // than partly_paid or not_paid counts as paid; e.g. "PAID" or an empty status both
            // show green.
            if (feeResponse.studentFee.online_status.equalsIgnoreCase("partly_paid")) {
                holder.statusIcon.setBackgroundResource(R.drawable.yellow_background);
                holder.statusIcon.setTextColor(Color.BLACK);
                holder.statusIcon.setText("Partly Paid");
            } else if (feeResponse.studentFee.online_status.equalsIgnoreCase("not_paid")) {
                holder.statusIcon.setBackgroundResource(R.drawable.red_background);
                holder.statusIcon.setText("Not Paid");
            } else {
                holder.statusIcon.setBackgroundResource(R.drawable.green_background);
                holder.statusIcon.setText("Paid");
            }
        }
        // Opens the receipt only if a file already exists at the path getFile builds from the
        // link; otherwise the tap does nothing.
        holder.downloadedText.setOnClickListener(view -> {
            File file = getFile(mData.get(position).studentFee.pdfLink, "FeeReceipt");
            if (file.exists())
                openDownloadFile(file);
        });
        holder.downloadIcon.setOnClickListener(view -> {
            // Downloading needs a connection; without one a toast appears and the row is left
            // unchanged.
            if (NetworkConnectionsUtil.isConnected(context)) {
                holder.progressBar.setVisibility(View.VISIBLE);
                File file = new File(Environment.getExternalStorageDirectory() + "/Northfield School/FeeReceipt/" + mData.get(position).feeResponse.getTermId()
                        + " " + mData.get(position).feeResponse.createdAt + ".pdf");
                if (file.exists())
                    file.delete();
                // The row's views are copied into adapter fields and also passed straight to
                // downloadFile, so the listener updates the row whose icon was tapped.
                downloadedText = holder.downloadedText;
                progressBar = holder.progressBar;
                downloadIcon = holder.downloadIcon;
                downloadFile(mData.get(position).studentFee.pdfLink, holder.downloadedText, holder.progressBar, holder.downloadIcon, position);
            } else {
                Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });

        // Every bind resets the row to its starting state: icon shown, downloaded text and
        // progress bar hidden. A recycled row therefore drops whatever download state its previous
        // entry had.
        holder.downloadedText.setVisibility(View.GONE);
        holder.downloadIcon.setVisibility(View.VISIBLE);
        holder.progressBar.setVisibility(View.GONE);
    }

    /**
     * Builds the path app folder / fileLocation / last segment of the URL on external storage,
     * creating both folders when missing. E.g. a link ending "/receipts/r42.pdf" resolves to
     * r42.pdf inside the FeeReceipt folder.
     */
    private File getFile(String url, String fileLocation) {
        final Uri uri = Uri.parse(url);
        File file = new File(Environment.getExternalStorageDirectory() + "/Northfield School");
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(file, fileLocation);
        if (!file.exists()) {
            file.mkdirs();
        }
        return new File(file, uri.getLastPathSegment());
    }

    /**
     * Resolves the target file through getFile, then gives the URL, file and progress bar to
     * DownloadManager. The listener callbacks below update the row views passed in here.
     */
    private void downloadFile(final String url, final TextView downloadedText, final ProgressBar progressBar, final ImageView downloadIcon, final int pos) {
        File dir = new File(Environment.getExternalStorageDirectory() + "/Northfield School");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        final File file = getFile(url, "FeeReceipt");
        DownloadManager downloadManager = new DownloadManager();
        DownloadManager.DownloadListener listener = new DownloadManager.DownloadListener() {
            @Override
            public void onDownloadCompleted(File downloadedFile) {
                progressBar.setVisibility(View.GONE);
                downloadedText.setVisibility(View.VISIBLE);
                downloadIcon.setVisibility(View.GONE);
                // The static flag on the fragment records that a receipt download finished.
                FeesStatusFragment.flagRefreshStatus = true;
                openDownloadFile(downloadedFile);
                Toast.makeText(context.getApplicationContext(), "Path to file - " + downloadedFile.getPath(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(context.getApplicationContext(), "Fail to download File", Toast.LENGTH_LONG).show();
                // A failed download removes any partial file, so the downloaded text cannot later
                // open it. The download icon is left visible so the user can try again.
                if (file.exists())
                    file.delete();
                progressBar.setVisibility(View.GONE);
            }
        };
        downloadManager.downloadFile(url, file, "FeeReceipt", context, listener, progressBar);
    }

    private void openDownloadFile(File file) {
        Uri uri;
        Intent openIntent = new Intent(Intent.ACTION_VIEW);
        // FileProvider turns the file into a content URI, and the grant flags let the viewing app
        // read it. getUriForFile throws IllegalArgumentException for a file outside the provider's
        // configured paths.
        uri = FileProvider.getUriForFile(context, "com.cyvaren.fctggssdutse.provider", file);
        openIntent.setData(uri);
        openIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // When no installed app can view the file, a toast is shown instead of letting
        // ActivityNotFoundException escape.
        try {
            context.startActivity(openIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No Application found to open this file.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * The position doubles as the stable id that the fragment enables, so ids follow row positions
     * rather than particular fee entries.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds one row's views, looked up once per inflated layout so binding doesn't repeat
     * findViewById.
     */
    public class MainViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView statusIcon;
        TextView term;
        TextView value;
        TextView session;
        ImageView downloadIcon;
        TextView downloadedText;
        ProgressBar progressBar;

        public MainViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            statusIcon = itemView.findViewById(R.id.status_icon);
            term = itemView.findViewById(R.id.textView44);
            value = itemView.findViewById(R.id.textView42);
            session = itemView.findViewById(R.id.textView7);
            downloadIcon = itemView.findViewById(R.id.imageView25);
            downloadedText = itemView.findViewById(R.id.textView106);
            progressBar = itemView.findViewById(R.id.progressBar2);

        }

    }


}
