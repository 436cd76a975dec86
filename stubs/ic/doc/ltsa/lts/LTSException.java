// Stand-in for LTSA's LTSException (LTSA is served by no registry): a compile or analysis error.
package ic.doc.ltsa.lts;

public class LTSException extends Exception {
    /** Position (an Integer) in the source of the offending token, or null. */
    public Object marker;

    public LTSException(String message, Object marker) {
        super(message);
        this.marker = marker;
    }
}
