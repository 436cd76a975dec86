// Stand-in for LTSA's SymbolTable (LTSA is served by no registry).
package ic.doc.ltsa.lts;

public class SymbolTable {
    public static void init() {
    }
}
