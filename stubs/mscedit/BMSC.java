// Stand-in for the MSC editor's BMSC (the MSC editor is served by no registry): one basic MSC.
package mscedit;

import java.util.ArrayList;
import java.util.List;

public class BMSC {
    private final String name;
    private final List instances = new ArrayList();
    private final List links = new ArrayList();

    public BMSC(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List getInstances() {
        return instances;
    }

    public List getLinks() {
        return links;
    }
}
