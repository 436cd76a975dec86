/*
 * Checks that labels come out distinct, in first-seen order, without comments or keywords, from
 * text or from a file.
 */
package ic.doc.ltsa.ws;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class Bpel2FSPTest {

  @Test
  public void listsDistinctLabelsInOrderSkippingCommentsAndKeywords() {
    // x_comment, y and z sit in comments; P, Q, END and STOP start uppercase; minimal and
    // deterministic are keywords; s_A repeats; a.b.invoke_buy stays one dotted label.
    String fsp = "// x_comment\nP = (a.b.invoke_buy -> s_A -> P | x1 -> END). /* y\n z */\n"
        + "Q = (s_A -> STOP).\nminimal deterministic ||S = (P || Q).";
    assertEquals(Arrays.asList("a.b.invoke_buy", "s_A", "x1"), new bpel2fsp().extractFSPSpecLabels(fsp, false));
    // The only lowercase word is in a line comment.
    assertTrue(new bpel2fsp().extractFSPSpecLabels("P = STOP. // a", false).isEmpty());
  }

  @Test
  public void readsFspFileAndGivesEmptyListForMissingFile() throws Exception {
    File f = File.createTempFile("spec", ".lts");
    f.deleteOnExit();
    Files.write(f.toPath(), "BUY = (request_buyerrole_sellerrole_order_infotype -> END).".getBytes());
    assertEquals(Arrays.asList("request_buyerrole_sellerrole_order_infotype"),
        new bpel2fsp().extractFSPSpecLabels(f.getPath(), true));
    // A missing file prints a stack trace and gives an empty list.
    assertTrue(new bpel2fsp().extractFSPSpecLabels(f.getPath() + ".missing", true).isEmpty());
  }
}
