// Stand-in for the MBridge SDK's receiver of a media view's clicks (the view's field u).
package tracking;

public interface ClickReporter {
    void a(ClickType type);
}
