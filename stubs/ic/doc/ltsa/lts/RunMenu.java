// Stand-in for LTSA's RunMenu (LTSA is served by no registry): the animator's run menu, unused here.
package ic.doc.ltsa.lts;

public class RunMenu {
}
