package mx.nortavel.frame;

/**
 * One row of the drawer menu: title, icon resource, counter text ("" hides it) and whether the
 * row is highlighted.
 */
public class NavDrawerItem {

    private String title;
    private int icon;
    private String count = "";
    private boolean resaltado = false;

    public NavDrawerItem(String title, int icon, String count, boolean resaltado) {
        this.title = title;
        this.icon = icon;
        this.count = count;
        this.resaltado = resaltado;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public String getCount() {
        return count;
    }

    public boolean isResaltado() {
        return resaltado;
    }
}
