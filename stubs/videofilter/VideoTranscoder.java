// Stand-in for the GPU video-filter library's transcoder: instead of rendering through OpenGL it
// hands the job to the machine's `ffmpeg` binary with the chosen filter's ffmpeg equivalent, so the
// output file is a real filtered video. Reports to the Listener from its own thread.
package videofilter;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fillmode.ScaleType;
import glfilter.GlFilter;

public class VideoTranscoder {

    public interface Listener {
        void onProgress(double progress);

        void onComplete();

        void onError(Exception exception);
    }

    private static final Pattern TIME = Pattern.compile("(Duration: |time=)(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    private final String srcPath;
    private final String destPath;
    private GlFilter filter;
    private Listener listener;

    public VideoTranscoder(String srcPath, String destPath) {
        this.srcPath = srcPath;
        this.destPath = destPath;
    }

    /** Every fit keeps the source's frame size here, as the output has the source's size. */
    public VideoTranscoder setScaleType(ScaleType scaleType) {
        return this;
    }

    public VideoTranscoder setGlFilter(GlFilter filter) {
        this.filter = filter;
        return this;
    }

    public VideoTranscoder setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public VideoTranscoder start() {
        String vf = filter == null ? "null" : filter.toFfmpegFilter();
        new Thread(() -> run(new String[]{"ffmpeg", "-nostdin", "-y", "-i", srcPath, "-vf", vf, destPath})).start();
        return this;
    }

    private void run(String[] command) {
        StringBuilder output = new StringBuilder();
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            InputStream in = process.getInputStream();
            StringBuilder line = new StringBuilder();
            double duration = 0;
            int c;
            while ((c = in.read()) != -1) {
                if (c != '\r' && c != '\n') {
                    line.append((char) c);
                    continue;
                }
                Matcher m = TIME.matcher(line);
                while (m.find()) {
                    double seconds = Integer.parseInt(m.group(2)) * 3600 + Integer.parseInt(m.group(3)) * 60
                            + Double.parseDouble(m.group(4));
                    if (m.group(1).startsWith("Duration")) duration = seconds;
                    else if (duration > 0 && listener != null) listener.onProgress(Math.min(1.0, seconds / duration));
                }
                output.append(line).append('\n');
                line.setLength(0);
            }
            if (process.waitFor() != 0) throw new IOException("ffmpeg failed: " + output);
        } catch (IOException | InterruptedException e) {
            if (listener != null) listener.onError(e);
            return;
        }
        if (listener != null) listener.onComplete();
    }
}
