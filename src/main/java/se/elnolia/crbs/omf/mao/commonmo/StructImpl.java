package se.elnolia.crbs.omf.mao.commonmo;

/**
 * A struct whose member values can be changed.
 */
public class StructImpl extends se.elnolia.cello.moframework.StructImpl {

    /**
     * The values are copied, so setting a member does not change the array given here.
     */
    public StructImpl(String[] names, Object[] values) {
        super(names, values);
    }

    /**
     * Sets the value of the named member. A name the struct does not have is ignored.
     */
    public void setValue(String name, Object value) {
        // Names and values are matched by index. Only the first member with the name is changed.
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                values[i] = value;
                return;
            }
        }
    }
}
