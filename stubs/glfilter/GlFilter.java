// Stand-in for the GPU video-filter library's filter (glfilter.GlFilter): no shader; it holds the
// ffmpeg video filter that does what the filter's name says, with one adjustable value.
package glfilter;

import java.util.Locale;

public class GlFilter {

    private final String pattern;
    float value;

    /** pattern: an ffmpeg filter, where "%s" takes the value. */
    public GlFilter(String pattern, float value) {
        this.pattern = pattern;
        this.value = value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    /** The ffmpeg video filter for the current value. */
    public String toFfmpegFilter() {
        return pattern.replace("%s", String.format(Locale.US, "%.3f", value));
    }
}
