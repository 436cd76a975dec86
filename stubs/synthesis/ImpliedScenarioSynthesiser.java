// Stand-in for the MSC editor's synthesiser (the MSC editor is served by no registry): MSC to FSP.
package synthesis;

import ic.doc.ltsa.lts.LTSOutput;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mscedit.BMSC;
import mscedit.Instance;
import mscedit.Link;
import mscedit.Specification;
import mscedit.Transition;

public class ImpliedScenarioSynthesiser {
    private final LTSOutput output;

    public ImpliedScenarioSynthesiser(LTSOutput output) {
        this.output = output;
    }

    /**
     * One component per instance following the hMSC: NAME_Nk does the instance's part of bMSC k,
     * NAME_Nk_Adj picks the next bMSC (s_X) or ends (endAction, when no transition leaves k for
     * another node). The s_X and endAction labels are shared, so the components move together.
     */
    public String run(Specification spec) {
        List bmscs = spec.getBMSCs(), names = new ArrayList(), comps = new ArrayList();
        for (Iterator b = bmscs.iterator(); b.hasNext();) {
            BMSC bmsc = (BMSC) b.next();
            names.add(bmsc.getName());
            for (Iterator i = bmsc.getInstances().iterator(); i.hasNext();) {
                String inst = ((Instance) i.next()).getName();
                if (!comps.contains(inst))
                    comps.add(inst);
            }
        }
        StringBuilder fsp = new StringBuilder("// FSP synthesised from an MSC specification\n");
        StringBuilder composite = new StringBuilder();
        for (Iterator c = comps.iterator(); c.hasNext();) {
            String inst = (String) c.next(), name = inst.toUpperCase();
            fsp.append("////Component ").append(name).append("\n");
            fsp.append(name).append(" = (").append(choice(spec, names, "init", name)).append(")");
            for (int k = 1; k <= bmscs.size(); k++) {
                BMSC bmsc = (BMSC) bmscs.get(k - 1);
                String actions = "", next = choice(spec, names, bmsc.getName(), name);
                List links = new ArrayList(bmsc.getLinks());
                links.sort((x, y) -> ((Link) x).getTimeIndex() - ((Link) y).getTimeIndex());
                for (Iterator l = links.iterator(); l.hasNext();) {
                    Link link = (Link) l.next();
                    if (link.getFrom().equals(inst) || link.getTo().equals(inst))
                        actions += label(link) + " -> ";
                }
                fsp.append(",\n").append(name).append("_N").append(k).append(" = (")
                        .append(actions.isEmpty() ? next : actions + name + "_N" + k + "_Adj").append("),\n")
                        .append(name).append("_N").append(k).append("_Adj = (").append(next).append(")");
            }
            fsp.append(".\ndeterministic ||").append(name).append("_C = (").append(name).append(").\n");
            composite.append(composite.length() == 0 ? "" : " || ").append(name).append("_C");
        }
        fsp.append("||SPECIFICATION = (").append(composite).append(").\n");
        if (output != null)
            output.outln("Synthesised " + comps.size() + " components from " + bmscs.size() + " bMSCs");
        return fsp.toString();
    }

    /** choice over the hMSC transitions leaving node, for component name */
    private static String choice(Specification spec, List names, String node, String name) {
        String result = "";
        boolean leaves = false;
        for (Iterator t = spec.getHMSC().getTransitions().iterator(); t.hasNext();) {
            Transition trans = (Transition) t.next();
            int k = names.indexOf(trans.getTo()) + 1;
            if (trans.getFrom().equals(node) && k > 0) {
                result += (result.isEmpty() ? "" : " | ") + "s_" + trans.getTo() + " -> " + name + "_N" + k;
                leaves |= !trans.getTo().equals(node);
            }
        }
        return leaves ? result : result + (result.isEmpty() ? "" : " | ") + "endAction -> END";
    }

    /** from.to.M, M the link name after its last comma, "invoke_" prefixed when it has no "_" */
    private static String label(Link link) {
        String m = link.getName().substring(link.getName().lastIndexOf(',') + 1).trim();
        return link.getFrom() + "." + link.getTo() + "." + (m.indexOf('_') < 0 ? "invoke_" + m : m);
    }
}
