package listeners;

/**
 * Callback of the trimmer views: the ffmpeg command built on save, or the user's cancel.
 */
public interface TrimListener {
    void onTrimStarted(String[] command);

    void onCancel();
}
