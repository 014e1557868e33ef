package io.newfaces.model;

/**
 * One row of a share dialog: the title shown and the icon drawable beside it.
 */
public class ShareOption {
    private final String title;
    private final int icon;

    /**
     * Neither value is checked; title may be null and icon any int.
     */
    public ShareOption(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The drawable resource id of the icon.
     */
    public int getIconResource() {
        return icon;
    }
}
