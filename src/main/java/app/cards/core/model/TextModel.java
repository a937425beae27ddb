/*
 * Adds text content and a style to the element placement. It always uses type code 3, is always
 * editable, and starts with empty text and a default TextStyle.
 */
package app.cards.core.model;

/**
 * A text element: its words and their style, placed like any other element.
 */
public class TextModel extends ImageModel {

    private String text = "";
    private TextStyle textStyle = new TextStyle();

    public TextModel() {
        // Code 3 comes after the frame, photo and sticker codes listed on ImageModel's type field.
        super(3, true);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public TextStyle getTextStyle() {
        return textStyle;
    }

    public void setTextStyle(TextStyle textStyle) {
        this.textStyle = textStyle;
    }
}
