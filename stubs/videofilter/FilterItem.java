// Stand-in for the GPU video-filter library's filter list: each filter is an ffmpeg video filter.
package videofilter;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import glfilter.GlFilter;

public enum FilterItem {
    DEFAULT("Default", "null", 0f, 0f),
    GRAY_SCALE("Gray Scale", "hue=s=0", 0f, 0f),
    SEPIA("Sepia", "colorchannelmixer=.393:.769:.189:0:.349:.686:.168:0:.272:.534:.131", 0f, 0f),
    INVERT("Invert", "negate", 0f, 0f),
    BRIGHTNESS("Brightness", "eq=brightness=%s", 0.25f, 0.5f),
    CONTRAST("Contrast", "eq=contrast=%s", 1.5f, 3f),
    VIGNETTE("Vignette", "vignette=angle=%s", 0.6f, 1.2f);

    private final String name;
    private final String pattern;
    private final float value;
    private final float max;

    FilterItem(String name, String pattern, float value, float max) {
        this.name = name;
        this.pattern = pattern;
        this.value = value;
        this.max = max;
    }

    public String getName() {
        return name;
    }

    public static List<FilterItem> getAll() {
        return Arrays.asList(values());
    }

    /**
     * This stub ignores the context and builds no shader: the filter only holds an ffmpeg filter
     * string and its starting value.
     */
    public static GlFilter createGlFilter(FilterItem filter, Context context) {
        return new GlFilter(filter.pattern, filter.value);
    }

    /** null for a filter without a value to adjust. */
    public static FilterAdjuster createAdjuster(FilterItem filter) {
        if (filter.max == 0f) return null;
        return (glFilter, percentage) -> glFilter.setValue(filter.max * percentage / 100f);
    }
}
