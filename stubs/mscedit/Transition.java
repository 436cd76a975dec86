// Stand-in for the MSC editor's hMSC Transition (the MSC editor is served by no registry).
package mscedit;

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
}
