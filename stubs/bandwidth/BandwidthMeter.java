// Stand-in for the video player library's bandwidth meter: plain, measures nothing.
package bandwidth;

public class BandwidthMeter {
}
