// Stand-in for the MSC editor's Specification (the MSC editor is served by no registry).
package mscedit;

import java.util.ArrayList;
import java.util.List;

public class Specification {
    private final List bmscs = new ArrayList();
    private HMSC hmsc = new HMSC();

    public List getBMSCs() {
        return bmscs;
    }

    public HMSC getHMSC() {
        return hmsc;
    }
}
