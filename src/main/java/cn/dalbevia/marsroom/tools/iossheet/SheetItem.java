package cn.dalbevia.marsroom.tools.iossheet;

/**
 * One text row of a BottomMenuFragment.
 */
public class SheetItem {

    private String text;

    public SheetItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
