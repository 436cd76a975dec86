// Stand-in for the MSC editor's hMSC Transition (the MSC editor is served by no registry).
package mscedit;

import java.util.Collections;
import java.util.List;

public class Transition {
    private final String from, to;

    public Transition(String from, String to) {
        this.from = from;
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    /** the nodes this transition leads to */
    public List getOutputs() {
        return Collections.singletonList(to);
    }
}
