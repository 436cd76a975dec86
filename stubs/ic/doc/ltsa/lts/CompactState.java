// Stand-in for LTSA's CompactState (LTSA is served by no registry): one labelled transition system.
package ic.doc.ltsa.lts;

import java.util.Vector;

public class CompactState {
    public String name;
    public int maxStates;
    /** action labels; transitions refer to them by index */
    public String[] alphabet;
    /** each an int[] {from state, action index, to state}; state 0 is the initial state */
    public Vector transitions = new Vector();
    /** the state reached by END, or -1 */
    public int endState = -1;

    /** prints one line "qFROM -- action -> qTO" per transition */
    public void printTransitions(LTSOutput output) {
        for (int i = 0; i < transitions.size(); i++) {
            int[] t = (int[]) transitions.elementAt(i);
            output.outln("q" + t[0] + " -- " + alphabet[t[1]] + " -> q" + t[2]);
        }
    }

    /** the outgoing transitions (int[]) of each state */
    Vector[] out() {
        Vector[] o = new Vector[maxStates];
        for (int i = 0; i < maxStates; i++) o[i] = new Vector();
        for (int i = 0; i < transitions.size(); i++) {
            int[] t = (int[]) transitions.elementAt(i);
            o[t[0]].addElement(t);
        }
        return o;
    }
}
