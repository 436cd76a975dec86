/*
 * Turns a runtime log held as one string into FSP text. Each "[WSIF" Request or Response event
 * inside the running process becomes a one-action process definition, and the names of those
 * definitions are then joined into a SEQUENCE process. translate() drives the work: it clears both
 * lists, writes a banner, reads the process name, then calls readNextLogEvent() until that returns
 * false. Each call moves currlogpos past the event it handles. Lines go to the stream set by
 * setFSPOutput, or to standard output when none is set.
 */
package ic.doc.ltsa.ws;

import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedList;

public class bpws4jlog2fsp {

    private String log = "";
    /**
     * Search offset into log; every lookup starts here, so it must move forward for later events
     * to be found.
     */
    private int currlogpos = 0;
    /**
     * Activity labels such as receive_shop_buy, in log order; requests and replies share this
     * list, so their numbering is one running count.
     */
    private LinkedList RECEIVELIST;
    /**
     * Names of the emitted process definitions, in the order they become steps of SEQUENCE.
     */
    private LinkedList ACTIVITYLIST;
    private OutputStream outFSPStream = null;
    private OutputStream outStream = null;
    private String ProcessName = "";
    private String ProcessThreadID = "";

    public bpws4jlog2fsp() {
        RECEIVELIST = new LinkedList();
        ACTIVITYLIST = new LinkedList();
    }

    public void setLog(String newlog) {
        log = newlog;
    }

    /**
     * Each line gets a trailing newline and is flushed at once; without a stream it is printed to
     * standard output. Write errors are printed to System.err and not passed on, and the returned
     * value is always false.
     */
    private boolean writeFSPOutput(String strOut) {
        boolean result = false;
        try {
            if (outFSPStream != null) {
                strOut = strOut + "\n";
                outFSPStream.write(strOut.getBytes());
                outFSPStream.flush();
            } else {
                System.out.println(strOut);
            }
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
        return result;

    }

    public void setFSPOutput(OutputStream os) {
        this.outFSPStream = os;
    }

    /**
     * Finds keystr at or after currlogpos, then the first startchar after it and the first endchar
     * after that, and returns the text between the two delimiters. With log text operationName =
     * 'buy', key "operationName = " and quote delimiters, the result is buy. currlogpos is not
     * moved.
     */
    public String getValueBetweenStrs(String keystr, String startchar, String endchar) {
        int keystrpos = 0;
        int startstrpos = 0;
        int endstrpos = 0;
        String valuestr = "";

        keystrpos = this.log.indexOf(keystr, this.currlogpos);
        startstrpos = this.log.indexOf(startchar, keystrpos + keystr.length());
        endstrpos = this.log.indexOf(endchar, startstrpos + startchar.length());
        startstrpos += startchar.length();
        valuestr = this.log.substring(startstrpos, endstrpos);

        return valuestr;
    }

    /**
     * Works on the slice from currlogpos up to the first keystr: takes the last startchar in that
     * slice and returns the text from there to the next endchar. Returns an empty string when
     * keystr is not found after position 0.
     */
    public String getValueBetweenStrsBkwd(String keystr, String startchar, String endchar) {
        int keystrpos = 0;
        int startstrpos = 0;
        int endstrpos = 0;
        String valuestr = "";
        String substr = "";

        keystrpos = this.log.indexOf(keystr, this.currlogpos);
        if (keystrpos > 0) {
            substr = this.log.substring(this.currlogpos, keystrpos);
            startstrpos = substr.lastIndexOf(startchar);
            endstrpos = substr.indexOf(endchar, startstrpos + startchar.length());
            startstrpos += startchar.length();
            valuestr = substr.substring(startstrpos, endstrpos);
        }
        return valuestr;
    }

    /**
     * Gives the offset of the last startchar before keystr, counted from currlogpos rather than
     * from the start of the log. It is 0 when keystr is not found after position 0, and -1 when
     * startchar does not occur in the slice.
     */
    public int getLocofStartStrBkwd(String keystr, String startchar, String endchar) {
        int keystrpos = 0;
        int startloc = 0;
        String substr = "";

        keystrpos = this.log.indexOf(keystr, this.currlogpos);
        if (keystrpos > 0) {
            substr = this.log.substring(this.currlogpos, keystrpos);
            startloc = substr.lastIndexOf(startchar);
        }
        return startloc;
    }

    /**
     * Emits a one-action definition for a request event and returns its name. The number is the
     * running count in RECEIVELIST, so a request, a reply and another request become REQUEST1,
     * REPLY2 and REQUEST3.
     */
    public String doTranslateWSIFRequest() {
        int requestno = 0;
        int requeststart = 0;
        String operationname = "";
        String partner = "";
        String activity = "";
        String process_name = "";


        operationname = this.getValueBetweenStrs("operationName = ", "'", "'");
        // The partner is the text between the first ':' and the next quote after "parts[2]".
        partner = this.getValueBetweenStrs("parts[2]", ":", "'");
        // A negative start index is treated as 0 by indexOf. Only the request's own marker, found
        // at or before the current position, makes it a receive; any other request is an invoke.
        requeststart = this.log.indexOf("Incoming request:", this.currlogpos - 20);
        if (requeststart < 0 || requeststart > this.currlogpos) {
            activity = "invoke_" + partner + "_" + operationname;
        } else {
            activity = "receive_" + partner + "_" + operationname;
        }
        requestno = this.RECEIVELIST.size() + 1;
        process_name = "REQUEST" + requestno;
        this.RECEIVELIST.add(activity);
        this.writeFSPOutput(process_name + " = (" + activity + " -> END).");
        return process_name;
    }

    /**
     * Scans every stored label and keeps the last one whose part after the final underscore equals
     * opname. It returns the text between that label's first and last underscore: for
     * receive_shop_buy and buy that is shop. Returns an empty string when no label matches.
     */
    public String dofindLastPartnerOperation(String opname) {
        String foundpartner = "";
        String oppart = "";

        Iterator it = this.RECEIVELIST.iterator();
        while (it.hasNext()) {
            String nextreceive = (String) it.next();
            int lastpos = nextreceive.lastIndexOf("_");
            oppart = nextreceive.substring(lastpos + 1);
            if (oppart.equals(opname)) {
                foundpartner = nextreceive.substring(nextreceive.indexOf("_") + 1, lastpos);
            }

        }
        return foundpartner;
    }

    /**
     * A reply takes its partner from the most recent receive or invoke label with the same
     * operation name, so the request must have been translated first.
     */
    public String doTranslateWSIFResponse() {
        int requestno = 0;
        String process_name = "";
        String operationname = "";
        String partner = "";
        String activity = "";


        operationname = this.getValueBetweenStrs("operationName = ", "'", "'");
        partner = this.dofindLastPartnerOperation(operationname);

        activity = "reply_" + partner + "_" + operationname;
        requestno = this.RECEIVELIST.size() + 1;
        process_name = "REPLY" + requestno;
        this.RECEIVELIST.add(activity);
        this.writeFSPOutput(process_name + " = (" + activity + " -> END).");
        return process_name;
    }

    /**
     * Writes the sequential composition of all definitions, e.g. SEQUENCE = REQUEST1;REPLY2;END.
     * It then writes the composite that wraps it.
     */
    public void doBuildSequence() {
        String sequencestr = "";
        sequencestr = "SEQUENCE = ";

        Iterator it = this.ACTIVITYLIST.iterator();
        while (it.hasNext()) {
            String next = (String) it.next();
            sequencestr = sequencestr + next + ";";
        }
        sequencestr = sequencestr + "END.";
        this.writeFSPOutput(sequencestr);
        this.writeFSPOutput("||SEQUENCE_CP = (SEQUENCE).");
    }

    public void doGetProcessID_Start() // Find the process name
    {
        // The name is the text between "Scope" plus a space and " is running". The thread id is
        // then read backwards from that line, between the last "DEBUG Thread-" before it and the
        // following "bpws.runtime.flow.base".
        this.ProcessName = this.getValueBetweenStrs("Scope", " ", " is running");
        if (this.ProcessName.length() > 0) {
            this.ProcessThreadID = this.getValueBetweenStrsBkwd("Scope " + this.ProcessName + " is running", "DEBUG Thread-", "bpws.runtime.flow.base").trim();
        }
    }

    /**
     * Returns the end bound of the process's events, counted from currlogpos: the offset of the
     * last "DEBUG Thread-" before its "exiting" line, or the whole log length when that marker is
     * missing. An empty name gives -1.
     */
    public int doGetProcessID_End(String process_name) {
        int loc = -1;

        if (process_name.length() > 0) {
            loc = this.getLocofStartStrBkwd("Process " + process_name + " exiting", "DEBUG Thread-", "bpws.runtime.flow.base");
            if (loc < 0) {
                loc = this.log.length();
            }
        }
        return loc;
    }

    /**
     * Returns the text between the next "[WSIF" and the following ':'. It moves currlogpos one
     * past the marker, so the next call finds the following event.
     */
    public String getNextActivityName() {
        String name = "";
        int newpos = 0;

        newpos = this.log.indexOf("[WSIF", this.currlogpos);
        if (newpos > 0) {
            name = this.getValueBetweenStrs("[WSIF", "", ":");
            this.currlogpos = newpos + 1;
        }
        return name;
    }

    /**
     * Handles one event and returns true only for a Request or Response; any other event name also
     * returns false, which ends translate's loop. The sequence is written only on the branch where
     * no further event lies within the bound.
     */
    public boolean readNextLogEvent() {
        boolean result = false;
        String activityname = "";

        if (this.currlogpos < this.log.length()) {
            int nextevent = this.log.indexOf("[WSIF", this.currlogpos);
            // Adding currlogpos turns the relative bound from doGetProcessID_End into an absolute
            // one. With an empty process name the bound is currlogpos - 1, so no event qualifies
            // and the sequence is written straight away.
            if (nextevent >= 0 && nextevent < this.currlogpos + this.doGetProcessID_End(this.ProcessName)) {
                activityname = this.getNextActivityName();
                if (activityname.equals("Request")) {
                    this.ACTIVITYLIST.add(this.doTranslateWSIFRequest());
                    result = true;
                } else if (activityname.equals("Response")) {
                    this.ACTIVITYLIST.add(this.doTranslateWSIFResponse());
                    result = true;
                }
            } else {
                this.doBuildSequence();
            }
        }
        return result;
    }

    public void buildFSPHeader() {
        this.writeFSPOutput("\n///////////////////////////////////////////////////////////////////");
        this.writeFSPOutput("// START BPWS4J Process");
        this.writeFSPOutput("///////////////////////////////////////////////////////////////////");

    }

    public boolean translate() {
        boolean result = true;

        // Clearing both lists makes numbering restart at 1 on each run.
        this.RECEIVELIST.clear();
        this.ACTIVITYLIST.clear();
        this.buildFSPHeader();
        this.doGetProcessID_Start();
        while (readNextLogEvent()) { /* do nothing */
        }
        return result;
    }
}
