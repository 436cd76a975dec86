// Stand-in for the MSC editor's MSCEditorControl (the MSC editor is served by no registry).
package mscedit;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import synthesis.ImpliedScenarioSynthesiser;

public class MSCEditorControl {
    public MSCEditorControl(XMLGui gui) {
    }

    /** reads an MSC XML file: {@code <msc>} with {@code <bmsc>}s and one {@code <hmsc>}; null when it cannot */
    public Specification getSpecificationFromFile(File file) {
        Specification spec = new Specification();
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // do not resolve external entities or DTDs
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Element root = dbf.newDocumentBuilder().parse(file).getDocumentElement();
            NodeList bmscs = root.getElementsByTagName("bmsc");
            for (int i = 0; i < bmscs.getLength(); i++) {
                Element b = (Element) bmscs.item(i);
                BMSC bmsc = new BMSC(b.getAttribute("name"));
                NodeList insts = b.getElementsByTagName("instance");
                for (int j = 0; j < insts.getLength(); j++)
                    bmsc.getInstances().add(new Instance(((Element) insts.item(j)).getAttribute("name")));
                NodeList links = b.getElementsByTagName("link");
                for (int j = 0; j < links.getLength(); j++) {
                    Element l = (Element) links.item(j);
                    String time = l.getAttribute("time");
                    bmsc.getLinks().add(new Link(l.getAttribute("name"), l.getAttribute("from"), l.getAttribute("to"),
                            time.isEmpty() ? j + 1 : Integer.parseInt(time.trim())));
                }
                spec.getBMSCs().add(bmsc);
            }
            NodeList trans = root.getElementsByTagName("transition");
            for (int i = 0; i < trans.getLength(); i++) {
                Element t = (Element) trans.item(i);
                spec.getHMSC().getTransitions().add(new Transition(t.getAttribute("from"), t.getAttribute("to")));
            }
        } catch (Exception e) {
            return null;
        }
        return spec;
    }

    public String doSynthesiseFromFile(File file) {
        Specification spec = getSpecificationFromFile(file);
        return spec == null ? "" : new ImpliedScenarioSynthesiser(null).run(spec);
    }
}
