// Stand-in for the MBridge SDK's click kinds that a media view reports.
package tracking;

public enum ClickType {
    CLICK
}
