/*
 * Binds one category's story videos to rows and downloads one video at a time. A tap calls
 * download only while downloadCall is null. download records the call and the row, tells the
 * listener, then runs the request on a new thread and copies the body into the preview folder. The
 * result comes back on the main thread, where downloadCall and downloadPosition are cleared and
 * the listener either refreshes the list or resets the row. cancelDownload clears downloadCall, so
 * the result of a cancelled download is dropped.
 */
package com.android.gallery.StoryMaker.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery.StoryMaker.b.VideoItem;
import com.android.gallery.StoryMaker.c.ApiClient;
import com.android.gallery.StoryMaker.d.Utils;
import com.threestar.gallery.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Rows of the story videos of one category, each with its download button. One video downloads at
 * a time into the preview folder; the listener hears of each step.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {

    /**
     * Callbacks through which the owning screen follows a download: its start, its end, and the
     * list or row refresh that follows.
     */
    public interface VideoAdapterListener {
        void onListRefreshed();

        void onItemChanged(VideoItem item, int position, boolean isStarted);

        void setDownloading(boolean isDownloading);

        void onDownloadFinished();
    }

    Context context;
    ArrayList<VideoItem> videoItems;
    VideoAdapterListener listener;
    /**
     * The running download, or null. While it is non-null, new taps are ignored; when a result
     * arrives, it identifies the current download.
     */
    Call downloadCall;
    /**
     * Row of the running download, bound as downloading; -1 when there is none.
     */
    int downloadPosition = -1;

    public VideoAdapter(Context context, ArrayList<VideoItem> videoItems, VideoAdapterListener listener) {
        this.context = context;
        this.videoItems = videoItems;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_story_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VideoItem item = videoItems.get(position);
        String url = item.getUrl();
        // Shows the last path segment; for example, stories/love/a.mp4 gives a.mp4.
        holder.nameText.setText(url.substring(url.lastIndexOf("/") + 1));
        if (item.isDownloaded()) {
            holder.downloadButton.setText(R.string.downloaded);
        } else if (position == downloadPosition) {
            holder.downloadButton.setText(R.string.downloading);
        } else {
            holder.downloadButton.setText(R.string.download);
        }
        // Downloaded rows are disabled, so they can't start another download.
        holder.downloadButton.setEnabled(!item.isDownloaded());
        holder.downloadButton.setOnClickListener(v -> {
            if (downloadCall == null) {
                // Uses the holder's current adapter position rather than the one captured at bind
                // time, which can be stale after rows move.
                download(item, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return videoItems.size();
    }

    private void download(VideoItem item, int position) {
        String url = item.getUrl();
        // Saves to the URL path after its first slash, inside the preview folder; for example,
        // stories/love/a.mp4 becomes love/a.mp4 there. A URL with no slash keeps its whole path,
        // since indexOf gives -1 and the substring starts at 0.
        File file = new File(Utils.getPreviewFolder(context, context.getString(R.string.preview_folder)), url.substring(url.indexOf("/") + 1));
        // Joins the item's path to the base URL that CategoryActivity set from Remote Config.
        Call call = new OkHttpClient().newCall(new Request.Builder().url(ApiClient.baseUrl + url).build());
        downloadCall = call;
        downloadPosition = position;
        listener.setDownloading(true);
        listener.onItemChanged(item, position, true);
        new Thread(() -> {
            boolean done;
            // try-with-resources closes the response and the stream on every path, including the
            // thrown HTTP error.
            try (Response response = call.execute(); InputStream in = response.body().byteStream()) {
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                file.getParentFile().mkdirs();
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                done = true;
            } catch (IOException e) {
                // On failure or a partial copy the file is removed, so no partial file stays in
                // the preview folder.
                file.delete();
                done = false;
            }
            // An effectively final copy, so the main-thread lambda can read the result.
            boolean downloaded = done;
            ContextCompat.getMainExecutor(context).execute(() -> {
                // A cancelled download tells no one: its screen is closing.
                if (downloadCall != call) return;
                // Cleared before the listener calls, so rows rebound by the listener show no
                // downloading state and taps can start a new download.
                downloadCall = null;
                downloadPosition = -1;
                listener.onDownloadFinished();
                if (downloaded) {
                    // On success the listener reloads the list; on failure only this row is reset,
                    // with isStarted false.
                    listener.onListRefreshed();
                } else {
                    Toast.makeText(context, R.string.download_failed, Toast.LENGTH_SHORT).show();
                    listener.onItemChanged(item, position, false);
                }
            });
        }).start();
    }

    /**
     * Cancelling makes the worker's execute or copy fail; clearing downloadCall makes the
     * main-thread step return early. downloadPosition is left as it was.
     */
    public void cancelDownload() {
        if (downloadCall != null) {
            downloadCall.cancel();
            downloadCall = null;
        }
    }

    /**
     * Rebinds one row so it shows its current download state.
     */
    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        Button downloadButton;

        ViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.mTxtVideoName);
            downloadButton = view.findViewById(R.id.mBtnDownload);
        }
    }
}
