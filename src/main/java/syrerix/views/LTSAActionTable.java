/*
 * Lets a user map BPEL4WS process actions to specification actions in a three-column table, with
 * Import, Save and Restore buttons below it. Rows are ExampleTask objects in an ExampleTaskList;
 * the inner content provider listens to that list and pushes each added, removed or updated task
 * into the TableViewer. Importing a specification extracts its action labels with bpel2fsp and
 * installs them, after a leading blank, as the choices of the specification column's combo editor,
 * while setActionList keeps the rows in step with the process actions. doSaveMapping writes the
 * source file name and one line per row to a workspace file, and doRestoreMapping reads that
 * format back. SetMPE must be called before any file import, because doRestoreRelabels uses that
 * editor.
 */
package syrerix.views;

import ic.doc.ltsa.ws.bpel2fsp;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import syrerix.editors.MultiPageEditor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.SaveAsDialog;

public class LTSAActionTable
{
	Composite parent;
	private String SourceLabel = "" ;
	private String processfile = "";
	/**
	 * Name of the imported specification; set only when an import yields actions, and required
	 * non-empty by doSaveMapping, which writes it as the first line.
	 */
	private String sourcefile = "";
	private MultiPageEditor MPE;
	private boolean isLTSSource = false;
	Table table;
	TableViewer tableViewer;
	private Button closeButton;
	private LTSADrawView drawView;
	private ISelectionChangedListener selectionChangeListener;
	public LTSAActionTable(Composite parent, LTSADrawView aDrawView,String sourcelabel)
	{
		// addChildControls runs before the fields below are assigned, but taskList already exists
		// because field initializers run before the constructor body.
		addChildControls(parent);
		this.parent = parent;
		this.drawView = aDrawView;
		SourceLabel = sourcelabel;
	}
    private ExampleTaskList taskList = new ExampleTaskList();

    
    // These are the IDs of the columns
    private final String COMPLETED_COLUMN = "Action";
    private final String DESCRIPTION_COLUMN = "Resource";
    private final String OWNER_COLUMN = "owner";
    private final String PERCENT_COLUMN = "percent";

    /**
     * Property names given to the viewer; the cell modifier receives these strings to tell columns
     * apart, and only the first three get cell editors.
     */
    private String columnNames[] = new String[] { COMPLETED_COLUMN,
    DESCRIPTION_COLUMN, OWNER_COLUMN, PERCENT_COLUMN };


    /**
     * Dispatches the display's events, sleeping whenever none is pending, and returns only once
     * the shell is disposed.
     */
    private void run(Shell shell) {

       
        closeButton.addSelectionListener(new CloseSelectionListener(this));

       
        Display display = shell.getDisplay();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
        }
    }
    public MultiPageEditor GetMPE()
    {
     return MPE;	
    }
    public void SetMPE(MultiPageEditor ampe)
    {
     MPE = ampe;	
    }
    public void setChangeListener(ISelectionChangedListener listener)
    {
     this.selectionChangeListener = listener;	
    }
    public void dispose(){
       
        // Releases the label provider; the table itself is not disposed here.
        tableViewer.getLabelProvider().dispose();
    }



    /**
     * Create the layout manager and layout data, then the table and
     * its viewer
     */
    private void addChildControls(Composite control) {
      
        GridData gridData = new GridData(GridData.FILL_BOTH);

        control.setLayoutData(gridData);
        // Three columns so the three buttons created last sit side by side under the table, which
        // spans all three.
        GridLayout gridLayout = new GridLayout(3, false);
        gridLayout.marginWidth = 3;
        control.setLayout(gridLayout);


         // Create the table
        createTable(control);
    
        // Create and setup the TableViewer
        createTableViewer();
        tableViewer.setContentProvider(new ExampleContentProvider());
        tableViewer.setLabelProvider(new ExampleLabelProvider());
        // The input for the table viewer is the instance of ExampleTaskList
        taskList = new ExampleTaskList();
        // taskList now refers to a new list, not the one whose owners filled the combo editor in
        // createTableViewer; the viewer takes this list as input and its content provider starts
        // listening to it.
        tableViewer.setInput(taskList);

        // Add the buttons under the table
        createButtons(control);
    }

    private void createTable(Composite parent) {
      
        // SINGLE with FULL_SELECTION selects one whole row at a time; the scroll flags let long
        // action lists scroll both ways.
        int style = SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER| SWT.V_SCROLL |SWT.H_SCROLL | SWT.HIDE_SELECTION;
		  
		table = new Table(parent, style);
    	
        GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.grabExcessVerticalSpace = true;
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalSpan = 3;
        table.setLayoutData(gridData);
      
        table.setLinesVisible(true);
        table.setHeaderVisible(true);
      
        TableColumn column =new TableColumn(table, SWT.CENTER,0);
        column.setText("!");
        column.setWidth(20);
        
        // Column 1 is for BPEL4WS actions
        column = new TableColumn(table, SWT.LEFT,1);
        column.setText("BPEL4WS Action");
        column.setWidth(200);
        // Header clicks on the two action columns go to listeners that are given this table.
        column.addSelectionListener(new BpelColumnSelectionListener(this));

        // Column 2 is for specification actions
        column = new TableColumn(table, SWT.LEFT, 2);
        column.setText("Specification Action");
        column.setWidth(200);
        column.addSelectionListener(new SpecColumnSelectionListener(this));
        
   }

    /**
     * Create the TableViewer
     */
    private void createTableViewer() {
      tableViewer = new TableViewer(table);
      // Hash lookup lets the viewer find the item for an element by hash rather than by scanning,
      // which the per-row add, remove and update calls use.
      tableViewer.setUseHashlookup(true);
      tableViewer.setColumnProperties(columnNames);

      // Create the cell editors
      CellEditor[] editors = new CellEditor[columnNames.length];

      // Column 1: Completed (Checkbox)
      editors[0] = new CheckboxCellEditor(table);

      // Column 2 : Description (Free text)
      TextCellEditor textEditor = new TextCellEditor(table, SWT.READ_ONLY);
      ((Text) textEditor.getControl()).setTextLimit(60);
      // The text editor is read-only and capped at 60 characters, so the process action can be
      // viewed but not changed in place.
      editors[1] = textEditor;

      // Column 3 : Owner (Combo Box)
      editors[2] = new ComboBoxCellEditor(table, taskList.getOwners(),
          SWT.NONE);

     
        // Assign the cell editors to the viewer
      tableViewer.setCellEditors(editors);
      // Set the cell modifier for the viewer
      tableViewer.setCellModifier(new ExampleCellModifier(this));
      // Set the default sorter for the viewer
      tableViewer.setSorter(new ExampleTaskSorter(1));
    }
	/**
	 * Disposes the whole shell holding the table, not just the table, and does nothing if there is
	 * no shell or it is already disposed.
	 */
	public void close() {
	   Shell shell = table.getShell();
	   if (shell != null && !shell.isDisposed()) {
	    shell.dispose();
	   }
	}
    /**
     * Feeds the viewer and mirrors list changes into it one row at a time instead of refreshing
     * the whole table.
     */
    class ExampleContentProvider implements IStructuredContentProvider, 
        ITaskListViewer
    {

        /**
         * Moves this provider's listener registration from the old input to the new one, so only
         * the current list drives the viewer.
         */
        public void inputChanged(Viewer v, Object oldInput, Object newInput) {
            if (newInput != null)
                ((ExampleTaskList) newInput).addChangeListener(this);
            if (oldInput != null)
                ((ExampleTaskList) oldInput).removeChangeListener(this);
        }

        public void dispose() {
            taskList.removeChangeListener(this);
        }

        // Return the tasks as an array of Objects
        public Object[] getElements(Object parent) {
            // Ignores the parent argument and returns the rows of the taskList field.
            return taskList.getTasks().toArray();
        }

        // Will be called from the TaskList
        public void addTask(ExampleTask task) {
            tableViewer.add(task);
        }

        // Will be called from the TaskList
        public void removeTask(ExampleTask task) {
            tableViewer.remove(task);
        }
    
        /**
         * Empty body: this listener makes no change to the viewer for a clear.
         */
        public void clearTasks() {
        }
        // Will be called from the TaskList
        public void updateTask(ExampleTask task) {
            tableViewer.update(task, null);
        }

    


    }

    /**
     * Called by the cell editor
     */
    public String[] getChoices(String property) {

        // Only the owner column offers choices; any other property gets an empty array.
        if (OWNER_COLUMN.equals(property)) {
            return taskList.getOwners();
        }
        return new String[0];
    }

    private void createButtons(Composite parent) {
        Button importButton = new Button(parent, SWT.PUSH | SWT.CENTER);
        importButton.setText("Import Specification...");
        importButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                FileDialog dialog = new FileDialog(table.getShell(), SWT.OPEN);
                // The chosen path serves both as the input to parse and as the stored file name,
                // with confirmation messages on.
                dialog.setFilterExtensions(new String[] { "*.fsp", "*.xml" });
                String path = dialog.open();
                if (path != null)
                    doRestoreRelabels(path, true, true, path);
            }
        });

        Button saveButton = new Button(parent, SWT.PUSH | SWT.CENTER);
        saveButton.setText("Save Mapping...");
        saveButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // SaveAsDialog yields a workspace-relative path, which doSaveMapping resolves
                // against the workspace root.
                SaveAsDialog dialog = new SaveAsDialog(table.getShell());
                if (dialog.open() == Window.OK)
                    doSaveMapping(dialog.getResult());
            }
        });

        Button restoreButton = new Button(parent, SWT.PUSH | SWT.CENTER);
        restoreButton.setText("Restore Mapping...");
        restoreButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Any file may be chosen; doRestoreMapping expects the format written by
                // doSaveMapping.
                String path = new FileDialog(table.getShell(), SWT.OPEN).open();
                if (path != null)
                    doRestoreMapping(path);
            }
        });
    }

    /**
     * @return Returns the columnNames.
     */
    public List getColumnNames() {
        return Arrays.asList(columnNames);
    }

    /**
     * @return Returns the selection of the tableViewer.
     */
    public ISelection getSelection() {
        return tableViewer.getSelection();
    }
    public ExampleTaskList getTaskList() {
            return taskList;
        }
    public Control getControl(){
    	// Returns the composite holding both the table and the buttons, not the table alone.
    	return table.getParent();}
    public Button getCloseButton(){ 
    	return closeButton;}
    
    public void doRestoreRelabels(String inputname, boolean isfile, boolean confirm, String filename)
    {
     bpel2fsp bpeltranslator = new bpel2fsp();
     LinkedList relabellist = new LinkedList();
   
     if (isfile)
     {
       // An MSC XML file is converted to FSP text by the editor and kept as its specificationlts;
       // isfile becomes false so label extraction below parses that text rather than a path.
       if (filename.endsWith(".xml"))
       {
         inputname = MPE.getFSPfromMSCXML(filename);
         MPE.specificationlts = inputname;
        
         isfile = false;
       }
       // Registers the specification with the editor's mapping LTS view: the path for an FSP file,
       // the converted text for XML.
       MPE.getMappingLTSView().addMappingLTSFile(inputname);
     }
    relabellist = bpeltranslator.extractFSPSpecLabels(inputname, isfile);

    // No labels: with confirm set the user is told, and the existing choices and source file stay
    // unchanged.
    if(relabellist.size()<1)
    {
     if (confirm)
     {
      showMessage("LTSA BPEL4WS Mapping",
        "The file: " + filename + "\ndoes not contain any actions.");
     }
    }
    else
    {
    	String temp = "";
    	// A blank entry goes first so the combo offers an empty choice, e.g. labels [pay, ship]
    	// become ["", pay, ship]; a row left with that blank owner saves without a third field.
    	relabellist.addFirst(temp);
    	// Only an import that yields labels records filename as the source file that doSaveMapping
    	// requires.
    	this.setSourceFile(filename);
    	isLTSSource = false;
  
        if (confirm)
          {
           showMessage("LTSA BPEL4WS Mapping",
            "The file: " + filename + "\nhas been imported and will be used in model generation.");
          }
        
    }
   // The size is above zero only in the branch that found labels, since the blank entry was added
   // there; the owner list and combo items are then replaced.
   if (relabellist.size()>0)
    {
    getTaskList().SetOwnerList(relabellist);
    updateRelabelList();
    }
    }
    
/**
 * Reads the format written by doSaveMapping. The first line is the source file; each later line is
 * "hide,processaction[,mapaction]". For example, "true,invoke,order" sets hide, matches task
 * "invoke" and sets owner "order". "false,reply" matches "reply" and leaves the owner unchanged.
 * Any exception stops the restore and is shown in a message; rows already applied keep their changes.
 */
public void doRestoreMapping(String mapfile)
  {
   File f = new File(mapfile);
   // try-with-resources closes the reader even when parsing stops with an exception; bytes are
   // decoded with the platform default charset.
   try(BufferedReader read = new BufferedReader(new InputStreamReader(new FileInputStream(f)))){
        String s = read.readLine();
      
        // The first line names the specification, imported as a file with messages off; an empty
        // file gives a null line here, and the exception that follows is reported by the catch
        // below.
        doRestoreRelabels(s,true,false,s);
            
            while(s!=null)
            {
             s=read.readLine();
             if(s==null)
              break;
             String processaction = "";
             String mapaction = "";
             boolean hide;
             // Any line beginning with "true" marks the row completed; every other line, malformed
             // ones included, clears the flag.
             if(s.startsWith("true"))
              hide=true;
             else
              hide=false;
             // Trace for "true,pay": begin is 4, there is no second comma so end becomes the
             // length 8, processaction is "pay" and mapaction stays empty. A line with no comma,
             // or starting with one, fails begin>0 and is skipped.
             int begin = s.indexOf(",");
             int end = s.indexOf(",",begin+1);
           
             if(end<1)
              end = s.length();
             if((begin>0)&&(end>begin))
             {
              processaction=s.substring(begin+1,end);
              if(end<s.length())
              {
               begin = end+1;
               end = s.length();
               mapaction = s.substring(begin,end);
              }
             }
           
             if(processaction.length()>0)
             {
               // Rows are found by description; an empty mapaction keeps the row's current owner.
               ExampleTask task = getTaskList().getTaskByDescription(processaction);
              
               if( task!=null)
               {
                 if(mapaction.length()>0)
                  task.setOwner(mapaction);
                 task.setCompleted(hide);
               }
               getTaskList().taskChanged(task);
            }
          }
   }
    catch(Exception e)
    {
     showMessage("Restore Mapping",e.toString());
    }
  }

  public void doSaveMapping(IPath path)
    {

    String contents = "";
   // An empty path only shows a message; saving also needs an imported specification, because the
   // source file heads the output.
   if(path.isEmpty()==true)
   {
     showMessage("Save Mapping","Path is empty.");
      
   }
   else if(getSourceFile().length()>0)
   //save as selected mapping
   { 
    
     // Builds the text in memory, e.g. "spec.fsp\ntrue,invoke,order\nfalse,reply\n" for a
     // completed row owned by order and an uncompleted row with no owner.
     contents = contents + getSourceFile() + '\n';
     try {
       
                
                IWorkspaceRoot myWorkspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
                IFile myfile = myWorkspaceRoot.getFile(path);
                Iterator taskIterator = taskList.getTasks().iterator();
           
                
                while (taskIterator.hasNext()) 
                {
                    ExampleTask task = (ExampleTask) taskIterator.next();
                   if (task.isCompleted()) 
                   {
                       contents = contents + "true,";
                    }
                    else
                    {
                     contents = contents + "false,";
                    }
                   
                    contents = contents + task.getDescription();
                    if (task.getOwner().length()>0)
                    {
                     contents = contents + ',' + task.getOwner();
                    }
                    contents = contents + '\n';
                }
               
                // The existing file is deleted first because IFile.create fails on a resource that
                // already exists; the whole text is then written in one call using the platform
                // default charset.
                myfile.delete(false,null);
                 myfile.create(new ByteArrayInputStream(contents.getBytes()),true, null);
              
          
            } catch (Exception e) {
              showMessage("Save Mapping",e.toString());
            }
         }
            
       else //no specification file selected yet
       {     
           showMessage("Save Process Mapping","Please select a specification file before saving mapping.");            
           
        }
                 
    }
  
  /**
   * Two passes: rows whose description is not in ActionList are removed, then each description the
   * list's hasTaskOwner check rejects gets a new row with an empty owner. Kept rows keep their
   * owner and completed flag, so rows [a, b] with list [b, c] lose a, keep b and gain c.
   */
  public void setActionList(LinkedList ActionList)
  {

   Iterator taskIterator = taskList.getTasks().iterator();
 
   while (taskIterator.hasNext())
   {
    boolean found = false;
    ExampleTask task = (ExampleTask) taskIterator.next();
    for (int i =0; i<ActionList.size();i++)
     {
      if (((String)ActionList.get(i)).equals(task.getDescription()))
      { 
       found = true;
       // Setting i to the size ends the inner search at the first match.
       i = ActionList.size();
      }
      
     } 
    if (found == false)
     {
      taskList.removeTask(task);
     }
   }
  
  Iterator i = ActionList.iterator();
  
  while (i.hasNext()) 
   {
    String description = (String) i.next();
   
    if (!taskList.hasTaskOwner(description)) 
    {
     taskList.addTask(description, "");
    }
   }
  
  }
    public void clearActionList()
    {
      taskList.clearTasks();
     
    }
	public void updateRelabelList()
	{
	 CellEditor [] editors = tableViewer.getCellEditors();
	 // Index 2 is the combo editor built in createTableViewer; its items are replaced with the
	 // list's current owners after an import has changed them.
	 ComboBoxCellEditor cbce = (ComboBoxCellEditor)editors[2];
	 cbce.setItems(taskList.getOwners());

		}
	public void setSourceFile(String newsourcefile)
	{
		 this.sourcefile = newsourcefile;
	}
	public String getSourceFile()
	{
		return sourcefile;
	
	}
	public void setProcessFile(String newprocessfile)
	{
		 this.processfile = newprocessfile;
	}
	public String getProcessFile()
	{
		return processfile;
	
	}
	public TableViewer getViewer()
	{
	 return tableViewer;
	}
	private void showMessage(String title,String msg)
	{
	 // Opens a blocking information dialog with no parent shell.
	 MessageDialog.openInformation(null, title,msg);
	}	
}
