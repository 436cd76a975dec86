/*
 * Turns a WS-CDL XML document into FSP process definitions. loadDoc parses the input and keeps the
 * first element with the requested tag and its upper-cased name, so it must succeed before toFSP
 * runs. toFSP writes a header, walks that element's children and writes a footer. The walk goes
 * through doChildren and processANode, which pick a builder by element name; each builder writes
 * its definitions to the FSP stream and returns a process name that its caller joins into its own
 * definition, so inner definitions are written before outer ones. The current choreography name,
 * the current sequence label and the list of collected action labels are shared across builders,
 * so the names produced depend on traversal order.
 */
package ic.doc.ltsa.ws;

import java.io.OutputStream;
import java.io.StringReader;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class WSCDL2FSP {
  private Document currentDoc = null;
  private NodeList docnodelist = null;
  private Node currentdocnode = null;
  private String docname="";
  /**
   * Set by buildChoreographyFSP before its children are processed; buildSequenceFSP uses it as the
   * base of sequence names.
   */
  private String currChoreographyName="";
  /**
   * Set by buildSequenceFSP and not reset afterwards; buildInteractionFSP prefixes interaction
   * process names with it.
   */
  private String currProcessLabel = "";
  /**
   * When null, FSP lines go to System.out instead; outStream plays the same role for status
   * messages.
   */
  private OutputStream outFSPStream = null;
  private OutputStream outStream = null;
  private LinkedList PackageList = null;
  private LinkedList ChoreographyList = null;
  private LinkedList SequenceList = null;
  /**
   * Action labels appended by buildExchangesFSP; buildChoiceFSP empties it for each branch to read
   * that branch's first label, then puts back the list saved before the choice.
   */
  private LinkedList actionList = null;
  private LinkedList choiceList = null;

  public WSCDL2FSP() {
    initVars();
  } //constructor

  private void initVars() {
    PackageList = new LinkedList();
    ChoreographyList = new LinkedList();
    SequenceList = new LinkedList();
    actionList = new LinkedList();
    choiceList = new LinkedList();
  } //initVars

  /**
   * A newline is appended only for the stream, because println already ends the line; write errors
   * are printed to System.err and not rethrown.
   */
  private boolean writeFSPOutput(String strOut) {
    boolean result = false;
    try {
      if (outFSPStream != null) {
        strOut = strOut + "\n";
        outFSPStream.write(strOut.getBytes());
        outFSPStream.flush();
      }
      else {
        System.out.println(strOut);
      }
    }
    catch(Exception e) {
	    	e.printStackTrace(System.err);
    }
    return result;
  } //writeFSPOutput

  private boolean writeOutput(String strOut) {
    boolean result = false;
    try {
      if (outStream != null) {
        strOut = strOut + "\n";
        outStream.write(strOut.getBytes());
        outStream.flush();
      }
      else {
        System.out.println(strOut);
      }
    }
    catch(Exception e) {
    	e.printStackTrace(System.err);
    }
    return result;
  } //writeOutput

  public void setFSPOutput(OutputStream os) {
	  outFSPStream = os;
  }
  
  public void setOutput(OutputStream os) {
	  outStream = os;
  }
  
  /**
   * DocInput is read as a URI or file path when isFilename is true and as XML text otherwise.
   * Returns true only when parsing succeeds and at least one DocNode element exists; the first
   * such element becomes the root for toFSP. An empty DocInput reports an error without parsing,
   * and any exception during parsing or name lookup is printed and yields false.
   */
  public boolean loadDoc(String DocInput, String DocNode, boolean isFilename) {
	  boolean result = false;
    if (DocInput.length() > 0) {
      try {
    	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
   	    dbf.setIgnoringElementContentWhitespace(true);
   	    // do not resolve external entities or DTDs
   	    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
   	    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
   	    dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    DocumentBuilder db = dbf.newDocumentBuilder();
	    if (isFilename) {
		    writeOutput("Loading document input.");
	    	// DocumentBuilder.parse(String) treats its argument as a URI.
	    	currentDoc = db.parse(DocInput);
	    } else {
	    	InputSource is = new InputSource(new StringReader(DocInput));
		    currentDoc = db.parse(is);
	    }

   	    // getElementsByTagName searches the whole tree in document order, so item(0) is the first
   	    // matching element at any depth.
   	    docnodelist = currentDoc.getElementsByTagName(DocNode);
	      if (docnodelist.getLength() > 0) {
		    currentdocnode = docnodelist.item(0);
		    docname = currentdocnode.getAttributes().getNamedItem("name").getNodeValue().
	          toUpperCase();
		    result = true;
	      }
	      else {
		    writeOutput("ERROR: No document found.");
	      }
      } //try
      catch(Exception e) {
    	  e.printStackTrace(System.err);
      } //catch

      if (result) {
	    writeOutput("Document successfully loaded.");
      }
      else {
	    writeOutput("Document load failed.");
      }
    }
    else {
      writeOutput("ERROR: No document input specified to load.");
    }

    return result;
  } //loadDoc

  /**
   * DOM names every text node "#text"; callers exclude "#comment" nodes separately.
   */
  private boolean isTextNode(Node currentNode) {
	  return currentNode.getNodeName().equals("#text"); 
  }

  public void writeHeader() {
	  writeFSPOutput("// /////////////////////////////////////////////////////////////////");
	  writeFSPOutput("// BEGIN Package: " + docname);
	  writeFSPOutput("// /////////////////////////////////////////////////////////////////");
  }

  public void writeFooter() {
	  writeFSPOutput("\n// /////////////////////////////////////////////////////////////////");
	  writeFSPOutput("// END Package: " + docname);
	  writeFSPOutput("// /////////////////////////////////////////////////////////////////");
  }

  /**
   * Scans only the given list, not deeper levels, and returns the first element whose name equals
   * nodeName exactly, or null.
   */
  private Node getChildNodeByName(NodeList constructNodeList,String nodeName) {
    Node currentNode = null;

    for (int loop = 0; loop < constructNodeList.getLength(); loop++) {
      currentNode = constructNodeList.item(loop);
      if (!isTextNode(currentNode) && !currentNode.getNodeName().equals("#comment")) {
        if (currentNode.getNodeName().compareTo(nodeName) == 0) {
          return currentNode;
        }
      }
    }
    return null;
  } //getChildNodeByName

  /**
   * Returns the attribute of the first matching child in lower case, or "" when either the child
   * or the attribute is absent; for fromRole="tns:Buyer" the result is "tns:buyer".
   */
  private String queryChildAttribute(NodeList constructNodeList, String nodeName,
		  String nodeAttribute){
       String value = "";
       Node aNode = null;
       Node itemNode = null;

       aNode = getChildNodeByName(constructNodeList,nodeName);
       if (aNode != null) {
         itemNode = aNode.getAttributes().getNamedItem(nodeAttribute);
         if (itemNode != null) {
         	value = itemNode.getNodeValue().toLowerCase();
         }
       }
       return value;
  } //queryChildAttribute

  /**
   * Each element child is built through processANode; children whose builder returns an empty
   * name, including elements no builder handles, add nothing, and the rest are joined with " ; ".
   * Two interactions named q and r under sequence label BUYSEQ give "BUYSEQQEXCHSEQ ;
   * BUYSEQREXCHSEQ". With ReturnFlag true the scan stops after the first non-empty name.
   */
  private String doChildren(NodeList constructNodeList, boolean ReturnFlag) {
	  String compositionName = "";
	  Node constructNode = null;
	  int constructcounter = 0;
	  String fsp = "";

	  for (int loop = 0; loop < constructNodeList.getLength(); loop++) {
	    constructNode = constructNodeList.item(loop);
	    if (!isTextNode(constructNode) && !constructNode.getNodeName().equals("#comment")) {
	      compositionName = processANode(constructNode,false);
	      if (compositionName.length() > 0) {
	        if (constructcounter > 0) {
	          fsp = fsp + " ; ";
	        }
	        constructcounter++;
	        fsp = fsp + compositionName;
	        if (ReturnFlag) return fsp;
	      }
	    }
	  }
	  return fsp;
	} //doChildren

  /**
   * The joined names are discarded here; top-level children produce output only through what their
   * builders write.
   */
  private void buildPackage(Node currentNode) {
    doChildren(currentNode.getChildNodes(),false);
  } //buildPackage

//GENERATE Choreography FSP from Choreography node
  private String buildChoreographyFSP(Node currentNode) {
	  NodeList constructNodeList = null;
	  String attributeName = "";
	  String compositionName = "";
	  String fsp = "";

	  constructNodeList = currentNode.getChildNodes();
	  attributeName = currentNode.getAttributes().getNamedItem("name").
	     getNodeValue().toUpperCase();
	  compositionName = attributeName;
	  ChoreographyList.add(compositionName);         //add to ChoreographyList
	  // Set before the children run so nested sequences are named after this choreography.
	  currChoreographyName = compositionName;
	  fsp = "||" + compositionName + " = (";
	  fsp = fsp + doChildren(constructNodeList,false);
	  fsp = fsp + ").";
	  writeFSPOutput(fsp);
	  return compositionName;
  } //buildChoreographyFSP

  //GENERATE Choice composition FSP from a Choice node
  public String buildChoiceFSP(Node currentNode) {
	  NodeList constructNodeList = null;
	  Node constructNode = null;
	  String compositionName = "";
	  String fsp = "";
	  String choicecompstr = "";
	  String processNodename = "";
      int item = 0;

	  constructNodeList = currentNode.getChildNodes();
	  // The count includes whitespace text and comment nodes; below two nodes nothing is written
	  // and "COMP" alone is returned.
	  if (constructNodeList.getLength() >= 2) {
	    // The + operators concatenate left to right, so an empty choiceList gives CHOICE01 and one
	    // earlier choice gives CHOICE11.
	    compositionName = "CHOICE"+choiceList.size()+1;
	    choiceList.add(compositionName);
	    // Saved so the per-branch clearing below does not lose labels collected before the choice.
	    LinkedList tempList = (LinkedList) actionList.clone();
	    fsp = compositionName + " = (";
	    choicecompstr = "\n||"+compositionName + "COMP = (" + compositionName;

	    for (int loop = 0; loop < constructNodeList.getLength(); loop++){
	      constructNode = constructNodeList.item(loop);
	      if (!isTextNode(constructNode) && !constructNode.getNodeName().equals("#comment")) {
	        item++;
	        if (item > 1) {
		      choicecompstr = choicecompstr + " || ";
	        }
	        // Cleared so getFirst below yields this branch's first action. A branch that adds no
	        // action, such as a perform, adds no alternative.
	        actionList.clear();//reset to length =0;
	        processNodename = processANode(constructNode,false);
	        // The first branch's process is not added to the composition; it appears only through
	        // its first label in the choice process.
	        if (item > 1) {
	 	      choicecompstr = choicecompstr + processNodename;
	        }
	        if (!actionList.isEmpty()) {
	          // Separates alternatives; the check skips the separator before the first one.
	          if (!fsp.endsWith("(")) fsp = fsp + " | ";
	          fsp = fsp + actionList.getFirst();//gets the first element of the local action list
	          fsp = fsp + " -> END ";
	        }
	      }
	    }
	    // With no alternative the choice process is just "NAME = END.".
	    fsp = fsp.endsWith("(") ? compositionName + " = END." : fsp + ").";
	    choicecompstr = choicecompstr + ").";
        fsp = fsp + choicecompstr;
        writeFSPOutput("// build Choice composition");
        writeFSPOutput(fsp);
        // Restoring the saved list drops every label gathered inside the branches, so an enclosing
        // choice sees only labels from before this one.
        actionList = tempList;
      }
      return compositionName + "COMP";
  } //end buildChoiceFSP

  //GENERATE Perform composition FSP from Perform node
  public String buildPerformFSP(Node currentNode) {
    String compositionName = "";
    Node namenode = currentNode.getAttributes().getNamedItem("choreographyName");
    if (namenode != null) {
      compositionName = namenode.getNodeValue().toUpperCase();
    }
    else {
       compositionName = "UNKNOWN";
    }
    return compositionName;
   } //buildPerformFSP

  //GENERATE Sequence  FSP from Sequence node
  public String buildSequenceFSP(Node currentNode,boolean hasname,boolean addAlphabet) {
	NodeList constructNodeList = null;
	String compositionName = "";
	String fsp = "";

    constructNodeList = currentNode.getChildNodes();
    compositionName = currChoreographyName + "SEQ";
    if (SequenceList.contains(compositionName)) //sequence name already created
       compositionName = compositionName + SequenceList.size()+1;
    // Set before doChildren so the interactions below take this prefix.
    currProcessLabel = compositionName;
    SequenceList.add(compositionName);             //add new name sequence to SequenceList
    fsp = doChildren(constructNodeList,false);
    fsp = compositionName + " = " + fsp + ";END.";
    writeFSPOutput(fsp);
    return compositionName;
  } //buildSequenceFSP

  /**
   * Each exchange child yields a one-action process "NAME = (label -> END)." and its label is
   * appended to actionList; the result is those definitions followed by "BASEEXCHSEQ =
   * n1;n2;END.", which runs them in order. Without exchange children only "BASEEXCHSEQ = END."
   * remains.
   */
  public String buildExchangesFSP(NodeList constructNodeList, String partner1,
								  String partner2, String operation,
								  String compositionName) {
	Node currentNode = null;
	Node actionNode = null;
	String fsp = "";
	String fspseq = "";

    // Built from the base name before the loop changes compositionName.
    fspseq = compositionName + "EXCHSEQ = ";
    for (int loop = 0; loop < constructNodeList.getLength(); loop++) {
      currentNode = constructNodeList.item(loop);
      if (!isTextNode(currentNode) && !currentNode.getNodeName().equals("#comment")) {
        if (currentNode.getNodeName().compareTo("exchange") == 0) {
        	String action = "unknown";
          	actionNode = currentNode.getAttributes().getNamedItem("action");
          if (actionNode != null) {
            action = actionNode.getNodeValue().toLowerCase();
          }
          // The name accumulates across exchanges: with base BUYSEQQ and operation query, a
          // request then a respond give BUYSEQQqueryrequest and BUYSEQQqueryrequestqueryrespond.
          compositionName = compositionName + operation + action;
          wsaction wsa = new wsaction(action,partner1,partner2,operation,"infotype","");
          // For respond, switchPartners is called on the label object before it is rendered and
          // stored.
          if (action.equals("respond")) {
        	wsa.switchPartners();
          } //if
          fsp = fsp + compositionName + " = (";
          fsp = fsp + wsa.toString();
          fsp = fsp + " -> END).\n";
          fspseq = fspseq + compositionName + ";";
          actionList.add(wsa.toString());
        } //exchange
      } //not TextNode & comment
    } //for
    fspseq = fspseq + "END.";
    fsp = fsp + fspseq;
    return fsp;
  } //buildExchangesFSP

  //GENERATE Interaction composition FSP from Interaction node + exchanges
  public String buildInteractionFSP(Node currentNode) {
	NodeList constructNodeList = null;
	String compositionName = "";
	String fsp = "";
	Node namenode = null;
	Node operationnode = null;
	String operation = "";
	String partner1 = "";
	String partner2 = "";


    constructNodeList = currentNode.getChildNodes();
    namenode = currentNode.getAttributes().getNamedItem("name");
    if (namenode != null) {
      compositionName = namenode.getNodeValue().toUpperCase();
    }
    else {
      // Concatenation: with three labels collected the fallback name is INTERACTION31.
      compositionName = "INTERACTION" + actionList.size()+1;
    }
    operationnode = currentNode.getAttributes().getNamedItem("operation");
    if (operationnode != null) {
       operation = operationnode.getNodeValue().toLowerCase();
    }
    else {
       operation = "unknown";
    }

    partner1 = queryChildAttribute(constructNodeList,"participate","fromRole");
    partner2 = queryChildAttribute(constructNodeList,"participate","toRole");
    // A role with text before a colon keeps only the second colon-separated segment, so tns:buyer
    // becomes buyer and a:b:c becomes b; a colon at index 0 leaves the role unchanged.
    if (partner1.indexOf(":") > 0)
    	partner1 = partner1.split(":")[1];
    if (partner2.indexOf(":") > 0)
    	partner2 = partner2.split(":")[1];
    
    fsp = buildExchangesFSP(constructNodeList,partner1,partner2,operation,
    				        currProcessLabel+compositionName);
	writeFSPOutput(fsp);
    return currProcessLabel+compositionName+"EXCHSEQ";
  } //buildInteractionFSP

  /**
   * Dispatches on the exact element name; any other name returns "", so doChildren ignores the
   * element. addAlphabet is passed on only to sequences.
   */
  private String processANode(Node currentNode, boolean addAlphabet) {
     String currentNodeString = "";

     if (currentNode.getNodeName().compareTo("choreography") == 0) {
       currentNodeString = buildChoreographyFSP(currentNode);
     }

     if (currentNode.getNodeName().compareTo("sequence") == 0) {
       currentNodeString = buildSequenceFSP(currentNode,true,addAlphabet);
     }

     if (currentNode.getNodeName().compareTo("interaction") == 0) {
       currentNodeString = buildInteractionFSP(currentNode);
     }

     if (currentNode.getNodeName().compareTo("choice") == 0) {
       currentNodeString = buildChoiceFSP(currentNode);
     }

     if (currentNode.getNodeName().compareTo("perform") == 0) {
       currentNodeString = buildPerformFSP(currentNode);
     }
     return currentNodeString;
   } //processANode

  /**
   * Must follow a successful loadDoc, since buildPackage reads the element it stored.
   */
  public boolean toFSP()
  {
      boolean result = false;

      writeHeader();
      buildPackage(currentdocnode);
      writeFooter();
      return result;
   } //toFSP
} //class WSCDL2FSP
