// Stand-in for the ffmpeg library's progress reader: the last "time=" that ffmpeg wrote to the log,
// against the video's duration, in percent; 100 once the log holds the run's status line.
package transcoding;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProgressMonitor {

    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    private String logPath;

    public ProgressMonitor(String logPath) {
        this.logPath = logPath;
    }

    public float getProgress(int durationSeconds, int frameRate) {
        if (logPath == null) return 0f;
        String log = FFmpegUtils.readLog(logPath);
        if (log.contains(FFmpegUtils.STATUS)) return 100f;
        Matcher m = TIME.matcher(log);
        double seconds = -1;
        while (m.find()) {
            seconds = Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                    + Double.parseDouble(m.group(3));
        }
        if (seconds < 0 || durationSeconds <= 0) return 0f;
        return (float) Math.min(99.0, seconds * 100.0 / durationSeconds);
    }

    public void release() {
        logPath = null;
    }
}
