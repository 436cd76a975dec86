/*
 * Checks how BPEL action labels (invoke, reply, receive) and WS action labels (request, respond)
 * convert into each other, and the exact WS-CDL text written for one interaction.
 */
package ic.doc.ltsa.ws;

import static org.junit.Assert.*;

import org.junit.Test;

public class ActionConversionTest {

  @Test
  public void bpelAndWsActionsConvertBothWays() {
    bpelaction invoke = new bpelaction("invoke_buyer_seller_query_item");
    // The operation is what follows the kind and the two partners: invoke, buyer, seller, then
    // query_item.
    assertEquals("query_item", invoke.getOperation());
    assertEquals("invoke_buyer_seller_query_item", invoke.toString());
    wsaction request = invoke.toWSAction();
    assertEquals("request_buyer_seller_query_item", request.toString());
    assertEquals("invoke_buyer_seller_query_item", request.toBPELAction().toString());
    // reply becomes respond, with partners and operation unchanged.
    assertEquals("respond_a_b_op", new bpelaction("reply_a_b_op").toWSAction().toString());
    // receive is not mapped, and every non-request maps back to reply
    assertEquals("_a_b_op", new bpelaction("receive_a_b_op").toWSAction().toString());
    assertEquals("reply_a_b_op", new wsaction("respond_a_b_op").toBPELAction().toString());

    // Kind, two partners, operation and type; the empty last argument adds nothing to the label,
    // and switching swaps a and b.
    wsaction typed = new wsaction("request", "a", "b", "op", "t", "");
    typed.switchPartners();
    assertEquals("request_b_a_op_t", typed.toString());
    // A label with a type gives operation and type joined, op_t.
    assertEquals("op_t", new wsaction("request_a_b_op_t").getOperation());
  }

  @Test
  public void interactionAndExchangeWriteWSCDL() {
    // Compared character for character, so tabs, newlines and the spaces around attribute values
    // all count; the name joins both partners before Interaction.
    assertEquals("\t<interaction name=\"buyersellerInteraction\" channelVariable=\"invokeSendVariableCV\""
        + " operation=\"buy\" initiate=\"\">\n"
        + "\t<!-- operation = //roleType/behavior/@name-->\n"
        + "\t<participate relationshipType=\"tns:buyerAdvisor\" fromRole=\"tns:buyerRole\" toRole=\"tns:sellerRole\"/>\n"
        + "\t\t<exchange name= \"invokeExchange\" action= \"request\" informationType= \"invokeInformationType\" >\n"
        + "\t\t\t<send variable= \"invokeSendVariable\"/>\n"
        + "\t\t\t<receive variable= \"invokeReceiveVariable\"/>\n"
        + "\t\t</exchange>\n\t</interaction>\n",
        new WSInteraction(new bpelaction("invoke_buyer_seller_buy")).toWSCDL());
    // Here receive gives a request exchange, while toWSAction above gives receive an empty kind.
    assertEquals("request", new WSInteraction(new bpelaction("receive_a_b_op")).getExchange().getAction());
    assertEquals("respond", new WSInteraction(new bpelaction("reply_a_b_op")).getExchange().getAction());
  }
}
