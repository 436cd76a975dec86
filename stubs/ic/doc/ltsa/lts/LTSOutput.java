// Stand-in for LTSA's LTSOutput (LTSA is served by no registry): where LTSA prints its results.
package ic.doc.ltsa.lts;

public interface LTSOutput {
    void out(String s);

    void outln(String s);

    void clearOutput();

    void showOutput();
}
