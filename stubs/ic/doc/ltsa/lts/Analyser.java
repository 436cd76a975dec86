// Stand-in for LTSA's Analyser (LTSA is served by no registry): steps through the composition.
package ic.doc.ltsa.lts;

import java.util.Vector;

public class Analyser {
    private CompactState c;
    private Vector[] out;
    private int state;
    private Vector trace = new Vector();

    /** composes cs when it has no composition yet; errors go to output */
    public Analyser(CompositeState cs, LTSOutput output, EventManager eman) {
        try {
            if (cs != null && cs.composition == null) cs.compose(output);
        } catch (LTSException e) {
            CompositeState.println(output, e.getMessage());
        }
        if (cs != null && cs.composition != null) {
            c = cs.composition;
            out = c.out();
        }
    }

    /** the actions of the composition */
    public String[] getAlphabet() {
        return c == null ? new String[0] : (String[]) c.alphabet.clone();
    }

    public boolean isEnabled(String action) {
        return target(action) >= 0;
    }

    /** performs action if it is enabled now */
    public boolean step(String action) {
        int t = target(action);
        if (t < 0) return false;
        state = t;
        trace.addElement(action);
        return true;
    }

    /** the actions performed so far */
    public Vector getTrace() {
        return (Vector) trace.clone();
    }

    /** "END" or "DEADLOCK" when nothing is enabled, "" otherwise */
    public String getStatus() {
        if (c == null) return "no composition";
        return !out[state].isEmpty() ? "" : state == c.endState ? "END" : "DEADLOCK";
    }

    private int target(String action) {
        if (c == null) return -1;
        for (int i = 0; i < out[state].size(); i++) {
            int[] t = (int[]) out[state].elementAt(i);
            if (c.alphabet[t[1]].equals(action)) return t[2];
        }
        return -1;
    }
}
