// Stand-in for LTSA's CompositeState (LTSA is served by no registry): machines and their composition.
package ic.doc.ltsa.lts;

import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Builds the product of its machines breadth first, making actions shared by several machines move
 * together, and then runs minimisation, a deadlock search or a progress check on that product.
 * Each of these three composes first when composition is still null, and minimise replaces
 * composition with the smaller machine.
 */
public class CompositeState {
    static final int MAX_STATES = 100000;
    public String name;
    /** the CompactState of each process */
    public Vector machines;
    /** set by compose */
    public CompactState composition;

    public CompositeState(String name, Vector machines) {
        this.name = name;
        this.machines = machines;
    }

    static void println(LTSOutput out, String s) {
        if (out != null) out.outln(s);
    }

    private static int index(Vector v, Hashtable h, String key) {
        Integer i = (Integer) h.get(key);
        if (i == null) {
            i = Integer.valueOf(v.size());
            h.put(key, i);
            v.addElement(key);
        }
        return i.intValue();
    }

    private static String key(int[] s) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length; i++) b.append(s[i]).append(',');
        return b.toString();
    }

    /** Parallel composition of the machines: shared actions synchronise, others interleave. */
    public void compose(LTSOutput output) throws LTSException {
        int k = machines == null ? 0 : machines.size();
        CompactState[] m = new CompactState[k];
        Vector[][] out = new Vector[k][];
        int[][] globalAction = new int[k][];
        Vector alpha = new Vector();
        Hashtable ai = new Hashtable();
        for (int i = 0; i < k; i++) {
            m[i] = (CompactState) machines.elementAt(i);
            out[i] = m[i].out();
            globalAction[i] = new int[m[i].alphabet.length];
            for (int j = 0; j < globalAction[i].length; j++) globalAction[i][j] = index(alpha, ai, m[i].alphabet[j]);
        }
        int na = alpha.size();
        Vector[] sharers = new Vector[na];
        for (int a = 0; a < na; a++) sharers[a] = new Vector();
        for (int i = 0; i < k; i++)
            for (int j = 0; j < globalAction[i].length; j++) sharers[globalAction[i][j]].addElement(Integer.valueOf(i));
        Vector states = new Vector(), tr = new Vector();
        Hashtable idx = new Hashtable();
        states.addElement(new int[k]);
        idx.put(key(new int[k]), Integer.valueOf(0));
        int[] stamp = new int[na];
        java.util.Arrays.fill(stamp, -1);
        for (int s = 0; s < states.size(); s++) {
            int[] cur = (int[]) states.elementAt(s);
            for (int i = 0; i < k; i++) {
                Vector o = out[i][cur[i]];
                for (int j = 0; j < o.size(); j++) {
                    int a = globalAction[i][((int[]) o.elementAt(j))[1]];
                    if (stamp[a] == s) continue;
                    stamp[a] = s;
                    Vector next = new Vector();
                    next.addElement(cur);
                    for (int w = 0; w < sharers[a].size() && next.size() > 0; w++) {
                        int p = ((Integer) sharers[a].elementAt(w)).intValue();
                        Vector stepped = new Vector();
                        Vector moves = out[p][cur[p]];
                        for (int v = 0; v < next.size(); v++)
                            for (int u = 0; u < moves.size(); u++) {
                                int[] t = (int[]) moves.elementAt(u);
                                if (globalAction[p][t[1]] != a) continue;
                                int[] c = (int[]) ((int[]) next.elementAt(v)).clone();
                                c[p] = t[2];
                                stepped.addElement(c);
                            }
                        next = stepped;
                    }
                    for (int v = 0; v < next.size(); v++) {
                        int[] c = (int[]) next.elementAt(v);
                        String ck = key(c);
                        Integer to = (Integer) idx.get(ck);
                        if (to == null) {
                            if (states.size() >= MAX_STATES)
                                throw new LTSException("composition of " + name + " exceeds " + MAX_STATES + " states", null);
                            to = Integer.valueOf(states.size());
                            idx.put(ck, to);
                            states.addElement(c);
                        }
                        tr.addElement(new int[] {s, a, to.intValue()});
                    }
                }
            }
        }
        CompactState c = new CompactState();
        c.name = name;
        c.maxStates = states.size();
        c.alphabet = (String[]) alpha.toArray(new String[na]);
        c.transitions = tr;
        int[] ends = new int[k];
        boolean all = true;
        for (int i = 0; i < k; i++) all &= (ends[i] = m[i].endState) >= 0;
        Integer e = all ? (Integer) idx.get(key(ends)) : null;
        c.endState = e == null ? -1 : e.intValue();
        composition = c;
        println(output, "Composition:");
        println(output, name + " = states: " + c.maxStates + " transitions: " + tr.size());
    }

    /** Minimises the composition with respect to strong bisimulation (END kept apart). */
    public void minimise(LTSOutput output) throws LTSException {
        // This stub splits states by strong bisimulation only, whereas LTSA itself minimises with
        // respect to observational equivalence and abstracts from tau actions.
        if (composition == null) compose(output);
        CompactState c = composition;
        int n = c.maxStates;
        Vector[] out = c.out();
        int[] blk = new int[n];
        int count = 0;
        for (int s = 0; s < n; s++) blk[s] = s == c.endState ? 1 : 0;
        while (true) {
            Hashtable sig = new Hashtable();
            int[] nb = new int[n];
            for (int s = 0; s < n; s++) {
                TreeSet set = new TreeSet();
                for (int j = 0; j < out[s].size(); j++) {
                    int[] t = (int[]) out[s].elementAt(j);
                    set.add(t[1] + ":" + blk[t[2]]);
                }
                String k = blk[s] + "|" + set;
                Integer b = (Integer) sig.get(k);
                if (b == null) sig.put(k, b = Integer.valueOf(sig.size()));
                nb[s] = b.intValue();
            }
            blk = nb;
            if (sig.size() == count) break;
            count = sig.size();
        }
        int[] id = new int[count];
        java.util.Arrays.fill(id, -1);
        int m = 0;
        Vector tr = new Vector();
        for (int s = 0; s < n; s++) if (id[blk[s]] < 0) id[blk[s]] = m++;
        boolean[] done = new boolean[count];
        for (int s = 0; s < n; s++) {
            if (done[blk[s]]) continue;
            done[blk[s]] = true;
            TreeSet seen = new TreeSet();
            for (int j = 0; j < out[s].size(); j++) {
                int[] t = (int[]) out[s].elementAt(j);
                int[] nt = new int[] {id[blk[s]], t[1], id[blk[t[2]]]};
                if (seen.add(nt[1] + ":" + nt[2])) tr.addElement(nt);
            }
        }
        CompactState r = new CompactState();
        r.name = c.name;
        r.maxStates = m;
        r.alphabet = c.alphabet;
        r.transitions = tr;
        r.endState = c.endState < 0 ? -1 : id[blk[c.endState]];
        composition = r;
        println(output, "Minimising " + c.name + ": " + n + " states -> " + m + " states");
    }

    /** Searches (breadth first) for a deadlock and prints the trace to it. */
    public void analyse(LTSOutput output) throws LTSException {
        if (composition == null) compose(output);
        // This stub searches only for deadlocks. LTSA's analyse also reports traces to ERROR
        // states reached through property processes, which this stub has no notion of.
        Vector trace = traceTo(composition, composition.out(), -1);
        if (trace == null) {
            println(output, "No deadlocks/errors");
            return;
        }
        println(output, "Trace to DEADLOCK:");
        for (int i = 0; i < trace.size(); i++) println(output, "\t" + trace.elementAt(i));
    }

    /**
     * Checks that every action can still happen infinitely often: prints each terminal set of
     * states (a strongly connected set that no transition leaves) whose cycles miss some actions.
     */
    public void checkProgress(LTSOutput output) throws LTSException {
        if (composition == null) compose(output);
        CompactState c = composition;
        int n = c.maxStates, next = 0, sp = 0, cp = 0, ncomp = 0;
        Vector[] out = c.out();
        int[] index = new int[n], low = new int[n], comp = new int[n], edge = new int[n], stack = new int[n], call = new int[n];
        boolean[] on = new boolean[n];
        java.util.Arrays.fill(index, -1);
        for (int r = 0; r < n; r++) {  // Tarjan's strongly connected components, without recursion
            if (index[r] >= 0) continue;
            index[r] = low[r] = next++;
            stack[sp++] = call[cp++] = r;
            on[r] = true;
            while (cp > 0) {
                int v = call[cp - 1];
                if (edge[v] < out[v].size()) {
                    int w = ((int[]) out[v].elementAt(edge[v]++))[2];
                    if (index[w] < 0) {
                        index[w] = low[w] = next++;
                        stack[sp++] = call[cp++] = w;
                        on[w] = true;
                    } else if (on[w]) low[v] = Math.min(low[v], index[w]);
                    continue;
                }
                if (--cp > 0) low[call[cp - 1]] = Math.min(low[call[cp - 1]], low[v]);
                if (low[v] != index[v]) continue;
                int w;
                do {
                    on[w = stack[--sp]] = false;
                    comp[w] = ncomp;
                } while (w != v);
                ncomp++;
            }
        }
        boolean[] leaves = new boolean[ncomp], done = new boolean[ncomp];
        TreeSet[] acts = new TreeSet[ncomp];
        for (int i = 0; i < ncomp; i++) acts[i] = new TreeSet();
        for (int s = 0; s < n; s++)
            for (int j = 0; j < out[s].size(); j++) {
                int[] t = (int[]) out[s].elementAt(j);
                if (comp[t[2]] != comp[s]) leaves[comp[s]] = true;
                else acts[comp[s]].add(c.alphabet[t[1]]);
            }
        boolean violated = false;
        for (int s = 0; s < n; s++) {
            int k = comp[s];
            if (done[k] || leaves[k] || acts[k].isEmpty()) continue;
            done[k] = true;
            // Every action of the alphabet is required in each terminal set here. LTSA also lets
            // FSP progress definitions name the action sets to check, and this stub's compiler
            // does not parse them.
            TreeSet missing = new TreeSet(java.util.Arrays.asList(c.alphabet));
            missing.removeAll(acts[k]);
            if (missing.isEmpty()) continue;
            violated = true;
            println(output, "Progress violation for actions: {" + join(missing) + "}");
            println(output, "Trace to terminal set:");
            Vector trace = traceTo(c, out, s);
            for (int i = 0; i < trace.size(); i++) println(output, "\t" + trace.elementAt(i));
            println(output, "Actions in terminal set: {" + join(acts[k]) + "}");
        }
        if (!violated) println(output, "No progress violations detected.");
    }

    private static String join(TreeSet set) {
        return set.toString().substring(1, set.toString().length() - 1);
    }

    /**
     * The actions of a shortest path from state 0 to target or, when target is -1, to the first
     * deadlock (a state other than END without transitions) met breadth first; null when none.
     */
    private static Vector traceTo(CompactState c, Vector[] out, int target) {
        int[] from = new int[c.maxStates], act = new int[c.maxStates], queue = new int[c.maxStates];
        java.util.Arrays.fill(from, -2);
        from[0] = -1;
        int head = 0, tail = 0;
        queue[tail++] = 0;
        while (head < tail) {
            int s = queue[head++];
            if (s == target || target < 0 && out[s].isEmpty() && s != c.endState) {
                Vector trace = new Vector();
                for (int x = s; from[x] >= 0; x = from[x]) trace.insertElementAt(c.alphabet[act[x]], 0);
                return trace;
            }
            for (int j = 0; j < out[s].size(); j++) {
                int[] t = (int[]) out[s].elementAt(j);
                if (from[t[2]] != -2) continue;
                from[t[2]] = s;
                act[t[2]] = t[1];
                queue[tail++] = t[2];
            }
        }
        return null;
    }
}
