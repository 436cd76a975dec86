// Stand-in for the MSC editor's Instance (the MSC editor is served by no registry).
package mscedit;

public class Instance {
    private final String name;

    public Instance(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
