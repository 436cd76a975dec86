/*
 * Shows the LTSA animator for a MultiPageEditor's current composite state inside an Eclipse view,
 * and turns MSC specifications into FSP. createPartControl embeds an AWT frame in an SWT
 * composite, builds an Analyser over that state and moves the animator window's Swing root pane
 * into the frame. XML files dropped on the view are loaded into the shared XMLGui. The toolbar's
 * Synthesise action passes that specification to ImpliedScenarioSynthesiser and opens any
 * non-blank FSP result in a new MultiPageEditor. setFocus and getControl need createPartControl to
 * have run first.
 */
package syrerix.views;

import ic.doc.ltsa.AnimWindow;
import ic.doc.ltsa.lts.Analyser;
import ic.doc.ltsa.lts.CompositeState;
import ic.doc.ltsa.lts.EventManager;
import ic.doc.ltsa.lts.LTSInput;
import ic.doc.ltsa.lts.LTSOutput;
import ic.doc.ltsa.lts.RunMenu;

import java.awt.Frame;

import javax.swing.JFrame;

import syrerix.FSPIStorage;
import syrerix.FSPIStorageEditorInput;
import syrerix.LTSAFunctions;
import syrerix.editors.MultiPageEditor;

import mscedit.Specification;
import mscedit.XMLGui;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.text.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.part.ViewPart;

import synthesis.ImpliedScenarioSynthesiser;

public class AnimatorView extends ViewPart {
	private Action action1;
	private Action doubleClickAction;
	private Document doc;
	public LTSACompositionTable viewer;
	/**
	 * Holds the MSC specification: drops load files into it and doSynthesise reads it back, so
	 * both depend on this one instance.
	 */
	private XMLGui o_gui = new XMLGui();
	
	/**
	 * Supplies a fixed FSP string as character input and collects written text in result; one
	 * instance goes to the Analyser and a new one to each synthesiser.
	 */
	class SyreRixIO implements LTSInput, LTSOutput
	{

		TextEditor texted;
		public SyreRixIO()
		{
		    texted = new TextEditor();   
		}
		
		String fSrc = "A = (test -> END). B = (test2 -> END). ||C = (A || B).";
		public void setFPos(int value) {fPos = value;}
		public int fPos;
	   	/**
	   	 * Moves the cursor back one place and returns the character there; at the start it keeps
	   	 * fPos at 0 and returns '\0', e.g. fPos 1 returns the first character while fPos 0 returns
	   	 * '\0'.
	   	 */
	   	public char backChar(){	
	   		if(--fPos<0)
				fPos = 0;
			else
			    return fSrc.charAt(fPos); 
			return '\0';
	    }
		

		/**
		 * Advances the cursor and returns that character; past the end it undoes the step and
		 * returns '\0', so repeated calls at the last index keep returning '\0' without moving
		 * fPos further.
		 */
		public char nextChar(){	
			
			if(++fPos<fSrc.length())
			{
				return fSrc.charAt(fPos); 
		    }
			fPos--;
			return '\0';
		}
	    /**
	     * Accumulates everything written through out and outln, in call order.
	     */
	    public String result;
		public void out(String s)
		{
			result =result + s;	
		}
		
		public void clearOutput(){}
		   

		public void outln(String s)
		{
			result =result + s + "\n";
		}
		
		public void showOutput(){}
		@Override
		public int getMarker() {
			return fPos;
		}
		
	}
	
	private MultiPageEditor mpe = null;
	private ImpliedScenarioSynthesiser o_msccompiler;
	private LTSAFunctions myLTSA;
	
	SashForm SynthesisSashForm; 
	public AnimatorView(){
		
	}
	
	public void setMPE(MultiPageEditor aMPE)
	{
	   mpe = aMPE;
	}
	/**
	 * Valid only after createPartControl has created SynthesisSashForm.
	 */
	public void setFocus() {
		SynthesisSashForm.setFocus();
	}
	
	public Control getControl(){
		return SynthesisSashForm;}
	/**
	 * mpe is the active editor when the workbench opens the view, or the one handed to setMPE.
	 */
	public void createPartControl(Composite parent){
		if (getSite().getPage().getActiveEditor() instanceof MultiPageEditor)
			mpe = (MultiPageEditor)getSite().getPage().getActiveEditor();

		this.SynthesisSashForm = new SashForm(parent,SWT.VERTICAL);
		
		Composite container = new Composite(SynthesisSashForm,SWT.EMBEDDED);
		container.setBounds(20,20,300,200);

		// SWT_AWT.new_Frame needs a composite created with SWT.EMBEDDED, as container is; the
		// frame is the AWT host for the Swing animator.
		Frame frame = SWT_AWT.new_Frame(container);
		SyreRixIO eio = new SyreRixIO();
		JFrame animator = new JFrame();
        EventManager eman = new EventManager();
        // The animator is built only when there is an editor with a current state. Otherwise the
        // embedded frame stays empty.
        CompositeState state = mpe == null ? null : mpe.getCurrentState();
        if(state!=null)
       {
        Analyser analyser= new Analyser(state, eio, eman);
        if (animator != null)
        {
            animator.dispose();
            animator=null;
        }
        RunMenu runMenu =null;
        // AnimWindow is assigned to a JFrame variable, so it is a JFrame whose content can be
        // lifted out through its root pane below.
        animator = new AnimWindow(analyser, runMenu, false, false);
        if (animator != null)
        {
        	
            // pack lays the window out at preferred sizes before its root pane moves into the
            // embedded frame, so the animator appears inside the view rather than as a separate
            // window.
            animator.pack();
            frame.add(animator.getRootPane());
        }  
       }
        int operations = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT;
		// The target is the sash form, the container's parent, so drops anywhere on the view reach
		// the listener.
		DropTarget target = new DropTarget(container.getParent(), operations);
		
		final TextTransfer textTransfer = TextTransfer.getInstance();
		final FileTransfer fileTransfer = FileTransfer.getInstance();
		// Text transfers are accepted, but the drop handler below acts only on file data.
		Transfer[] types = new Transfer[] { fileTransfer, textTransfer };
		target.setTransfer(types);
		target.addDropListener (new DropTargetListener() {
			public void dragEnter(DropTargetEvent event) {}
			public void dragOver(DropTargetEvent event){}
			public void dragOperationChanged(DropTargetEvent event) {}
			public void dragLeave(DropTargetEvent event) {}
			public void dropAccept(DropTargetEvent event) {}
			
			public void drop(DropTargetEvent event) {	
				
               // For a file drop, event.data is the array of dropped paths; each one ending in
               // ".xml" is loaded into o_gui in order, and other names are ignored.
               if (fileTransfer.isSupportedType(event.currentDataType)){
            		String[] filenames = (String[])event.data;
            		
             	   for (int i = 0; i < filenames.length; i++){
             	       if (filenames[i].endsWith(".xml")) o_gui.load(new java.io.File(filenames[i]));
                   }
                   return;
                }   
			}
		});
		
		makeActions();
		contributeToActionBars();
		
	}

	/**
	 * Wraps the text in an FSPIStorage and a storage editor input so an editor can open it without
	 * a workspace file.
	 */
	private IEditorInput createEditorInputFromString(String content) {
		
		FSPIStorage storage = new FSPIStorage(content);
		IStorageEditorInput in = new FSPIStorageEditorInput(storage);
		
		return in;
	}
	
	/**
	 * A fresh synthesiser with its own SyreRixIO is made per run. A null specification prints to
	 * stderr and stops; a null or whitespace-only result prints a message and opens nothing;
	 * otherwise a new MultiPageEditor opens on the text, and any exception from openEditor is
	 * caught and dropped.
	 */
	final void doSynthesise()
	{
		
		o_msccompiler = new ImpliedScenarioSynthesiser(new SyreRixIO());
		
		Specification x_spec = o_gui.getSpecification();
		
		if (x_spec == null)
		{
			System.err.println("Specification return by gui is null");
			return;
		}
		String x_FSP_spec = o_msccompiler.run(x_spec);
		if (x_FSP_spec != null && !x_FSP_spec.trim().equals(""))
		{
			try
			{
				getSite().getPage().openEditor(createEditorInputFromString(x_FSP_spec), MultiPageEditor.ID);
			}
			catch (Exception e) {}
		}
		else
			System.out.println("empty string returned from msc compiler");
		
	}

	private void makeActions() {
	    // Runs doSynthesise; the '&' in the text marks S as the mnemonic.
	    action1 = new Action() {
	    	public void run() {
	    		doSynthesise();
	    	}
	    };
	    action1.setText("&Synthesise");
	    action1.setToolTipText("Synthesise MSC to FSP");
	    action1.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().
	    		getImageDescriptor(ISharedImages.IMG_OBJS_INFO_TSK));
		
		
	}



	
	/**
	 * Places action1 on the view's local toolbar only.
	 */
	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalToolBar(bars.getToolBarManager());
	}



	private void fillContextMenu(IMenuManager manager) {
		
		manager.add(action1);
		
		// Other plug-ins can contribute there actions here
		manager.add(new Separator("Additions"));
	}
	


	private void fillLocalToolBar(IToolBarManager manager) {
		manager.add(action1);
		
	}

}
