package app.contact;

/**
 * Holds one call log row. index starts at -1 until setIndex is called. active and announced start
 * false and type starts at 0.
 */
public class CallLogEntry {
    private boolean active;

    private String label;
    private String detail;
    private int type;
    private boolean announced;
    private int index = -1;

    public int getType() {
        return type;
    }

    public void setLabel(String callerName) {
        label = callerName;
    }

    public void setActive(boolean b) {
        active = b;
    }

    public void setType(int i) {
        type = i;
    }

    public String getLabel() {
        return label;
    }

    public void setDetail(String s) {
        detail = s;
    }

    public void setAnnounced(boolean flag) {
        announced = flag;
    }

    public void setIndex(int index1) {
        index = index1;
    }

    public String getDetail() {
        return detail;
    }

    public int getIndex() {
        return index;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isAnnounced() {
        return announced;
    }
}
