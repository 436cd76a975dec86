// Stand-in for the MSC editor's HMSC (the MSC editor is served by no registry): the high-level MSC.
package mscedit;

import java.util.ArrayList;
import java.util.List;

public class HMSC {
    private final List transitions = new ArrayList();

    public List getTransitions() {
        return transitions;
    }
}
