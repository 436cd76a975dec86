// Stand-in for the MSC editor's Link (the MSC editor is served by no registry): a message.
package mscedit;

public class Link {
    private final String name, from, to;
    private final int timeIndex;

    public Link(String name, String from, String to, int timeIndex) {
        this.name = name;
        this.from = from;
        this.to = to;
        this.timeIndex = timeIndex;
    }

    public String getName() {
        return name;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public int getTimeIndex() {
        return timeIndex;
    }
}
