/*
 * Checks what MscFSP2WSCDL makes of the shop MSC: WS-CDL that parses as XML with the right
 * nesting, a loop that still yields each interaction once, a round trip back to FSP, lookups into
 * the synthesised FSP, and that the FSP compiles and composes with LTSA.
 */
package ic.doc.ltsa.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ic.doc.ltsa.lts.CompositeState;
import ic.doc.ltsa.lts.LTSCompiler;
import ic.doc.ltsa.lts.LTSInput;
import ic.doc.ltsa.lts.LTSOutput;
import ic.doc.ltsa.lts.SymbolTable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Translates src/test/resources/shop-msc.xml: init -> A -> B, B looping on itself. */
public class MscFSP2WSCDLTest {
    /**
     * JUnit builds a new instance per test method, so each test gets its own translation.
     */
    private final MscFSP2WSCDL msc = new MscFSP2WSCDL("src/test/resources/shop-msc.xml", true);

    /** the one interaction element with this operation */
    private static Element interaction(Document doc, String operation) {
        // Fails when more than one interaction has the operation, and when none has it.
        Element found = null;
        NodeList all = doc.getElementsByTagName("interaction");
        for (int i = 0; i < all.getLength(); i++)
            if (((Element) all.item(i)).getAttribute("operation").equals(operation)) {
                assertNull("interaction " + operation + " appears once", found);
                found = (Element) all.item(i);
            }
        assertNotNull("interaction " + operation, found);
        return found;
    }

    @Test
    public void wscdlLoadsTranslatesAndLoopsB() throws Exception {
        String wscdl = msc.toWSCDL();
        // Parsing the text proves it is well-formed XML.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(wscdl.getBytes("UTF-8")));
        assertEquals("http://partner.com/services/partner", doc.getDocumentElement().getAttribute("xmlns:ppt"));
        // Four interactions: order and quote from A, pay and receipt from B.
        assertEquals(4, doc.getElementsByTagName("interaction").getLength());
        // A runs once, so its interactions sit directly in a sequence.
        for (String op : new String[] {"order", "quote"})
            assertEquals("sequence", interaction(doc, op).getParentNode().getNodeName());
        // B loops on itself, so its interactions sit in an element inside the while.
        for (String op : new String[] {"pay", "receipt"})
            assertEquals("while", interaction(doc, op).getParentNode().getParentNode().getNodeName());
        assertEquals(1, doc.getElementsByTagName("while").getLength());
        // A second call gives the same text, so toWSCDL keeps no state between calls.
        assertEquals(msc.toWSCDL(), wscdl);
        // A file that cannot be read gives an empty string.
        assertEquals("", new MscFSP2WSCDL("no-such.xml", true).toWSCDL());

        // Round trip: the generated WS-CDL is loaded as text and translated back to FSP.
        WSCDL2FSP back = new WSCDL2FSP();
        ByteArrayOutputStream fsp = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        back.setFSPOutput(fsp);
        back.setOutput(out);
        assertTrue(back.loadDoc(wscdl, "package", false));
        back.toFSP();
        // The order interaction comes back as one request process between buyerrole and sellerrole
        // with type infotype.
        assertTrue(fsp.toString(), fsp.toString().contains("(request_buyerrole_sellerrole_order_infotype -> END)"));
        assertTrue(fsp.toString(), fsp.toString().contains("||TESTROOT = (TESTROOTSEQ)."));
    }

    @Test
    public void aLoopThroughTwoBMSCsTranslatesEachOnce() throws Exception {
        // B's self-transition is redirected to A, so the copy loops through two bMSCs, A to B and
        // back.
        File file = File.createTempFile("loop", ".xml");
        Files.write(file.toPath(), new String(Files.readAllBytes(Paths.get("src/test/resources/shop-msc.xml")))
                .replace("from=\"B\" to=\"B\"", "from=\"B\" to=\"A\"").getBytes("UTF-8"));
        String wscdl = new MscFSP2WSCDL(file.getPath(), true).toWSCDL();
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(wscdl.getBytes("UTF-8")));
        // Still four interactions: the cycle does not make either bMSC translate twice.
        assertEquals(4, doc.getElementsByTagName("interaction").getLength());
        // pay, inside the looped part, keeps the same relationship type as the straight case.
        assertEquals("tns:buyerAdvisor", interaction(doc, "pay").getElementsByTagName("participate").item(0)
                .getAttributes().getNamedItem("relationshipType").getNodeValue());
    }

    @Test
    public void lookupsReturnTheirPartOfTheFSP() {
        String fsp = msc.getFSP();
        // A header comment comes first, then the BUYER component.
        assertTrue(fsp, fsp.startsWith("// FSP synthesised from an MSC specification\n////Component BUYER\n"));
        assertTrue(fsp, fsp.endsWith("||SPECIFICATION = (BUYER_C || SELLER_C).\n"));
        // N1 holds A's messages and N2 B's; each _Adj state picks the next bMSC by an s_ label,
        // and N2_Adj either loops to N2 or leaves by endAction.
        assertEquals("\nSELLER = (s_A -> SELLER_N1),\n"
                + "SELLER_N1 = (buyer.seller.invoke_order -> seller.buyer.invoke_quote -> SELLER_N1_Adj),\n"
                + "SELLER_N1_Adj = (s_B -> SELLER_N2),\n"
                + "SELLER_N2 = (buyer.seller.invoke_pay -> seller.buyer.reply_receipt -> SELLER_N2_Adj),\n"
                + "SELLER_N2_Adj = (s_B -> SELLER_N2 | endAction -> END).\n", msc.getComponentFSPBody("SELLER"));
        // Number 2 is bMSC B, given with its trailing comma.
        assertEquals("(buyer.seller.invoke_pay -> seller.buyer.reply_receipt -> BUYER_N2_Adj),",
                msc.getComponentProcessByNo("BUYER", 2));
        // The text after the label up to and including the given terminator: the first line of
        // BUYER ends with a comma.
        assertEquals("(s_A -> BUYER_N1),", msc.getComponentProcessByLabel("BUYER", ","));
        // The last local process ends with a full stop, so that terminator is used.
        assertEquals("(s_B -> SELLER_N2 | endAction -> END).", msc.getComponentProcessByLabel("SELLER_N2_Adj", "."));
        // The _Adj process of bMSC 1, with no terminator.
        assertEquals("(s_B -> BUYER_N2)", msc.getComponentProcessAdjByLabel("BUYER", 1));
        assertEquals("(s_B -> SELLER_N2 | endAction -> END)", msc.getComponentProcessAdjByLabel("SELLER", 2));
    }

    @Test
    public void synthesisedFSPCompiles() throws Exception {
        final String src = msc.getFSP();
        // Reads src one character at a time: pos starts at -1, so the first call gives index 0;
        // past either end it returns 0 and holds pos at the boundary.
        LTSInput in = new LTSInput() {
            int pos = -1;
            public char nextChar() { if (++pos < src.length()) return src.charAt(pos); pos--; return 0; }
            public char backChar() { if (--pos >= 0) return src.charAt(pos); pos = 0; return 0; }
            public int getMarker() { return pos; }
        };
        final StringBuilder log = new StringBuilder();
        // Collects the compiler's messages so that failing assertions show them.
        LTSOutput out = new LTSOutput() {
            public void out(String s) { log.append(s); }
            public void outln(String s) { log.append(s).append('\n'); }
            public void clearOutput() { }
            public void showOutput() { }
        };
        // The symbol table is reset before a compiler is built.
        SymbolTable.init();
        LTSCompiler compiler = new LTSCompiler(in, out, "");
        Hashtable composites = new Hashtable(), processes = new Hashtable();
        // Parsing fills the two tables with the composite and plain process definitions.
        compiler.parse(composites, processes);
        assertTrue(log.toString(), composites.containsKey("SPECIFICATION"));
        CompositeState cs = compiler.compile("SPECIFICATION");
        // SPECIFICATION composes BUYER_C and SELLER_C, so two machines.
        assertEquals(log.toString(), 2, cs.machines.size());
        // the shared s_A, s_B and endAction keep buyer and seller in step: one path plus B's loop
        cs.compose(out);
        // Composition gives 8 states, so buyer and seller do not run out of step.
        assertEquals(log.toString(), 8, cs.composition.maxStates);
    }
}
