// Stand-in for LTSA's LTSCompiler (LTSA is served by no registry): compiles FSP text.
package ic.doc.ltsa.lts;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Lexes the whole input once and parses a small subset of FSP into definition records. It then
 * turns each referenced process into a CompactState and groups them in a CompositeState. spec runs
 * at most once per compiler, so parse and compile on one instance share the same tables.
 */
public class LTSCompiler {
    static final int CHOICE = 0, BRANCH = 1, REF = 2, END = 3, STOP = 4, SEQ = 5;

    /** a parsed term: a choice (v: branches), a branch (v: actions, t: target), a reference, END, STOP or a sequence (v: elements) */
    static class Node {
        int k, pos;
        String s;
        Vector v = new Vector();
        Node t;
    }

    /** a process or composite definition; the values of the tables parse fills */
    static class Def {
        String name;
        int pos;
        boolean comp;
        Node body;
        Vector parts;
        Def top;
        Hashtable locals;
    }

    static class Tok {
        char kind; // U: process name, L: action, S: symbol, E: end of input
        String s;
        int pos;
    }

    private LTSInput input;
    private LTSOutput output;
    private Vector toks, order, compOrder, refs, building = new Vector();
    private Hashtable procs, comps;
    private int tp;
    private Def cur;

    public LTSCompiler(LTSInput input, LTSOutput output, String currentDirectory) {
        this.input = input;
        this.output = output;
    }

    public void parse(Hashtable composites, Hashtable processes) throws LTSException {
        spec();
        // The tables receive this stub's own Def records rather than the parsed-specification
        // objects that LTSA's compiler stores.
        composites.putAll(comps);
        processes.putAll(procs);
    }

    public CompositeState compile(String name) throws LTSException {
        spec();
        Def d = (Def) comps.get(name == null ? "" : name);
        if (d == null && compOrder.size() > 0) d = (Def) compOrder.lastElement();
        CompositeState cs;
        if (d != null) cs = composite(d, d.pos);
        else {
            Vector ms = new Vector();
            for (int i = 0; i < order.size(); i++) ms.addElement(machine((Def) order.elementAt(i), 0));
            cs = new CompositeState("DEFAULT", ms);
        }
        for (int i = 0; i < cs.machines.size(); i++)
            CompositeState.println(output, "Compiled: " + ((CompactState) cs.machines.elementAt(i)).name);
        if (cs.machines.isEmpty()) CompositeState.println(output, "Compiled: " + cs.name + " (no processes)");
        return cs;
    }

    private static LTSException err(String msg, int pos) {
        return new LTSException(msg, Integer.valueOf(pos));
    }

    // ---- lexer

    private static boolean idChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }

    private void lex() throws LTSException {
        StringBuffer src = new StringBuffer();
        Vector at = new Vector();
        for (char c = input.nextChar(); c != 0; c = input.nextChar()) {
            src.append(c);
            at.addElement(Integer.valueOf(input.getMarker()));
        }
        int eof = Math.max(input.getMarker(), 0);
        toks = new Vector();
        String s = src.toString();
        int n = s.length(), i = 0;
        while (true) {
            while (i < n && Character.isWhitespace(s.charAt(i))) i++;
            if (i >= n) break;
            char c = s.charAt(i), d = i + 1 < n ? s.charAt(i + 1) : 0;
            int st = i, pos = ((Integer) at.elementAt(i)).intValue();
            char kind = 'S';
            // Only names, dotted action labels, comments, ->, || and the single symbols ( ) = , .
            // ; | are lexed. Any other character throws an unexpected character error here, as
            // does a digit starting a token. That includes the [ ] { } / \ @ : of FSP's indices,
            // ranges, sets, relabelling and hiding, all of which LTSA compiles.
            if (c == '/' && d == '/') {
                while (i < n && s.charAt(i) != '\n') i++;
                continue;
            } else if (c == '/' && d == '*') {
                i = s.indexOf("*/", i + 2);
                if (i < 0) throw err("unterminated comment", pos);
                i += 2;
                continue;
            } else if (Character.isLetter(c) || c == '_') {
                kind = Character.isUpperCase(c) ? 'U' : 'L';
                while (i < n && (idChar(s.charAt(i))
                        || kind == 'L' && s.charAt(i) == '.' && i + 1 < n && idChar(s.charAt(i + 1)))) i++;
            } else if (c == '-' && d == '>' || c == '|' && d == '|') {
                i += 2;
            } else if ("()=,.;|".indexOf(c) >= 0) {
                i++;
            } else throw err("unexpected character: " + c, pos);
            tok(kind, s.substring(st, i), pos);
        }
        tok('E', "end of input", eof);
    }

    private void tok(char kind, String s, int pos) {
        Tok t = new Tok();
        t.kind = kind;
        t.s = s;
        t.pos = pos;
        toks.addElement(t);
    }

    // ---- parser

    private Tok t() {
        return (Tok) toks.elementAt(tp);
    }

    private boolean is(String sym) {
        return t().kind == 'S' && t().s.equals(sym);
    }

    private boolean accept(String sym) {
        if (!is(sym)) return false;
        tp++;
        return true;
    }

    private void expect(String sym) throws LTSException {
        if (!accept(sym)) throw err(sym + " expected", t().pos);
    }

    private Node node(int k, Tok at) {
        Node n = new Node();
        n.k = k;
        n.s = at.s;
        n.pos = at.pos;
        return n;
    }

    private void spec() throws LTSException {
        if (toks != null) return;
        lex();
        tp = 0;
        procs = new Hashtable();
        comps = new Hashtable();
        order = new Vector();
        compOrder = new Vector();
        refs = new Vector();
        // The keywords deterministic and minimal are skipped and have no effect in this stub,
        // whereas LTSA determinises or minimises a composite declared with them.
        while (t().kind != 'E') {
            while (t().kind == 'L' && (t().s.equals("deterministic") || t().s.equals("minimal"))) tp++;
            if (accept("||")) {
                Def d = define(null, true);
                expect("=");
                expect("(");
                do {
                    Node p = element();
                    if (p.k != REF) throw err("process name expected", p.pos);
                    d.parts.addElement(p);
                } while (accept("||"));
                expect(")");
                expect(".");
            } else if (t().kind == 'U') {
                Def top = define(null, false);
                while (accept(",")) define(top, false);
                expect(".");
            } else throw err("process definition expected", t().pos);
        }
        for (int i = 0; i < refs.size(); i++) {
            Object[] r = (Object[]) refs.elementAt(i);
            Node n = (Node) r[0];
            if (resolve(n.s, (Def) r[1]) == null)
                throw err("process not defined: " + n.s, n.pos);
        }
    }

    /** name = body; top is null for a top-level definition, else its group's first definition */
    private Def define(Def top, boolean comp) throws LTSException {
        Tok n = t();
        if (n.kind != 'U' || n.s.equals("END") || n.s.equals("STOP")) throw err("process name expected", n.pos);
        tp++;
        Def d = new Def();
        d.name = n.s;
        d.pos = n.pos;
        d.top = top == null ? d : top;
        if (top == null) {
            if (procs.containsKey(d.name) || comps.containsKey(d.name))
                throw err("duplicate definition: " + d.name, n.pos);
            d.locals = new Hashtable();
            if (d.comp = comp) {
                d.parts = new Vector();
                comps.put(d.name, d);
                compOrder.addElement(d);
                cur = null;
                return d;
            }
            procs.put(d.name, d);
            order.addElement(d);
        } else if (top.locals.containsKey(d.name)) throw err("duplicate definition: " + d.name, n.pos);
        d.top.locals.put(d.name, d);
        cur = d;
        expect("=");
        d.body = body();
        return d;
    }

    private Node body() throws LTSException {
        if (is("(")) return choice();
        Node e = element(), s = null;
        while (is(";")) {
            if (e.k != REF) throw err("unexpected ;", t().pos);
            tp++;
            if (s == null) {
                s = node(SEQ, t());
                s.pos = e.pos;
                s.v.addElement(e);
            }
            s.v.addElement(e = element());
        }
        return s == null ? e : s;
    }

    /** a process name, END or STOP */
    private Node element() throws LTSException {
        Tok x = t();
        if (x.kind != 'U') throw err("process name, END or STOP expected", x.pos);
        tp++;
        // Only END and STOP are built in here. ERROR, which FSP also predefines, is treated as an
        // ordinary name and fails as not defined unless the specification defines it.
        Node n = node(x.s.equals("END") ? END : x.s.equals("STOP") ? STOP : REF, x);
        if (n.k == REF) refs.addElement(new Object[] {n, cur});
        return n;
    }

    private Node choice() throws LTSException {
        Node c = node(CHOICE, t());
        expect("(");
        do c.v.addElement(branch()); while (accept("|"));
        expect(")");
        return c;
    }

    private Node branch() throws LTSException {
        Node b = node(BRANCH, t());
        do {
            Tok a = t();
            if (a.kind != 'L') throw err("action expected", a.pos);
            tp++;
            b.v.addElement(a.s);
            expect("->");
        } while (t().kind == 'L');
        b.t = is("(") ? choice() : element();
        return b;
    }

    /** a name seen from ctx: its group's local processes first, then top-level definitions */
    private Def resolve(String name, Def ctx) {
        Object d = ctx == null ? null : ctx.top.locals.get(name);
        if (d == null) d = procs.get(name);
        if (d == null) d = comps.get(name);
        return (Def) d;
    }

    // ---- building machines

    private void enter(Def d, int pos) throws LTSException {
        if (building.contains(d)) throw err("recursive definition: " + d.name, pos);
        building.addElement(d);
    }

    private CompositeState composite(Def d, int pos) throws LTSException {
        enter(d, pos);
        Vector ms = new Vector();
        for (int i = 0; i < d.parts.size(); i++) {
            Node p = (Node) d.parts.elementAt(i);
            Def x = resolve(p.s, null);
            if (x.comp) ms.addAll(composite(x, p.pos).machines);
            else ms.addElement(machine(x, p.pos));
        }
        building.removeElement(d);
        return new CompositeState(d.name, ms);
    }

    private CompactState machine(Def d, int pos) throws LTSException {
        if (d.comp) {
            CompositeState c = composite(d, pos);
            c.compose(null);
            return c.composition;
        }
        enter(d, pos);
        Builder b = new Builder();
        if (d.body.k == SEQ) b.sequence(d);
        else {
            b.state(d, pos);
            for (int i = 0; i < b.queue.size(); i++) {
                Object[] q = (Object[]) b.queue.elementAt(i);
                b.choice((Node) q[0], ((Integer) q[2]).intValue(), (Def) q[1]);
            }
        }
        building.removeElement(d);
        CompactState m = new CompactState();
        m.name = d.name;
        m.maxStates = b.n;
        m.alphabet = (String[]) b.alpha.toArray(new String[b.alpha.size()]);
        m.transitions = b.tr;
        m.endState = b.end;
        return m;
    }

    /** collects the states and transitions of one machine */
    class Builder {
        Vector tr = new Vector(), alpha = new Vector(), queue = new Vector();
        Hashtable ai = new Hashtable(), st = new Hashtable(), seen = new Hashtable();
        int n, end = -1;

        int fresh() {
            return n++;
        }

        int end() {
            if (end < 0) end = n++;
            return end;
        }

        int action(String l) {
            Integer a = (Integer) ai.get(l);
            if (a == null) {
                ai.put(l, a = Integer.valueOf(alpha.size()));
                alpha.addElement(l);
            }
            return a.intValue();
        }

        void add(int from, String l, int to) {
            int a = action(l);
            if (seen.put(from + "," + a + "," + to, l) == null) tr.addElement(new int[] {from, a, to});
        }

        /** the state where definition d starts */
        int state(Def d, int pos) throws LTSException {
            Integer s = (Integer) st.get(d);
            if (s != null) {
                if (s.intValue() < 0) throw err("recursive definition: " + d.name, pos);
                return s.intValue();
            }
            st.put(d, Integer.valueOf(-1));
            int r;
            if (d.comp || d.body.k == SEQ) r = embed(machine(d, pos), -1)[0];
            else if (d.body.k == REF) r = state(resolve(d.body.s, d), d.body.pos);
            else if (d.body.k == CHOICE) queue.addElement(new Object[] {d.body, d, Integer.valueOf(r = fresh())});
            else r = d.body.k == END ? end() : fresh();
            st.put(d, Integer.valueOf(r));
            return r;
        }

        void choice(Node c, int from, Def ctx) throws LTSException {
            for (int i = 0; i < c.v.size(); i++) {
                Node b = (Node) c.v.elementAt(i);
                int at = from;
                for (int j = 0; j < b.v.size(); j++) {
                    int to;
                    if (j < b.v.size() - 1) to = fresh();
                    else if (b.t.k == REF) to = state(resolve(b.t.s, ctx), b.t.pos);
                    else if (b.t.k == CHOICE) choice(b.t, to = fresh(), ctx);
                    else to = b.t.k == END ? end() : fresh();
                    add(at, (String) b.v.elementAt(j), to);
                    at = to;
                }
            }
        }

        /** copies m in, starting at state start (or a fresh one if -1); m's END goes to this END; returns m's state map */
        int[] embed(CompactState m, int start) {
            for (int i = 0; i < m.alphabet.length; i++) action(m.alphabet[i]);
            int[] map = new int[m.maxStates];
            for (int i = 0; i < map.length; i++)
                map[i] = i == 0 && start >= 0 ? start : i == m.endState ? end() : fresh();
            for (int i = 0; i < m.transitions.size(); i++) {
                int[] t = (int[]) m.transitions.elementAt(i);
                add(map[t[0]], m.alphabet[t[1]], map[t[2]]);
            }
            return map;
        }

        /** A;B;...;END: each part's END leads to the next part's start */
        void sequence(Def d) throws LTSException {
            int hook = fresh();
            Vector v = d.body.v;
            for (int i = 0; i < v.size(); i++) {
                Node e = (Node) v.elementAt(i);
                if (e.k == STOP) hook = -1;
                if (e.k != REF) break;
                Def x = resolve(e.s, d);
                if (x == d && i == v.size() - 1) {
                    if (hook > 0) { // loop back: hook (no transitions) becomes state 0, the last state takes its number
                        n--;
                        for (int j = 0; j < tr.size(); j++) {
                            int[] t = (int[]) tr.elementAt(j);
                            if (t[2] == hook) t[2] = 0;
                            else if (t[2] == n) t[2] = hook;
                            if (t[0] == n) t[0] = hook;
                        }
                    }
                    return;
                }
                CompactState m = machine(x, e.pos);
                if (hook < 0) {
                    for (int j = 0; j < m.alphabet.length; j++) action(m.alphabet[j]);
                    continue;
                }
                int keep = end;
                end = -1;
                int[] map = embed(m, hook);
                hook = m.endState < 0 ? -1 : map[m.endState];
                end = keep;
            }
            end = hook;
        }
    }
}
