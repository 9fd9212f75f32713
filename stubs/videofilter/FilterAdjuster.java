// Stand-in for the GPU video-filter library's adjuster: maps a seek-bar value (0-100) onto a filter.
package videofilter;

import glfilter.GlFilter;

public interface FilterAdjuster {
    void applyValue(GlFilter filter, int percentage);
}
