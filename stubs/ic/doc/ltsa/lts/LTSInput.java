// Stand-in for LTSA's LTSInput (LTSA is served by no registry): the compiler's character source.
package ic.doc.ltsa.lts;

public interface LTSInput {
    char nextChar();

    char backChar();

    int getMarker();
}
