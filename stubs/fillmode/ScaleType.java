// Stand-in for the GPU video-filter library's fill modes: how the frame fits the output.
package fillmode;

public enum ScaleType {
    PRESERVE_ASPECT_FIT
}
