// Stand-in for the MSC editor's window (the MSC editor is served by no registry): holds the
// specification loaded into it.
package mscedit;

import java.io.File;

public class XMLGui {
    private Specification specification;

    /** loads an MSC specification file */
    public void load(File file) {
        specification = new MSCEditorControl(this).getSpecificationFromFile(file);
    }

    /** null until a specification is loaded */
    public Specification getSpecification() {
        return specification;
    }
}
