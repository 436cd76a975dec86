/*
 * Checks the FSP written by bpws4jlog2fsp for a runtime log: one small process per message event,
 * then a sequence of them and a composite.
 */
package ic.doc.ltsa.ws;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class Bpws4jLog2FSPTest {

  /**
   * The output stream and the log are set before translate, and the text written to the stream is
   * returned.
   */
  private static String translate(String log) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    bpws4jlog2fsp t = new bpws4jlog2fsp();
    t.setFSPOutput(out);
    t.setLog(log);
    t.translate();
    return out.toString();
  }

  private static String line(String text) {
    // Builds one log line with a time, level, thread and runtime category before the message text.
    return "10:00:01 DEBUG Thread-7 bpws.runtime." + text + "\n";
  }

  @Test
  public void translatesEveryEventOfShopLog() throws Exception {
    String log = new String(Files.readAllBytes(Paths.get(WSCDL2FSPTest.resource("shop.log"))));
    String[] lines = translate(log).split("\n");
    // The third output line marks the start of the process; the processes begin at index 4.
    assertEquals("// START BPWS4J Process", lines[2]);
    // Events are numbered in log order; requests become REQUESTn and replies REPLYn, and SEQUENCE
    // runs them in that order before END.
    assertArrayEquals(new String[] {
        "REQUEST1 = (receive_customer_order -> END).",
        "REQUEST2 = (invoke_warehouse_check -> END).",
        "REPLY3 = (reply_warehouse_check -> END).",
        "REQUEST4 = (invoke_courier_ship -> END).",
        "REPLY5 = (reply_courier_ship -> END).",
        "REPLY6 = (reply_customer_order -> END).",
        "SEQUENCE = REQUEST1;REQUEST2;REPLY3;REQUEST4;REPLY5;REPLY6;END.",
        "||SEQUENCE_CP = (SEQUENCE)."},
        java.util.Arrays.copyOfRange(lines, 4, lines.length));
  }

  @Test
  public void requestIsReceiveOnlyAfterItsOwnIncomingMarker() {
    // check goes out to store before the incoming marker, so it is an invoke; buy comes in from
    // user, so it is a receive; late comes after the process exits and gives nothing.
    String log = line("flow.base - Scope p is running")
        + line("wsif - Outgoing call [WSIFRequest: operationName = 'check' parts[2]=partner:store']")
        + line("wsif - Incoming request: [WSIFRequest: operationName = 'buy' parts[2]=client:user']")
        + line("flow.base - Process p exiting")
        + line("wsif - Outgoing call [WSIFRequest: operationName = 'late' parts[2]=partner:other']");
    // endsWith leaves the header lines unchecked.
    assertTrue(translate(log).endsWith("\nREQUEST1 = (invoke_store_check -> END).\n"
        + "REQUEST2 = (receive_user_buy -> END).\n"
        + "SEQUENCE = REQUEST1;REQUEST2;END.\n||SEQUENCE_CP = (SEQUENCE).\n"));
  }
}
