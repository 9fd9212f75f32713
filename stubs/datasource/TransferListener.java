// Stand-in for the video player library's transfer listener: plain, hears nothing.
package datasource;

public class TransferListener {
}
