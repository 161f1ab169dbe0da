package se.elnolia.crbs.omf.mao.commonmo;

/**
 * A string that a called method can replace, for the caller to read back.
 */
public class StringHolder {

    private String string;

    public StringHolder(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    /**
     * Null is accepted and getString then returns null.
     */
    public void setString(String string) {
        this.string = string;
    }
}
