/*
 * Models a WS-CDL interaction with its single exchange and renders both as an XML fragment. The
 * bpelaction constructor fills every field: fromString parses the action's underscore text for the
 * operation and description, then the roles, names, relationship type and exchange fields are set
 * from the action's parts. toWSCDL joins the interaction, participate and exchange elements in
 * that order.
 */
package ic.doc.ltsa.ws;

/**
 * This class represents the WS-CDL Interaction structure
 */
public class WSInteraction {

  private String name;
  private String channelVariable;
  private String initiate;
  private String operation;
  private String description;
  private String relationshipType;
  private String fromRole;
  private String toRole;
  private WSExchange exchange;

  /**
   * relationshipType, fromRole and toRole are not set here and stay null until the bpelaction
   * constructor assigns them, or fromString assigns the roles.
   */
  private void init_vars() {
    name = "";
    channelVariable = "";
    initiate = "";
    operation = "";
    description = "";
    exchange = new WSExchange();
  } //init_vars

  public WSInteraction() {
    init_vars();
  } //constructor

  /**
   * init_vars is not called here, so every field, exchange included, stays null.
   */
  public WSInteraction(String interactionString) {
  } //constructor

  public WSInteraction(bpelaction bpa) {
    init_vars();
    fromString(bpa.toString());
    // Partners buyer and seller give buyersellerInteraction, buyerRole and sellerRole, replacing
    // the roles fromString parsed.
    name = bpa.getPartner1() + bpa.getPartner2() + "Interaction";
    fromRole = bpa.getPartner1() + "Role";
    toRole = bpa.getPartner2() + "Role";
    relationshipType = bpa.getPartner1() + "Advisor"; // the from role's type in MscFSP2WSCDL
    exchange.setName(bpa.getAction() + "Exchange");
    // Any other action, reply included, becomes respond.
    if (bpa.getAction().equals("invoke") || bpa.getAction().equals("receive")) {
        exchange.setAction("request");
    } else {
        exchange.setAction("respond");
    } //if
    exchange.setInformationType(bpa.getAction() + "InformationType");
    exchange.setSendVariable(bpa.getAction() + "SendVariable");
    exchange.setReceiveVariable(bpa.getAction() + "ReceiveVariable");
    // For action invoke this is invokeSendVariableCV.
    channelVariable = exchange.getSendVariable() + "CV";
  }

  public String getName() {
    return name;
  }

  public String getChannelVariable() {
       return channelVariable;
  }

  public String getInitiate() {
       return initiate;
  }

  public String getOperation() {
       return operation;
  }

  public String getDescription() {
      return description;
  }

  public WSExchange getExchange() {
	  return exchange;
  }
 
  public String getRelationshipType() {
      return relationshipType;
  }

  public String getFromRole() {
	  return fromRole;
  }

  public String getToRole() {
	  return toRole;
  }

  /**
   * Return the string representation of this interaction.
   */
  public String toString() {
    return name + "_" + channelVariable + "_" + initiate + "_" + operation;
  } //toString

  /**
   * Construct the WS-CDL fragment for this interaction.
   */
  public String toWSCDL() {
      String WSCDL="";

      WSCDL = WSCDL + "\t<interaction name=\"" + getName() + // BuySellInteraction1
              "\" channelVariable=\"" + getChannelVariable() + // buyerCDLCV
              "\" operation=\"" + getOperation() + // ItemQuery
              "\" initiate=\"" + getInitiate() + "\">\n"; // false
      WSCDL = WSCDL + "\t<!-- operation = //roleType/behavior/@name-->\n";

      //participate relationshipType="tns:BuySellRelationShipType" fromRole="tns:buyerRole" toRole="tns:sellerRole"
      WSCDL = WSCDL + "\t<participate relationshipType=\"tns:" + getRelationshipType() +
                      "\" fromRole=\"tns:" + getFromRole() + "\" toRole=\"tns:" + getToRole() + "\"/>\n";

      WSCDL = WSCDL + exchange.toWSCDL();
      WSCDL = WSCDL + "\t</interaction>\n";

      return WSCDL;
  } //toWSCDL

  /**
   * Skips the first segment and reads the next three: "invoke_buyer_seller_query" gives fromRole
   * buyer, toRole seller and operation query. Parsing stops at the first missing underscore or one
   * at index 0, leaving later fields unchanged, and operation keeps any further underscores.
   */
  public void fromString(String actionString)
  {
	  description = actionString;
	  int start = 0;
	  int end = actionString.indexOf("_");
      if (end > 0) {
	    start = end+1;
	    end = actionString.indexOf("_",start);
        if (end > 0) {
      	  fromRole = actionString.substring(start,end);
  	      start = end+1;
  	      end = actionString.indexOf("_",start);
          if (end > 0) {
        	toRole = actionString.substring(start,end);
  	        start = end+1;
  	        if (end > 0) {
        	  operation = actionString.substring(start);
  	        }
          }
       }
      }
    } //fromString
} //class WSInteraction
