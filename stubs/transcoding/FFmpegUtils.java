// Stand-in for the ffmpeg library's helper class: prepares the work folder and reads the final
// status line that com.netcompss.loader.LoadJNI writes to the log.
package transcoding;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FFmpegUtils {

    static final String STATUS = "Transcoding Status: ";

    /** The log's last status line, e.g. "Transcoding Status: Finished OK"; "" when it has none. */
    public static String readStatus(String logPath) {
        String log = readLog(logPath);
        int at = log.lastIndexOf(STATUS);
        return at < 0 ? "" : log.substring(at).split("\n")[0].trim();
    }

    public static void prepareWorkDir(Activity activity, String workDir) {
        new File(workDir).mkdirs();
    }

    /** Drops the log of an earlier run, so that progress and status are read from the next one. */
    public static void initEnvironment(Context context, String workDir) {
        new File(workDir, "vk.log").delete();
    }

    static String readLog(String logPath) {
        try {
            return new String(Files.readAllBytes(new File(logPath).toPath()), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            return "";
        }
    }
}
