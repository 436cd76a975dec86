/*
 * Checks the WS-CDL to FSP translator end to end: each test builds a fresh translator that writes
 * FSP into one in-memory buffer and progress or error messages into another, loads a choreography
 * from a file path or from literal XML, runs toFSP and compares the captured text. The buffers are
 * test fields, so a test that translates twice resets both before building its second translator.
 * The cases cover a sample package loaded both ways, the naming of successive choice blocks,
 * choice branches without an exchange, and the messages for empty input and XML with no package
 * element.
 */
package ic.doc.ltsa.ws;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class WSCDL2FSPTest {
  /**
   * JUnit creates a new instance for each test method, so both buffers start empty in every test,
   * and translator() wires this same pair into each translator it builds.
   */
  private final ByteArrayOutputStream fsp = new ByteArrayOutputStream();
  private final ByteArrayOutputStream msg = new ByteArrayOutputStream();

  private WSCDL2FSP translator() {
    WSCDL2FSP t = new WSCDL2FSP();
    t.setFSPOutput(fsp);
    t.setOutput(msg);
    return t;
  }

  static String resource(String name) throws Exception {
    // Turns a classpath resource into a file-system path; the leading slash makes the lookup start
    // at the classpath root rather than at this package.
    return new File(WSCDL2FSPTest.class.getResource("/" + name).toURI()).getPath();
  }

  @Test
  public void translatesBuySellFromFileAndFromText() throws Exception {
    String path = resource("buysell.cdl");
    WSCDL2FSP t = translator();
    // With true the first argument is read as a file path, and the message stream then gets an
    // extra loading line that the literal-text load further down does not print.
    assertTrue(t.loadDoc(path, "package", true));
    t.toFSP();
    String fromFile = fsp.toString();
    assertEquals("Loading document input.\nDocument successfully loaded.\n", msg.toString());
    // Index 0 is the first output line, so lines[1] is the second; lines not asserted are left
    // unchecked.
    String[] lines = fromFile.split("\n");
    assertEquals("// BEGIN Package: BUYSELL", lines[1]);
    assertEquals("BUYSELLSEQORDERorderrequest = (request_buyerrole_sellerrole_order_infotype -> END).", lines[3]);
    // respond swaps the partners
    assertEquals("BUYSELLSEQORDERorderrequestorderrespond = (respond_sellerrole_buyerrole_order_infotype -> END).", lines[4]);
    assertEquals("BUYSELLSEQORDEREXCHSEQ = BUYSELLSEQORDERorderrequest;BUYSELLSEQORDERorderrequestorderrespond;END.", lines[5]);
    assertEquals("// build Choice composition", lines[10]);
    assertEquals("CHOICE01 = (request_buyerrole_sellerrole_pay_infotype -> END  | request_buyerrole_sellerrole_cancel_infotype -> END ).", lines[11]);
    assertEquals("||CHOICE01COMP = (CHOICE01 || BUYSELLSEQCANCELEXCHSEQ).", lines[12]);
    assertEquals("BUYSELLSEQ = BUYSELLSEQORDEREXCHSEQ ; CHOICE01COMP;END.", lines[13]);
    assertEquals("||BUYSELL = (BUYSELLSEQ).", lines[14]);
    assertEquals("// END Package: BUYSELL", lines[17]);

    fsp.reset();
    msg.reset();
    t = translator();
    // The same document passed as literal text with false must give byte-for-byte the same FSP, so
    // the way the input is loaded does not change the translation.
    assertTrue(t.loadDoc(new String(Files.readAllBytes(Paths.get(path))), "package", false));
    t.toFSP();
    assertEquals(fromFile, fsp.toString());
    assertEquals("Document successfully loaded.\n", msg.toString());
  }

  @Test
  public void laterChoicesAreNumberedByConcatenation() {
    String choice = "<choice><interaction name='A' operation='a'><exchange action='request'/></interaction>"
        + "<interaction name='B' operation='b'><exchange action='request'/></interaction></choice>";
    WSCDL2FSP t = translator();
    t.loadDoc("<package name='p'><choreography name='c'><sequence>" + choice + choice
        + "</sequence></choreography></package>", "package", false);
    t.toFSP();
    // The second of two identical choices in one sequence is named CHOICE11, not CHOICE02, and the
    // sequence line joins both composites with " ; ".
    assertTrue(fsp.toString().contains("\nCSEQ = CHOICE01COMP ; CHOICE11COMP;END.\n"));
  }

  @Test
  public void aBranchWithoutAnExchangeAddsNoAlternative() {
    WSCDL2FSP t = translator();
    t.loadDoc("<package name='p'><choreography name='c'><sequence><choice><perform choreographyName='x'/>"
        + "<interaction name='B' operation='b'><exchange action='request'/></interaction></choice>"
        + "<choice><perform choreographyName='y'/><perform choreographyName='z'/></choice>"
        + "</sequence></choreography></package>", "package", false);
    t.toFSP();
    // The perform branch adds no alternative, so the choice holds only the B request; with no
    // roles given, both partner parts of the action name are empty, which leaves three underscores
    // between request and b.
    assertTrue(fsp.toString(), fsp.toString().contains("\nCHOICE01 = (request___b_infotype -> END ).\n"));
    // When no branch has an exchange the choice process is just END, and its composite runs it
    // beside Z only; the first argument shows the whole output if the check fails.
    assertTrue(fsp.toString(), fsp.toString().contains("\nCHOICE11 = END.\n||CHOICE11COMP = (CHOICE11 || Z).\n"));
  }

  @Test
  public void reportsMissingInputAndMissingNode() {
    // Empty input is refused with a single error line, while XML whose root is not a package fails
    // with two lines, the second a general load failure.
    assertFalse(translator().loadDoc("", "package", false));
    assertEquals("ERROR: No document input specified to load.\n", msg.toString());
    msg.reset();
    assertFalse(translator().loadDoc("<choreography name='x'/>", "package", false));
    assertEquals("ERROR: No document found.\nDocument load failed.\n", msg.toString());
  }
}
