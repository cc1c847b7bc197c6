/*
 * Plain mutable holder for one free-text row; the no-argument constructor leaves type 0 and both
 * strings null until the setters run.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.type;

/**
 * Free text input row: optionalHint is the input's hint, optionalText what the user typed.
 */
public class OptionalType {
    /**
     * What the number means is left to the screen; nothing here checks it.
     */
    private int type;
    private String optionalHint;
    private String optionalText;

    public OptionalType() {

    }

    @Override
    public String toString() {
        return "OptionalType{" +
                "type=" + type +
                ", optionalHint='" + optionalHint + '\'' +
                ", optionalText='" + optionalText + '\'' +
                '}';
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getOptionalHint() {
        return optionalHint;
    }

    public void setOptionalHint(String optionalHint) {
        this.optionalHint = optionalHint;
    }

    /**
     * Null until the user's text is stored with setOptionalText, so readers should expect null.
     */
    public String getOptionalText() {
        return optionalText;
    }

    public void setOptionalText(String optionalText) {
        this.optionalText = optionalText;
    }
}
