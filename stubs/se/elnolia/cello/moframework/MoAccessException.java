// Stand-in for the host MO framework's base exception for failed MO operations.
package se.elnolia.cello.moframework;

import java.util.ArrayList;
import java.util.List;

public class MoAccessException extends Exception {
    private final String reasonTag;
    private final List<String[]> variables = new ArrayList<String[]>();

    public MoAccessException(String reasonTag) {
        super(reasonTag);
        this.reasonTag = reasonTag;
    }

    public String getReasonTag() {
        return reasonTag;
    }

    /**
     * The carried name/value pairs as "name" = "value", joined by ", "; empty when none.
     */
    public String getVariablesAsString() {
        StringBuilder text = new StringBuilder();
        for (String[] variable : variables) {
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append('"').append(variable[0]).append("\" = \"").append(variable[1]).append('"');
        }
        return text.toString();
    }

    protected void addVariable(String name, String value) {
        variables.add(new String[] { name, value });
    }
}
