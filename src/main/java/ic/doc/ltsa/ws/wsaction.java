/*
 * Holds one web-service interaction as an action kind, two partners, an operation, an optional
 * information type and a free-text description. It converts to and from an underscore-joined
 * label, and toBPELAction maps it to a bpelaction.
 */
package ic.doc.ltsa.ws;

public class wsaction {

    private String action;
    private String partner1;
    private String partner2;
    private String operation;
    private String informationType;
    private String description;

    public wsaction() {
        action = "";
        partner1 = "";
        partner2 = "";
        operation = "";
        informationType = "";
        description = "";
    }

    public wsaction(String Aaction, String Apartner1, String Apartner2, String Aoperation, String Ainformationtype, String Adescription) {
        action = Aaction;
        partner1 = Apartner1;
        partner2 = Apartner2;
        operation = Aoperation;
        informationType = Ainformationtype;
        description = Adescription;
    }

    /**
     * Fields start empty and are then filled from the label, so any parts the label lacks stay
     * empty.
     */
    public wsaction(String actionString) {
        action = "";
        partner1 = "";
        partner2 = "";
        operation = "";
        informationType = "";
        description = "";
        fromString(actionString);
    }

    public String getAction() {
        return (action);
    }

    public void setAction(String aaction) {
        action = aaction;
    }

    public String getPartner1() {
        return partner1;
    }

    public void setPartner1(String apartner1) {
        this.partner1 = apartner1;

    }

    public String getPartner2() {
        return partner2;
    }

    public void setPartner2(String apartner2) {
        this.partner2 = apartner2;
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

    public void switchPartners() {
        String temp = partner1;
        partner1 = partner2;
        partner2 = temp;
    }

    /**
     * Only an action of exactly "request" becomes invoke; every other value, including an empty
     * one, becomes reply. The information type and description are not carried over.
     */
    public bpelaction toBPELAction() {
        bpelaction abpelaction = new bpelaction();

        if (action.equals("request")) {
            abpelaction.setAction("invoke");
        } else {
            abpelaction.setAction("reply");
        }
        abpelaction.setPartner1(partner1);
        abpelaction.setPartner2(partner2);
        abpelaction.setOperation(operation);

        return (abpelaction);
    }

    /**
     * Builds action_partner1_partner2_operation and adds _informationType only when that is
     * non-empty, e.g. request_a_b_buy_order.
     */
    public String toString() {
        String returnstr = "";

        returnstr = action + "_" + partner1 + "_" + partner2 + "_" + operation;
        if (informationType.length() > 0) {
            returnstr += "_" + informationType;
        }

        return (returnstr);
    }

    /**
     * Splits at the first three underscores into action, partner1 and partner2, and keeps the
     * whole rest as operation. So request_a_b_buy_order reads back with operation buy_order and no
     * information type. Fields are not cleared first: if the label starts with an underscore or
     * has fewer than three, the fields not reached keep their earlier values. description always
     * becomes the whole label.
     */
    public void fromString(String actionString) {
        int start = 0;
        int end = 0;

        description = actionString;

        end = actionString.indexOf("_");
        if (end > 0) {
            action = actionString.substring(start, end);
            start = end + 1;

            end = actionString.indexOf("_", start);
            if (end > 0) {
                partner1 = actionString.substring(start, end);
                start = end + 1;

                end = actionString.indexOf("_", start);
                if (end > 0) {
                    partner2 = actionString.substring(start, end);
                    start = end + 1;

                    end = actionString.length();
                    if (end > 0) {
                        operation = actionString.substring(start);
                    }

                }
            }
        }
    }
}
