/*
 * A mutable holder for one saved widget configuration. XmlUtil fills it from a widget element's
 * attributes and writes it back, and LoadConfigAdapter shows its layout name and button ids.
 * Fields stay null or 0 until set.
 */
package alei.switchpro.load;

/**
 * One saved widget configuration, as stored by XmlUtil: the comma-separated button ids, the
 * layout name and the colors.
 */
public class XmlEntity {

    /**
     * Kept as the comma-separated text, such as "3,0,2"; each reader splits it itself.
     */
    private String btnIds;
    private String layoutName;
    /**
     * The int fields are plain values written as decimal text. Integer.MAX_VALUE and -1 come back
     * unchanged.
     */
    private int iconColor;
    private int iconTrans;
    private int indColor;
    private int backColor;

    public String getBtnIds() {
        return btnIds;
    }

    public void setBtnIds(String btnIds) {
        this.btnIds = btnIds;
    }

    public String getLayoutName() {
        return layoutName;
    }

    public void setLayoutName(String layoutName) {
        this.layoutName = layoutName;
    }

    public int getIconColor() {
        return iconColor;
    }

    public void setIconColor(int iconColor) {
        this.iconColor = iconColor;
    }

    public int getIconTrans() {
        return iconTrans;
    }

    public void setIconTrans(int iconTrans) {
        this.iconTrans = iconTrans;
    }

    public int getIndColor() {
        return indColor;
    }

    public void setIndColor(int indColor) {
        this.indColor = indColor;
    }

    public int getBackColor() {
        return backColor;
    }

    public void setBackColor(int backColor) {
        this.backColor = backColor;
    }
}
