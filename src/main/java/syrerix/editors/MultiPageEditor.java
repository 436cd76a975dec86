package syrerix.editors;

import ic.doc.ltsa.lts.CompositeState;
import ic.doc.ltsa.ws.bpel2fsp;

import java.io.File;

import mscedit.MSCEditorControl;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.part.MultiPageEditorPart;

import syrerix.LTSAFunctions;
import syrerix.views.LTSAActionTable;
import syrerix.views.LTSACompilerView;
import syrerix.views.LTSADrawView;
import syrerix.views.MappingLTSView;

/**
 * The FSP editor: page "FSP" edits the text, page "Mapping" maps its actions to the actions of a
 * specification (LTSAActionTable).
 */
public class MultiPageEditor extends MultiPageEditorPart {
	public static final String ID = "syrerix.editors.MultiPageEditor";
	/** the specification FSP synthesised for the mapping from an MSC file */
	public String specificationlts = "";
	TextEditor editor;
	LTSAActionTable actionTable;

	protected void createPages() {
		try {
			editor = new TextEditor();
			setPageText(addPage(editor, getEditorInput()), "FSP");
			setPartName(getEditorInput().getName());
		} catch (PartInitException e) {
			throw new RuntimeException(e);
		}
		Composite mapping = new Composite(getContainer(), SWT.NONE);
		actionTable = new LTSAActionTable(mapping, (LTSADrawView) getSite().getPage().findView("syrerix.views.LTSADrawView"), "FSP");
		actionTable.SetMPE(this);
		setPageText(addPage(mapping), "Mapping");
	}

	/**
	 * The Mapping page lists the actions of the FSP text each time it is shown.
	 */
	protected void pageChange(int newPageIndex) {
		super.pageChange(newPageIndex);
		if (newPageIndex == 1)
			actionTable.setActionList(new bpel2fsp().extractFSPSpecLabels(getText(), false));
	}

	public String getText() {
		return editor.getDocumentProvider().getDocument(editor.getEditorInput()).get();
	}

	/**
	 * Compiles the FSP text; its output goes to the compiler view when that is open. Null on an
	 * error.
	 */
	public CompositeState getCurrentState() {
		LTSAFunctions ltsa = new LTSAFunctions();
		ltsa.setCompilerView((LTSACompilerView) getSite().getPage().findView(LTSACompilerView.ID));
		try {
			return ltsa.doCompile(getText(), "DEFAULT") ? ltsa.getCurrentState() : null;
		} catch (Exception e) {
			return null;
		}
	}

	public String getFSPfromMSCXML(String filename) {
		return new MSCEditorControl(null).doSynthesiseFromFile(new File(filename));
	}

	public MappingLTSView getMappingLTSView() {
		try {
			return (MappingLTSView) getSite().getPage().showView(MappingLTSView.ID);
		} catch (PartInitException e) {
			throw new RuntimeException(e);
		}
	}

	public void doSave(IProgressMonitor monitor) {
		editor.doSave(monitor);
	}

	public void doSaveAs() {
	}

	public boolean isSaveAsAllowed() {
		return false;
	}
}
