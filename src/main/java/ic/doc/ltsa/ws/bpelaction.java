/*
 * Holds a BPEL activity as an action, two partners and an operation. fromString parses the
 * underscore-joined text, toString rebuilds it, and toWSAction maps the activity to a wsaction
 * with the same partners and operation.
 */
package ic.doc.ltsa.ws;

/**
 * This class represents the BPEL activity structure
 */
//BPEL action = "invoke, reply, receive"
public class bpelaction {
	private String action = "";
	private String partner1 = "";
	private String partner2 = "";
	private String operation = "";
	private String description = "";
	
    public bpelaction() {
    } //constructor
  
    public bpelaction(String actionString) {
	    fromString(actionString);
    } //constructor

    public String getAction() {
        return action;
    }

    public void setAction(String aaction) {
    	action = aaction;
    }

    public String getPartner1() {
        return partner1;
    }

    public void setPartner1(String apartner1) {
       partner1 = apartner1;
    }

    public String getPartner2() {
    	return partner2;
    }

    public void setPartner2(String apartner2) {
   	    partner2 = apartner2;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String aoperation) {
  	    operation = aoperation;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String adescription) {
 	  description = adescription;
    }

    /**
     * Return the string representation of this action.
     */
    public String toString() {
      return action+"_"+partner1+"_"+partner2+"_"+operation;
    } //toString
    
    /**
     * invoke maps to request and reply to respond; for any other action, receive included,
     * setAction is not called. Partners are copied in the same order, without swapping.
     */
    public wsaction toWSAction() {
      wsaction awsaction = new wsaction();
      
      if (action.equals("invoke"))
    	  //Invoke translates to Request for the WS-Symbols in 
    	  //translating from BPEL to CDL
    	  awsaction.setAction("request"); 
      else if (action.equals("reply"))
        awsaction.setAction("respond"); 

      awsaction.setPartner1(partner1);
      awsaction.setPartner2(partner2);
      awsaction.setOperation(operation);
      return awsaction;
    } //toWSAction

    /**
     * "invoke_client_server_getQuote" gives action invoke, partner1 client, partner2 server and
     * operation getQuote. Parsing stops at the first missing underscore or one at index 0, and
     * later fields keep their previous values, "" on a new object. toString gives the same text
     * back only when all four parts were parsed and the first three hold no underscore.
     */
    public void fromString(String actionString)
    {
	  description = actionString;

	  int start = 0;
	  int end = actionString.indexOf("_");
      if (end > 0)
      {
        action = actionString.substring(start,end);
	    start = end+1;
	    end = actionString.indexOf("_",start);
        if (end > 0)
        {
          partner1 = actionString.substring(start,end);
  	      start = end+1;
  	      end = actionString.indexOf("_",start);
          if (end > 0)
          {
      	    partner2 = actionString.substring(start,end);
  	        start = end+1;
  	        if (end > 0) {
  		        operation = actionString.substring(start);
  	        }
          }
       }
      }
    } //fromString
} //class bpelaction
