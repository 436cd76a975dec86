// Stand-in for LTSA's EventManager (LTSA is served by no registry): handed to the Analyser.
package ic.doc.ltsa.lts;

public class EventManager {
}
