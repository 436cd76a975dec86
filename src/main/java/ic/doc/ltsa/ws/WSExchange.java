package ic.doc.ltsa.ws;

/**
 * This class represents the WS-CDL exchange structure
 */
public class WSExchange {

    private String name;
    private String action;
    private String informationType;
    private String send_var;
    private String receive_var;

    private void init_vars() {
        name = "";
        action = "";
        informationType = "";
        send_var = "";
        receive_var = "";
    } //init_vars

    public WSExchange() {
        init_vars();
    } //constructor

    public WSExchange(String exchangeString) {
        init_vars();
        fromString(exchangeString);
    }

    public String getName() {
      return name;
    }

    public void setName(String aname) {
       name = aname;
    }

    public String getAction() {
      return action;
    }

    public void setAction(String aaction) {
       action = aaction;
    }

    public String getInformationType() {
         return informationType;
    }

    public void setInformationType(String ainfotype) {
    	 informationType = ainfotype;
    }

    public String getSendVariable() {
         return send_var;
    }

    public void setSendVariable(String asendvar) {
    	 send_var = asendvar;
    }

    public String getReceiveVariable() {
         return receive_var;
    }

    public void setReceiveVariable(String arecvar) {
    	 receive_var = arecvar;
    }

    /**
     * Return the string representation of this exchange.
     */
    public String toString() {
      // Fields are joined with "_" even when empty, so a new exchange prints "____".
      return name+"_"+action+"_"+informationType+"_"+send_var+"_"+
             receive_var;
    } //toString

    /**
     * Construct the WS-CDL fragment for this exchange.
     */
    public String toWSCDL() {
        String WSCDL="";

        WSCDL = WSCDL + "\t\t<exchange name= \"" + getName() + // exchange1
                "\" action= \"" + getAction() + // request
                "\" informationType= \"" + getInformationType() + "\" >\n";  // infoType1
        WSCDL = WSCDL + "\t\t\t<send variable= \"" + getSendVariable() + "\"/>\n";
        WSCDL = WSCDL + "\t\t\t<receive variable= \"" + getReceiveVariable() + "\"/>\n";
        WSCDL = WSCDL + "\t\t</exchange>\n";

        return WSCDL;
    } //toWSCDL

    /**
     * Generate the FSP string for this exchange.
     * WSCDL Interaction FSP Generation not yet implemented!
     */
    public String toFSP() {
        String fsp = "";

        return fsp;
     } //toFSP

    /**
     * Does nothing, so the String constructor leaves every field "".
     */
    public void fromString(String actionString) {
    } //fromString
} //class WSExchange
