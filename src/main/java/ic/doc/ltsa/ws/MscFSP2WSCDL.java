package ic.doc.ltsa.ws;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import mscedit.BMSC;
import mscedit.HMSC;
import mscedit.Instance;
import mscedit.Link;
import mscedit.MSCEditorControl;
import mscedit.Specification;
import mscedit.Transition;

/**
 * Builds WS-CDL text from an MSC specification by appending sections to wscdl_translation in
 * order.
 */
public class MscFSP2WSCDL {
		
	private String wscdl_translation;
	
	//keeps reference to the MSC Specification object
	private Specification msc_spec;
	
	//MSC specified in XML
	private String msc_xml = "";
	
	//MSC specified in FSP
	private String msc_fsp = "";	
		
	//create instance of MSClControl to perform operations on MSC specification
	private MSCEditorControl mec = null; 
	
	//LinkedList of scenario
	private LinkedList scenarioactions;
	
	//stores the names of FSP processes used
	private LinkedList FSPProcessList;
		
	//stores the name of the method call which contain action calls
	private LinkedList callStack;
	
	//keep a list to keep track of the variables used
	private LinkedList varList;

	//Filtering information
	private boolean isXMLFile;
	
	private boolean isFiltered;
	private String instanceFilter="";
	private String origInstanceFilter="";
	
	private void initvars(){
		wscdl_translation = "";
		FSPProcessList = new LinkedList();
		callStack = new LinkedList();
		varList = new LinkedList();
		isFiltered = false;
		
	}
	
	///Returns the specification object
	public Specification getSpecification(){
		return msc_spec;
	}

	/** Instance Filter Functions  */
	public void setInstanceFilter(String filter){
		origInstanceFilter = filter;
		// The lower-cased filter is compared with partner names. The original casing is kept for
		// the "HMSC_" label. Only the exact string "All" turns filtering off.
		instanceFilter = filter.toLowerCase();
		if(filter.equals("All"))
			isFiltered = false;
		else
			isFiltered = true;
	}
	
	
	///Performs conversion from XML MSC to FSP 
	private String getFSPfromMSCXML(String filename)
	{
	
		return mec.doSynthesiseFromFile(new File(filename));
	}
	
	//Return LTS of the MSC
	public String getFSP(){
	
		return msc_fsp;
	}
	
	//constructor called with a string that represents the source of the MSC specification
	//which can be a filename or the MSC in XML format
	public MscFSP2WSCDL(String msc_source, boolean isFile){
		super();
		
		initvars();
		mec = new MSCEditorControl(null);
		isXMLFile = isFile;
		// Only the file form loads msc_spec and msc_fsp. From an XML string, toWSCDL returns ""
		// and the FSP lookups return "".
		if(isXMLFile){
			//load the specification from the file and synthesise its FSP
			msc_spec =  mec.getSpecificationFromFile(new File(msc_source));
			msc_fsp = mec.doSynthesiseFromFile(new File(msc_source));			
		}else{
			msc_xml = msc_source;
		}
					
		//initialise LinkedLists
		scenarioactions = new LinkedList();
	}
	
	/**
	 * Keeps varList free of duplicates. The result is always false.
	 */
	private boolean addVar(String varname){
		boolean result=false;
		
	  if (!varList.contains(varname))
	  	varList.add(varname);
		return result;
	}
	
	/**
	 * Every section is called with addline true, so the output starts with a newline.
	 */
	private void addtoWSCDL(String bpel, boolean addline){
		if (addline)
			wscdl_translation = wscdl_translation + "\n";
		wscdl_translation = wscdl_translation + bpel;
	}

	//function to build information types
	private void buildInformationTypes(){
		addtoWSCDL("<!-- Information types and tokens used later on -->",true);
		addtoWSCDL("	<informationType name=\"correlationId\" type=\"xsd:string\"/>",true);
	}

	//function to build role types
	private void buildRoleTypes(){
		String Role = "";
		//build roletypes
		addtoWSCDL("<!-- Role types  -->",true);
		//get roles first
		Iterator roles = getRoles().iterator();
		while(roles.hasNext()){
			Role = (String)roles.next();
			addtoWSCDL("	<roleType  name=\""+Role+"Role\">",true);
			addtoWSCDL("		<behavior name=\""+Role+"Activity\" interface=\"tns:"+Role+".wsdl\"/>",true);
			addtoWSCDL("	</roleType>",true);			
		}
	}
	
	//function to build relationship types
	private void buildRoleRelationships(){
		String Role = "";

		//build relationship types
		addtoWSCDL("<!-- Connecting various roles together           -->",true);
		//get roles first
		Iterator roles = getRoles().iterator();
		while(roles.hasNext()){
			Role = (String)roles.next();
			addtoWSCDL("	<relationshipType name=\""+Role+"Advisor\">",true);
			addtoWSCDL("		<role type=\""+Role+"Role\"/>",true);
			addtoWSCDL("	</relationshipType>",true);			
		}
	}	
	
	//function to build channels
	private void buildChannels(){
		String Role = "";
		addtoWSCDL("<!-- Define some channels on a per role basis                                 -->",true);

		Iterator roles = getRoles().iterator();
		while(roles.hasNext()){
				Role = (String)roles.next();
				addtoWSCDL("	<channelType name=\""+Role+"Channel\" action=\"request\">",true);				
		}
	}
	
	//delivers a list of the distinct instance names in all bMSCs
	private LinkedList getRoles(){
			// Distinct instance names in order of first appearance across all bMSCs. Each build
			// method calls this, so roles appear in the same order in every section.
			BMSC bMscelem = null;
			Instance inst;
		  LinkedList components;
		   		  
		  components = new LinkedList(); 
		  //collect the instances of every bMSC in the specification
		  Iterator cit = msc_spec.getBMSCs().iterator();
		  while(cit.hasNext()){
		  		bMscelem = (BMSC)cit.next();
				Iterator instances = bMscelem.getInstances().iterator();
					while(instances.hasNext()){
						inst = (Instance)instances.next();
						//add the instance if not already in the list
							if(!components.contains(inst.getName()))
								components.add(inst.getName());			
				}
		  }
		  return components;
	}
	
	//create the WSCDL for the communication
	private void createtemplateFooter()
	{
		addtoWSCDL("</package>",true);
	}

	private void buildVariables(){
		addtoWSCDL("	<variables>",true);
		addtoWSCDL("	<variable name=\"request\" messageType=\"processdef:requestMessage\" />",true);		
		addtoWSCDL("	</variables>",true);		
	}
	
	//create the WSCDL for the communication
	private void createtemplateHeader(String process_name)
	{
		// Resets the buffer, so each toWSCDL call starts fresh instead of appending to earlier
		// output.
		wscdl_translation="";
		addtoWSCDL("<package name=\""+process_name+"\"",true);
		addtoWSCDL("	version=\"1.0\"",true);
		addtoWSCDL("	targetNamespace=\"http://www.w3.org/2004/04/ws-chor/cdl\"",true);
		addtoWSCDL("	suppressJoinFailure=\"yes\"",true);
		addtoWSCDL("	xmlns=\"http://www.w3.org/2004/12/ws-chor/cdl\"",true);
		addtoWSCDL("	xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"",true);
		addtoWSCDL("	xsi:schemaLocation=\"http://www.w3.org/2004/12/ws-chor/cdlws-cdl3.xsd\"",true);
		addtoWSCDL("	xmlns:ppt=\"http://partner.com/services/partner\">",true);			
	}
	
	private String createtemplatePartner(String name, String linkType, String role){
		String partnerstr = "";
		//build partners
		partnerstr = partnerstr + "	<partner";
		partnerstr = partnerstr+ " name=\""+name+"\"";
		partnerstr = partnerstr+ " serviceLinkType=\""+linkType+"\"";
		partnerstr = partnerstr+ " myRole=\""+role+"\"";
		partnerstr = partnerstr + "/>";
		
		return partnerstr;
	}
	
	//returns a string of the given number of tabs
	private String buildTabs(int tablevel)
	{
		// A level of zero or less gives "".
		String tabstr="";
		for (int tab = 0; tab < tablevel; tab++)
		{
			tabstr = tabstr + "\t";
		}
		return tabstr;
	}
	
	private void createtemplatePartners()
	{
		addtoWSCDL("\n<partners>",true);
		addtoWSCDL(createtemplatePartner("customer","slt:customerLinkType","myrole"),true);
		
		addtoWSCDL("\n</partners>",true);
	}

	/**
	 * Returns the first bMSC with this name, or null if none matches.
	 */
	private BMSC getBMScByName(String name){
		boolean found = false;
		BMSC foundBMSc = null;
		List bMScs;
	  BMSC bMscelem;
	  Iterator bMScIterator;

	  bMScs = msc_spec.getBMSCs();			
	  bMScIterator = bMScs.iterator();
  	while(bMScIterator.hasNext() && !found){
  		bMscelem = (BMSC)bMScIterator.next();
  		//is this the bMSC
				if(bMscelem.getName().equals(name)){
					found = true;
					foundBMSc = bMscelem;
				}
		}
		return foundBMSc;
	}
	
	/**
	 * Builds "action_from_to_method" from a link name of the form "...,action_method". For
	 * example, "m,reply_getQuote" from A to B gives "reply_A_B_getQuote". Without a comma or
	 * underscore the action is "invoke". With no underscore, the whole name is the method, so
	 * "order" gives "invoke_A_B_order".
	 */
	private bpelaction link2BPELAction(Link alink){
		String actionstring="";
		//find the last index of the ','
		int start = alink.getName().lastIndexOf(",");
		int end = alink.getName().lastIndexOf("_");
		if(start >= 0 && end >= 0){
			//this is a web services link
			actionstring = alink.getName().substring(start+1,end)+"_";
			actionstring = actionstring+alink.getFrom()+"_";
			actionstring = actionstring+alink.getTo()+"_";
			actionstring = actionstring+alink.getName().substring(end+1);
		}else{
			actionstring = actionstring+"invoke"+"_";
			actionstring = actionstring+alink.getFrom()+"_";
			actionstring = actionstring+alink.getTo()+"_";
			actionstring = actionstring+alink.getName().substring(end+1);			
		}
		return new bpelaction(actionstring);
	}
	
	/**
	 * Rewrites an FSP action "from.to.action_method" into "action_from_to_method". For example,
	 * "a.b.invoke_buy" becomes "invoke_a_b_buy". A missing dot or underscore leaves that part
	 * empty.
	 */
	private bpelaction fspAction2BPELAction(String fspactionstr){
		String bpelactionstring="";
		String from="";
		String to="";
		String action="";
		String method="";
		
		int start=0, end=0;
		start = 1;
		end = fspactionstr.indexOf(".");
		if(end > 0)
			from = fspactionstr.substring(0,end);

		start = end;
		end = fspactionstr.indexOf(".",start+1);
		if(end > 0)
			to = fspactionstr.substring(start+1, end);

		start = end;
		end = fspactionstr.indexOf("_",start);
		if(end > 0)
			action = fspactionstr.substring(start+1, end);

		start = end;
		end = fspactionstr.length();
		method = fspactionstr.substring(start+1, end);

		bpelactionstring = action+"_";
		bpelactionstring = bpelactionstring+from+"_";
		bpelactionstring = bpelactionstring+to+"_";
		bpelactionstring = bpelactionstring+method;  
		
		return new bpelaction(bpelactionstring);
	}	
	
	/**
	 * Orders links by time index 1..size. Links whose index falls outside that range are dropped.
	 * Links sharing an index keep their list order.
	 */
	private List sortActionListbyTime(List listtosort){
		LinkedList sortedList = new LinkedList();
		int count;
		for(count = 1; count<=listtosort.size();count++){
			Iterator actions = listtosort.listIterator();
			while(actions.hasNext()){
				Link nextLink = (Link)actions.next();
				if(nextLink.getTimeIndex() == count)
					sortedList.add(nextLink);
			 }
		}
		return sortedList;
	}
	
	
	/**
	 * Returns name the first time, then name1, name2 and so on, for example "aBuy", "aBuy1".
	 * FSPProcessList is reset only by initvars, so numbering carries on across toWSCDL calls on
	 * the same object.
	 */
	private String GenerateUniqueProcessName(String name){
		String newName=name;
		int index=1;
		
		while(FSPProcessList.contains(newName)){
			newName = name+index; 
			index++;
		}
		FSPProcessList.add(newName);
		return newName;
	}
	
	/**
	 * Appends the actions of the named bMSC, then follows each HMSC transition leaving it.
	 * Transitions back to a bMSC on the current path are not followed; a self-loop opens a while
	 * block instead.
	 */
	private String translateScenario(String bMSC_name){

		BMSC scenarioBMSC = getBMScByName(bMSC_name);	
		Link nextLink;
		bpelaction bpa=null;	  

		List timedactions=null;
		String translation = "";
		boolean isrepeating = isRepeatingScenario(bMSC_name);

		if(isrepeating){
			//a self-loop wraps this scenario's interactions in a while
			translation += "<while condition=\"bpws:getVariableData(\'variable\',\'part\')\">\n<sequence>\n";
		}
		
		
		timedactions = sortActionListbyTime(scenarioBMSC.getLinks());
		
		Iterator actions = timedactions.listIterator();
		scenarioactions.clear();
		while(actions.hasNext()){
			nextLink = (Link)actions.next();
			bpa = link2BPELAction(nextLink);
			if(bpa != null)
				scenarioactions.add(bpa);		
		}	
		
		Iterator bpelactions = scenarioactions.listIterator();
		while(bpelactions.hasNext()){
			bpa = (bpelaction)bpelactions.next();
			WSInteraction wsi = new WSInteraction(bpa);
				translation += wsi.toWSCDL()+"\n";			
		}
		if(isrepeating)
			translation += "</sequence>\n</while>\n";
        
		callStack.add(bMSC_name);
		HMSC hMsc = msc_spec.getHMSC();
    Iterator transitions = hMsc.getTransitions().iterator();
    
    while (transitions.hasNext())
    {
      Transition trans = (Transition)transitions.next();

      // Search all outbound transitions from the bMSC passed
      if (trans.getFrom().equals(bMSC_name)){
      	// Test if it's a recursive call.
      	if (!trans.getTo().equals(bMSC_name) && !callStack.contains(trans.getTo()))
					translation += translateScenario(trans.getTo());
      }
    }
		callStack.remove(bMSC_name);
		
    return translation;
    
	}

	
/* function to detect whether given scenario is repeating */
	private boolean isRepeatingScenario(String scenario){
		boolean result = false;
		HMSC hMsc = msc_spec.getHMSC();
    Iterator transitions = hMsc.getTransitions().iterator();
    
    while (transitions.hasNext())
    {
      Transition trans = (Transition)transitions.next();
      // Search all outbound transitions from the bMSC passed
      if (trans.getFrom().equals(scenario)){
      	if (trans.getTo().equals(scenario)){
        	result = true;
      	}
      }
		}
			return result;			
	}		
	
	/**
	 * Searches the FSP for the given component and returns the string of the component
	 * body preceding the deterministic keyword
	 * @param component_name, name of the component
	 * @return component body
	 */
	public String getComponentFSPBody(String component_name){
		// Returns the text between "////Component <name>" and the next "deterministic", with
		// neither marker included. A marker at index 0 is treated as not found.
		String componentBody = "";
		String componentID = "////Component "+component_name;
		String componentendID = "deterministic";
		int start=0, end=0;
		if(msc_fsp.length()>0){
				//get index for component keyword
				start = msc_fsp.indexOf(componentID);
				if(start>0){
					end = msc_fsp.indexOf(componentendID, start);
					if (end > 0){
						componentBody = msc_fsp.substring(start+componentID.length(), end);
					}
				}
		}
		return componentBody;		
	}
	
	/**
	 * Searches the FSP for the numbered process of the given component and returns
	 * the process body up to and including the next ","
	 * @param component_name, name of the component
	 * @param number, number of the process
	 * @return process body
	 */
	public String getComponentProcessByNo(String component_name,int number){
		String componentID=component_name+"_N"+number;
		return getComponentProcessByLabel(componentID,",");
	}
	
	/**
	 * Searches the FSP for the given process label and returns the string of the
	 * process body up to and including the given end string
	 * @param component_label, label of the process
	 * @param component_end, string that ends the process body
	 * @return process body
	 */
	public String getComponentProcessByLabel(String component_label,String component_end){
		// Returns the text after "label = " up to and including the first end string found after
		// it. For example, with "P1 = (a -> P2)," and end ",", this returns "(a -> P2),". Returns
		// "" when msc_fsp is empty, when the end string is absent, or when the label is absent or
		// at index 0.
		String componentBody = "";
		String componentID = component_label+" = ";
		String componentendID = component_end;
		int start=0, end=0;
		if(msc_fsp.length()>0){
				//get index for component keyword
				start = msc_fsp.indexOf(componentID);
				if(start>0){
					end = msc_fsp.indexOf(componentendID, start);
					if (end > 0){
						componentBody = msc_fsp.substring(start+componentID.length(), end+componentendID.length());
					}
				}
		}
		return componentBody;		
	}
	
	public String getComponentProcessAdjByLabel(String component_name,int number){
		String componentBody = "";
		String componentID = component_name+"_N"+number+"_Adj"+" = ";
		String componentendID = ")";		
		int start=0, end=0;
		if(msc_fsp.length()>0){
				//get index for component keyword
				start = msc_fsp.indexOf(componentID);
				if(start>0){
					end = msc_fsp.indexOf(componentendID, start);
					if (end > 0){
						componentBody = msc_fsp.substring(start+componentID.length(), end+componentendID.length());
					}
				}
		}
		return componentBody;		
	}

	/**
	 * An invoke is written only when filtering is on and one of its partners equals the
	 * lower-cased filter; otherwise it yields "". A reply is always written, and both of its
	 * branches build the same text. Any other action yields "".
	 */
	private String translateBPELAction(int tab, bpelaction bpa) {
		String strName="";
		String strAction="";

		if(bpa.getAction().equals("invoke")){
			//is it filtered 
			if(isFiltered && (bpa.getPartner1().equals(instanceFilter) || bpa.getPartner2().equals(instanceFilter))){
					if(isFiltered && (bpa.getPartner1().equals(instanceFilter))){
							strName = GenerateUniqueProcessName(bpa.getPartner1()+bpa.getOperation());
							strAction = buildTabs(tab) + strName+bpa.getPartner2()+"ppt:"+bpa.getPartner2()+bpa.getOperation();
					}else{
							strName = GenerateUniqueProcessName(bpa.getPartner2()+"receive");
							strAction = buildTabs(tab) + strName+bpa.getPartner2()+"ppt:"+bpa.getPartner2()+bpa.getOperation();
					} 
			}else{
				return "";
			}
		}
		if(bpa.getAction().equals("reply")){
				strName = GenerateUniqueProcessName(bpa.getPartner1()+bpa.getOperation());
				if(isFiltered && (bpa.getPartner1().equals(instanceFilter))){
						strAction = buildTabs(tab)+strName+bpa.getPartner2()+"ppt:"+bpa.getPartner2()+bpa.getOperation();
				}else{
						strAction = buildTabs(tab)+strName + bpa.getPartner2()+"ppt:"+bpa.getPartner2()+bpa.getOperation();
				}
		}
		//keep track of variables used;
		if(strAction.length()>0){
			// The operation is recorded only when output was produced.
			addVar(bpa.getOperation());
		}

    return strAction;
		
	}

	/**
	 * Translates each action between successive " -> " separators that follow "s_<label> -> ". The
	 * text after the last separator is not translated. The +4 skips the " -> " itself.
	 */
	private String buildScenario(int tablevel, String curr_process_part, String curr_process_label){
		String scenario_label = "";
		int action_start=0, action_end=0;	
		String curr_action="";
		String bpel = "";

		//get Scenario name
		scenario_label = "s_"+curr_process_label+" -> ";
		//get index of scenario
		action_start = curr_process_part.indexOf(scenario_label)+scenario_label.length();

		action_end = action_start;

		while(action_end > 0){

			action_end = curr_process_part.indexOf(" -> ", action_start);	
			if(action_end > 0){
				curr_action = curr_process_part.substring(action_start,action_end);
				//create bpelaction
				bpelaction curr_bpa  = fspAction2BPELAction(curr_action);
				//translate bpelactions to BPEL
				bpel += translateBPELAction(tablevel, curr_bpa);
				//move to next action
				action_start = action_end+4;
			}
		}
		return bpel;
	}

	//function to translate the body of the component into BPEL interactions	
	private String translateComponentBody(int tablevel, String process_name, String process, String acc_body){
		String bpel = "";
		String curr_bpel="";
		String temp_bpel="";
		String curr_process="";
		String curr_process_part="";
		String curr_process_label="";		
		String end_marker="";

		int choice_start=0;
		int choice_count=0;
		boolean has_choices=false;
		
		int process_start=0;
		int process_part_start=0;
		//determine action within process
		
		curr_process = process;
		
		if(process.length()<1)
			return "";
		
		/**
		 * This is a set of choices
		 */
		choice_start = curr_process.indexOf("|");

		if(choice_start > 0){

			has_choices = true;
			
			choice_start = 0;
			choice_count = 0;
			// Counts the "|" marks, so the choices number choice_count + 1. For example, "(a|b|c)"
			// gives choice_count 2 and three cases. The loop ends once choice_start reaches the
			// last character.
			while (choice_start < (curr_process.length()-1)){						
				choice_start = curr_process.indexOf("|",choice_start+1);
				if(choice_start == -1)
					choice_start = curr_process.length()-1;
				else
					choice_count++;
			}

			
			if(has_choices){
				bpel += "\n"+buildTabs(tablevel)+"<switch name=\"test\">";
				tablevel++;				
			}

			int choice=0;
			int choicemarkcount=0;
			int oldprocess_start=0;
			
			for(choice=0;choice<=choice_count;choice++){
					//get start position of the choice
					process_start=0;
					choicemarkcount=0;

					while(choicemarkcount<choice){
						oldprocess_start = process_start;		
						process_start = curr_process.indexOf("|",process_start+1)+1;
						if(process_start==0)
							process_start=oldprocess_start;
						choicemarkcount++;						
					}
					
					//move on to next part
					process_start = curr_process.indexOf("internalAction -> ", process_start);
					
					// After the counting loop, choice_start holds length-1, so this branch runs
					// for every non-trivial choice body.
					if(choice_start > 0){
						//check ending						
						choice_start = curr_process.indexOf("|",process_start);
						if(choice_start < 0){
								// The choice label ends at the next "|". For the last choice it
								// stops before a trailing ")," (length-2) or before the last
								// character (length-1).
								if(curr_process.endsWith("),"))
									choice_start = curr_process.length()-2;
								else
									choice_start = curr_process.length()-1;
						}
							
						end_marker="internalAction -> ";
						//Get Part that describes this process label
						process_start = curr_process.indexOf(end_marker,process_start);
						curr_process_label = curr_process.substring(process_start+end_marker.length(), choice_start).trim();
						// A label already on callStack ends this path and clears the stack. This
						// stops cycles between processes from recursing without end.
						if(callStack.contains(curr_process_label))
						{
							callStack.clear();	
							process_start += curr_process_label.length()+1;
						}else{
							callStack.add(curr_process_label);
							temp_bpel = translateComponentBody(tablevel, curr_process_label, getComponentProcessByLabel(curr_process_label,","),"");
							if(temp_bpel.length()>0){
								temp_bpel = "\n"+buildTabs(tablevel)+"<case condition=\"bpws:getVariableData('scenario','no')\">\n"+buildTabs(tablevel)+"<sequence>"+temp_bpel;
								temp_bpel += "\n"+buildTabs(tablevel)+"</sequence>";
								temp_bpel += "\n"+buildTabs(tablevel)+"</case>";
								bpel += temp_bpel;
							}
						}
					}	
			}
		}else{		
					//adjoined process
					if(process_name.endsWith("Adj")){
								if (curr_process.indexOf("endAction") <= 0){
								end_marker="internalAction -> ";
								choice_start = curr_process.indexOf(";");
								if(choice_start < 1){
									choice_start = curr_process.length()-1;
									//is the last character ")",move before it
									if(choice_start-1 == curr_process.indexOf(")"))
										choice_start = curr_process.indexOf(")");
								}							
								curr_process_label =curr_process.substring(end_marker.length()+1,choice_start);
								//translate the first part, then the part after the ";"
								bpel = translateComponentBody(tablevel, curr_process_label, getComponentProcessByLabel(curr_process_label,";"),"");
								String adj_process = getComponentProcessByLabel(curr_process_label,",");
								if(adj_process.length()>0){
									int adj_start = adj_process.indexOf(";");
									String adj_part=adj_process.substring(adj_start+1, adj_process.indexOf(","));
									bpel += translateComponentBody(tablevel, adj_part, getComponentProcessByLabel(adj_part,","), curr_bpel);																								
								}
								bpel = acc_body + bpel;
						}else{
								bpel += acc_body;
						}	 
					}else{											
								// A process containing "endAction" is a final state and yields ""
								// here, dropping acc_body.
								if(process.indexOf("endAction") <= 0){									
										/**
										 * Execute when not in final state only
										 */
										process_start=0;
										// A ";" marks an adjoined sequence, and its label is the
										// text before it. Without one, the label lies between
										// "internalAction -> " and "),".
										process_part_start=curr_process.indexOf(";");
										if(process_part_start < 1){
											end_marker="internalAction -> ";
											process_start=curr_process.indexOf(end_marker)+end_marker.length();
											process_part_start=curr_process.indexOf("),");
										}
	
										/** The initial index should be the start of the process */										
										curr_process_label =curr_process.substring(process_start,process_part_start);
										//get complete context
										curr_process_part = getComponentProcessByLabel(curr_process_label, "END).");
										
										/** Check if process part is an adjoin case */
										if(curr_process_part.indexOf(";") > 0){
											curr_process_part = curr_process_part.substring(0,curr_process_part.indexOf(",")+1);
											curr_bpel = translateComponentBody(tablevel, curr_process_label, getComponentProcessByLabel(curr_process_label,","),curr_bpel);
										}else{
											//translate action here!!
											curr_bpel = buildScenario(tablevel, curr_process_part, curr_process_label);
										}
										
										// Text after the ";" up to the last character names the
										// next process to translate.
										if (process_part_start < (curr_process.length()-1)){
											
											curr_process_label =curr_process.substring(process_part_start+1,(curr_process.length()-1)).trim();								
											if(curr_process_label.length() > 0){
													temp_bpel = getComponentProcessByLabel(curr_process_label,")");
												bpel += translateComponentBody(tablevel, curr_process_label, temp_bpel,curr_bpel);
											}else{
												if(curr_bpel.length()>0)
													bpel += curr_bpel;
												else
													bpel ="";
											}
									}else{
											if(curr_bpel.length()>0)
												bpel += curr_bpel;
											else
												bpel ="";
									}
							}
						}
					}
					
		// Closes the switch at the level it was opened at.
		if(has_choices){
			tablevel--;
			bpel+="\n"+buildTabs(tablevel)+"</switch>";
		}
		return bpel; 
	}
	

	//create the WSCDL for the communication
	private String createtemplateBody()
	{
		String hmsc_process="";
		String hmsc_process_label="HMSC_"+origInstanceFilter;
		String body="";
		body +="<!-- define the choreography                                                 -->\n";
		body +="	<!-- The choreography describes the interaction between the roles on the basis   -->\n";
		body +="	<!-- of their behaviors.                                                         -->\n";		
		body +="<choreography name=\"testroot\" root=\"true\">\n";
		body +="<sequence>\n";		
	  callStack.clear();
		// hmsc_process is empty, so this returns "" at the length check. The choreography content
		// comes from the init transitions below.
		body += translateComponentBody(2,hmsc_process_label,hmsc_process,"");
		
		
		
		HMSC hMsc = msc_spec.getHMSC();
    Iterator transitions = hMsc.getTransitions().iterator();
    
    while (transitions.hasNext())
    {
      Transition trans = (Transition)transitions.next();
      // Search all outbound transitions from the init node
      if (trans.getFrom().equals("init")){
					body += translateScenario(trans.getTo());
      }
    }						
		body +="</sequence>\n";
		body +="</choreography>\n";
		
		return body;
	}
	
	//Generates the WSCDL translation of this MSC. 
	public String toWSCDL()	{
		
	   String body="";
	   if (msc_spec != null){
	   	
			createtemplateHeader("test");
			buildInformationTypes();
			buildRoleTypes();
			buildRoleRelationships();			
			buildVariables();
	   	body = createtemplateBody();
	   	addtoWSCDL(body,true);
	   	createtemplateFooter();
	   	return wscdl_translation;
				
	   	
	   }else{
	   	//Perform no translation
	   	return "";
	   }		
	}


}
