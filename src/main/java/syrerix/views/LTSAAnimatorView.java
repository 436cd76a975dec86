package syrerix.views;

import ic.doc.ltsa.AnimWindow;
import ic.doc.ltsa.lts.Analyser;
import ic.doc.ltsa.lts.CompactState;
import ic.doc.ltsa.lts.CompositeState;
import ic.doc.ltsa.lts.EventManager;
import ic.doc.ltsa.lts.LTSInput;
import ic.doc.ltsa.lts.LTSOutput;
import ic.doc.ltsa.lts.RunMenu;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JFrame;

import syrerix.editors.MultiPageEditor;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;

/**
 * View that embeds the LTSA animator window for the current state of the editor.
 * It can also show tabs with the alphabet and the transitions of the
 * currently selected machine.
 */
public class LTSAAnimatorView extends ViewPart  implements ISelectionListener{

    private MultiPageEditor mpe;
    private CTabFolder container;
    private LTSADrawTable tableViewer;
    public DrawCanvas drawCanvas;
    private SashForm sash_form;
    private Composite composite;
    private Composite thisparent;
    List list = new ArrayList();

    private StyledText alphabetText;
    private StyledText transitionsText;
    
    /** Analyser for the current state of the editor
     * @see ic.doc.ltsa.lts.Analyser
     */
    private Analyser analyser = null;
    SyreRixIO eio = new SyreRixIO();

    /**
     * An instance of an Animator
     * @see ic.doc.ltsa.AnimWindow
     */
    JFrame animator = new JFrame();
    
    /**
     * Event manager handed to the analyser
     * @see ic.doc.ltsa.lts.EventManager
     */
    EventManager eman = new EventManager();

    /**
     * The AWT frame embedded through SWT_AWT
     * @see org.eclipse.swt.awt.SWT_AWT
     */
    Frame frame = null;
    
    /**
     * The currently selected machine
     * 
     */
    CompactState mach = null;
    
    /**
     * The composite state
     * 
     */
    CompositeState CState;

    int[] lastEvent;
    int[] prevEvent;
    String lastName;

    /**
     * A count of the number of machines
     * 
     */
    int Nmach = 0;
    
    /**
     * If we have a composite in our FSP
     * 
     */
    int hasC = 0;
    
    /**
     * The machines to track, followed by the composition if there is one
     * @see ic.doc.ltsa.lts.CompactState
     */
    CompactState[] sm;

    /** Per machine flag: machine has an action */
    boolean[] machineHasAction;
    
    /**
     * Per machine flag: machine is to be drawn
     */
    boolean[] machineToDrawSet;
    
    /**
     * Our current machine
     */
    int currentMachine = 0;

    /**
     * Machine Labels
     */
    String[][] labels;
    
    public void setMPE(MultiPageEditor mpe){
        this.mpe = mpe;
    }
    
    /**
     * Creates our container to house the
     * views
     * 
     * @param parent SWT Composite
     * @return a CTabFolder containing our views
     */
    private CTabFolder createContainer(Composite parent) {
        final CTabFolder newContainer = new CTabFolder(parent, SWT.FLAT | SWT.BOTTOM);
        newContainer.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                int newPageIndex = newContainer.indexOf((CTabItem) e.item);
                pageChange(newPageIndex);
            }
        });
        return newContainer;
    }
    
    /**
     * Adds a new CTabItem to the page
     * 
     * @param control an SWT Control
     * @return a CTabItem
     */
    private CTabItem createItem(Control control){
        CTabItem item = new CTabItem(getTabFolder(), SWT.NONE);
        item.setControl(control);
        return item;
    }
    
    /**
     * @return the container's Composite
     */
    protected Composite getContainer() {
        return container;
    }    
    
    /**
     * @return the container's TabFolder
     */
    private CTabFolder getTabFolder() {
        return container;
    }    
    /**
     * @return the number of pages
     */
    protected int getPageCount() {
        CTabFolder folder = getTabFolder();
        // A missing or disposed folder counts as having no pages rather than failing.
        if (folder == null || folder.isDisposed())
            return 0;
        return folder.getItemCount();
    }    
    
    /**
     * @param pageIndex
     * @return the CTabItem at pageIndex
     */
    private CTabItem getItem(int pageIndex) {
        return getTabFolder().getItem(pageIndex);
    }
    
    /**
     * @param pageIndex
     * @return the SWT Control at that index
     */
    protected Control getControl(int pageIndex) {
    	// The index is ignored; every page maps to the same sash form.
        return this.sash_form;
    }    
    
    /**
     * 
     * @return the currently active page
     */
    protected int getActivePage() {
        CTabFolder tabFolder = getTabFolder();
        // -1 stands for no active page when the folder is missing or disposed.
        if (tabFolder == null || tabFolder.isDisposed())
            return -1;
        return tabFolder.getSelectionIndex();
    }
    
    /**
     * Shows the control and refreshes the alphabet or transitions tab
     * for the current machine.
     * @param newPageIndex
     */
    protected void pageChange(int newPageIndex){
        Control control = getControl(newPageIndex);
        if (control != null) {
            control.setVisible(true);
        }
        setFocus();
        // Tab 0 is skipped; tabs 1 and 2 are the alphabet and transitions pages, whose indices
        // follow the order createPage1 and createPage2 add them.
        if(getActivePage() > 0){
        	if(getActivePage() == 1){
        		displayAlphabet(currentMachine);        		
        	}
        	
        	if(getActivePage() == 2){
        		displayTransitions(currentMachine);        		
        	}

        }
    }
    
    /**
     * 
     * @param pageIndex
     */
    protected void setActivePage(int pageIndex) {
        // Throws when pageIndex lies outside 0 to getPageCount()-1, which includes every index
        // once the folder is disposed.
        Assert.isTrue(pageIndex >= 0 && pageIndex < getPageCount());
        getTabFolder().setSelection(pageIndex);
    }
    

    /**
    * This is a callback that will allow us
    * to create the viewer and initialize it.
    * 
    */
    public void createPartControl(Composite parent) {

    	// Without an active MultiPageEditor the view opens with no animator and no machines.
    	if (getSite().getPage().getActiveEditor() instanceof MultiPageEditor)
    		mpe = (MultiPageEditor)getSite().getPage().getActiveEditor();
    	
       container = createContainer(parent);
       sash_form = new SashForm(container, SWT.HORIZONTAL);
       tableViewer = new LTSADrawTable(sash_form);
       tableViewer.getTable().addSelectionListener(new SelectionAdapter() {
           public void widgetSelected(SelectionEvent e) {
               ExampleTask task = (ExampleTask)((IStructuredSelection)tableViewer.getSelection()).getFirstElement();
               currentMachine = setMachineByName(task.getDescription());
               drawCanvas.redraw();
           }
       });

       composite  = new Composite(sash_form,SWT.EMBEDDED);
       drawCanvas = new DrawCanvas(sash_form);
       thisparent = parent;
       frame = SWT_AWT.new_Frame(composite);

       if (mpe != null && (CState = mpe.getCurrentState()) != null) {
           /**
            * Setup the frame for the animator
            */
           analyser = new Analyser(CState,eio,eman);

           // The previous window is disposed before its replacement is created, so only one
           // animator window stays alive.
           if(animator!=null){
               animator.dispose();
               animator = null;
           }
           RunMenu r = null;
           animator = new AnimWindow(analyser, r, false,false);
           if (animator != null) {
               // Only the root pane goes into the embedded AWT frame; the AnimWindow itself is not
               // shown as a separate window.
               frame.add(animator.getRootPane());
           }
           list_new_machines(CState);
           currentMachine = setMachineByName("");
       }
       createItem(sash_form).setText("Animator");
       createPage1();
       createPage2();
       setActivePage(0);
    }
    
    void createPage1() {
        alphabetText = new StyledText(getContainer(), SWT.H_SCROLL | SWT.V_SCROLL);
        alphabetText.setEditable(false);
        Item item = createItem(alphabetText);
        item.setText("Alphabet");
        displayAlphabet(0);

    }

    void createPage2() {
        transitionsText = new StyledText(getContainer(), SWT.H_SCROLL | SWT.V_SCROLL);
        transitionsText.setEditable(false);
        Item item = createItem(transitionsText);
        item.setText("Transitions");
        displayTransitions(0);

    }

    void displayAlphabet(int machine) {
    	String alphabetstr = "";
    	if(sm!=null)
    	{
    		//Now set up the notes tab
    		alphabetstr += "Process: \n";

    		alphabetstr += "\t"+sm[machine].name+"\n";
    		
    		//Alphabet
    		alphabetstr += "Alphabet: \n";
    		alphabetstr += "\t{";
    		// A comma follows every symbol but the last; an alphabet of a and b gives "\t{ a, b }
    		// ".
    		for(int word=0;word<sm[machine].alphabet.length;word++)
    		{
    			alphabetstr += " "+sm[machine].alphabet[word];
    			
    			if(word < sm[machine].alphabet.length - 1)
    				alphabetstr += ",";
    		}
    		alphabetstr += " } ";

    		alphabetText.setText(alphabetstr);
    	}
    }

    void displayTransitions(int machine) {
    	String transitionsstr = "";
    	SyreRixIO MyOutput = new SyreRixIO();
    	if(sm!=null)
    	{
    		//Now set up the notes tab
    		transitionsstr += "Process: \n";

    		transitionsstr += "\t"+sm[machine].name+"\n";
    		
    		//Transitions
    		transitionsstr += "Transitions: \n";
    		sm[machine].printTransitions(MyOutput);
    		transitionsstr +=	MyOutput.result;

    		transitionsText.setText(transitionsstr);
    	}
        
    }
        
    /**
     * Nothing to focus.
     */
    public void setFocus() {
    }
     
    public void updateView(String machinename)
    {
    	   // The old frame is emptied first, and a new frame is then built on the same embedded
    	   // composite.
    	   frame.removeAll();
    	   frame = SWT_AWT.new_Frame(composite);

           if (mpe != null && (CState = mpe.getCurrentState()) != null) {
               /**
                * Setup the frame for the animator
                */
               analyser = new Analyser(CState,eio,eman);

               if(animator!=null)
               {
                   animator.dispose();
                   animator = null;
               }
               RunMenu r = null;
               animator = new AnimWindow(analyser, r, false,false);
               
               if (animator != null) {
                   frame.add(animator.getRootPane());
               }
           }

          // The redraws and updates run even when no state exists, so the emptied frame is
          // repainted.
          sash_form.update();
          composite.redraw();
          composite.update();
          thisparent.redraw();
          thisparent.update();
          currentMachine = setMachineByName(machinename);
          drawCanvas.redraw();

    }
    
    /**
     * Set the machine to the machine at the position in the list.
     * @param machinename Machine title
     * @return the index of the selected machine
     */
    public int setMachineByName(String machinename) {

       // The returned index is the position in list and in sm, not a tab index.
       int selmachine=0;
       boolean machinefound = false;
       for (int r = 0; r <list.size(); r++) {
           // If several entries share the name, the last match wins because the loop does not stop
           // early.
           if (machinename.equals(list.get(r))) {
               drawCanvas.mach = sm[r];
               selmachine = r;
               machinefound = true;
           }
       }

       // An unknown name falls back to the last index, which holds the composition when there is
       // one; an empty list falls back to index 0, which still reads sm[0].
       if(machinefound==false)
       {
           //If we have not found the machine then select the last machine
           //Assume that it is the composite machine that has been set
           if(list.size()>0)
        	   selmachine = list.size()-1;
           else
        	   selmachine = 0;

           drawCanvas.mach = sm[selmachine];
       }
       return(selmachine);
    }

    /**
     * Adds a machine to the task list of the table viewer.
     * @param machinename name of the machine
     * @param states number of states
     */
    public void addMachine(String machinename, String states){
        tableViewer.getTaskList().addTask(machinename,states);
    }

    /**
     * Removes all the machines
     *
     */
    public void removeMachines(){
        // Always removes the first task until the list is empty, so the loop runs once per task.
        while(tableViewer.getTaskList().getTasks().isEmpty() == false){
            ExampleTask task  = (ExampleTask)tableViewer.getTaskList().getTasks().get(0);
            tableViewer.getTaskList().removeTask(task);
        }
    }
    
    /**
     * Can ignore for our purposes
     * @see org.eclipse.ui.ISelectionListener#selectionChanged(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
    }
    
    /**
     * Util function to make it easy to fire
     * a message box
     */
    private void showMessage(String message) {                
        MessageDialog.openInformation(null,"Sample View", message);
    }
    
    /**
     * Set the status message to the message
     */
    private void SetStatusLine(String msg) {
        IActionBars actionbars = getViewSite().getActionBars();
        if (actionbars != null) {
            IStatusLineManager slm = actionbars.getStatusLineManager();
            if (slm != null) {
                // The text is shown as an error message, not as a plain status message.
                slm.setErrorMessage(msg);
            }
        }
    }
    
    /**
     * Fills sm and the machine list from the composite state. The
     * composition, if present, is added last with a "||" prefix.
     */
    private void list_new_machines(CompositeState cs) {
        // This local hasC shadows the field of the same name, so the field keeps its old value; it
        // is 1 only when a composition exists and widens sm by one slot.
        int hasC = (cs!=null && cs.composition!=null) ? 1 : 0;

        if (cs != null && cs.machines != null && cs.machines.size() > 0) {
            // The composition takes the extra last slot, after every machine from cs.machines, so
            // three machines plus a composition give an array of four.
            sm = new CompactState[cs.machines.size()+hasC];
            Enumeration e = cs.machines.elements();
            for (int i = 0; e.hasMoreElements(); i++) {
                sm[i] = (CompactState)e.nextElement();
            }
            // Nmach counts the composition too, so it equals sm.length whenever machines exist.
            Nmach = sm.length;
            if (hasC == 1) {
                // This overwrites the slot the loop above left empty; it never replaces a real
                // machine because the loop fills only cs.machines.size() entries.
                sm[Nmach-1] = cs.composition;
            }
            machineHasAction = new boolean[Nmach];
            machineToDrawSet = new boolean[Nmach];
        } else {
            // Without machines, even a composition alone is not listed: sm keeps its previous
            // contents and both flag arrays become null.
            Nmach = 0;
            machineHasAction = null;
            machineToDrawSet = null;
        }
        // Entries are appended in sm order so that index r in list names sm[r]; setMachineByName
        // relies on this match.
        for (int i = 0; i < Nmach; i++) {
            // Only the last entry gets the "||" prefix, and only when a composition was stored,
            // for example "||C" for a composition named C.
            if (hasC == 1 && i == Nmach-1) {
                String stringStates = "";
                stringStates += sm[i].maxStates;
                addMachine("||"+sm[i].name,stringStates);

                list.add("||"+sm[i].name);
            } else {
                String stringStates = "";
                stringStates += sm[i].maxStates;
                addMachine(sm[i].name,stringStates);

                list.add(sm[i].name);
            }
        }

    }
    
    class SyreRixIO implements LTSInput, LTSOutput {

        String fSrc = "A = (test -> END). B = (test2 -> END). ||C = (A || B).";
        public int fPos;
        public String result = "";

        public void setFPos(int value){
            fPos = value;
        }
        
        public char backChar() {
            fPos--;
            // Stepping back before the start clamps the position at 0 and returns the char 0
            // instead of throwing.
            if (fPos < 0) {
                fPos = 0;
                return 0;
            }
            else return fSrc.charAt(fPos);
        }

        public char nextChar() {
            fPos++;
            if (fPos < fSrc.length())
                return fSrc.charAt(fPos);
            else {
                // At the end of the source the position stays on the last character, and the char
                // 0 marks end of input.
                fPos--;

                return 0;
            }
        }
        
        public void out(String str) {
        	result += str;
        }
        
        public void clearOutput() {
        	result = "";
        }
        
        public void outln(String str) {
        	result += str + "\n";
        }

        public void showOutput() {
        }

        /**
         * The marker is the current read position in fSrc.
         */
        public int getMarker() {
            return fPos;
        }

    }
	
}
