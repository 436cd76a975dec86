/*
 * Drives the FSP editor inside a running workbench: opening and compiling the two-process file,
 * saving, opening from a string, and the Mapping page's table of actions with its owners, check
 * marks, import, save, restore and sort. Most tests open the shared file through WB, switch to the
 * Mapping page by reflection, then call the table's methods or fire SWT selection events directly,
 * spinning the event loop where the UI updates later. Modal dialogs are answered by timers queued
 * before the call that opens them, because that call does not return until the dialog closes.
 * Editors are closed after each test without saving.
 */
package syrerix.editors;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.junit.After;
import org.junit.Test;

import syrerix.LTSAFunctions;
import syrerix.WB;
import syrerix.views.ExampleTask;
import syrerix.views.LTSAActionTable;
import syrerix.views.MappingLTSView;

/** The FSP editor, its Mapping page and the mapping LTS view. */
public class MultiPageEditorTest {
    @After public void close() {
        // Passing false closes without asking to save, so an editor left dirty by a test neither
        // prompts nor carries over into the next.
        WB.page().closeAllEditors(false);
    }

    @Test public void fspFileCompilesAndSaves() throws Exception {
        MultiPageEditor e = WB.openTwo();
        assertEquals(MultiPageEditor.ID, e.getSite().getId());
        assertEquals("SYS", e.getCurrentState().name);
        assertEquals(2, e.getCurrentState().machines.size());
        // Changing the document makes the editor dirty; doSave with a null monitor then writes it
        // to the workspace file read back below.
        e.editor.getDocumentProvider().getDocument(e.getEditorInput()).set("P = (a -> P).\n");
        e.doSave(null);
        IFile f = ((IFileEditorInput) e.getEditorInput()).getFile();
        assertEquals("P = (a -> P).\n", new String(f.getContents().readAllBytes()));
    }

    @Test public void stringInputOpensAndAnErrorGivesNoState() throws Exception {
        MultiPageEditor e = (MultiPageEditor) WB.page().openEditor(
                new LTSAFunctions().createEditorInputFromString("P = (a -> ."), MultiPageEditor.ID);
        assertEquals("P = (a -> .", e.getText());
        // The text is kept as given even though it does not compile, and the failed compile leaves
        // no current state.
        assertNull(e.getCurrentState());
    }

    static LTSAActionTable mappingPage(MultiPageEditor e) throws Exception {
        // setActivePage is protected in MultiPageEditorPart, so it is looked up on that class and
        // made accessible; spin lets the Mapping page, index 1, build its table before actionTable
        // is read.
        Method m = MultiPageEditorPart.class.getDeclaredMethod("setActivePage", int.class);
        m.setAccessible(true);
        m.invoke(e, 1);
        WB.spin();
        return e.actionTable;
    }

    static String descriptions(LTSAActionTable t) {
        String s = "";
        // Each description is followed by a space, so actions a, b and c give "a b c ".
        for (Object task : t.getTaskList().getTasks()) s += ((ExampleTask) task).getDescription() + " ";
        return s;
    }

    @Test public void mappingPageListsTheActionsKeepingRowsStillThere() throws Exception {
        LTSAActionTable t = mappingPage(WB.openTwo());
        assertEquals("a b c ", descriptions(t));
        // b gets an owner before the list is replaced by b and d; the row for b and its owner
        // survive, a and c go and d is added, as the asserts below show.
        t.getTaskList().getTaskByDescription("b").setOwner("x");
        t.setActionList(new LinkedList(Arrays.asList("b", "d")));
        assertEquals("b d ", descriptions(t));
        assertEquals("x", t.getTaskList().getTaskByDescription("b").getOwner());
        assertEquals(2, t.getViewer().getTable().getItemCount());
    }

    @Test public void specificationLabelsComeFromAnFspFileOrAnMsc() throws Exception {
        MultiPageEditor e = WB.openTwo();
        LTSAActionTable t = mappingPage(e);
        String spec = WB.osFile("spec.fsp", "S = (order -> pay -> S).\n");
        t.doRestoreRelabels(spec, true, false, spec);
        // The specification's actions become the owner choices, after an empty first entry, so the
        // list is "", order, pay.
        assertEquals(Arrays.asList("", "order", "pay"), Arrays.asList(t.getTaskList().getOwners()));
        MappingLTSView v = (MappingLTSView) WB.page().findView(MappingLTSView.ID);
        // The mapping view's StyledText is private and read by name; it shows the spec path, a
        // blank line, then the file text.
        assertTrue(((StyledText) WB.field(v, "text")).getText().startsWith(spec + "\n\nS = (order"));
        String msc = WB.osFile("shop.xml", WB.MSC);
        t.doRestoreRelabels(msc, true, false, msc);
        // An MSC file is first synthesised into FSP, which the editor keeps in specificationlts
        // and the view shows unchanged; owner names join sender, receiver and the part of the link
        // name after the comma with dots, so buyer, seller and "m1,invoke_order" give
        // buyer.seller.invoke_order.
        assertTrue(e.specificationlts, e.specificationlts.contains("////Component BUYER"));
        assertTrue(Arrays.asList(t.getTaskList().getOwners()).contains("buyer.seller.invoke_order"));
        assertEquals(e.specificationlts, ((StyledText) WB.field(v, "text")).getText());
    }

    static String labels(org.eclipse.swt.widgets.Composite c) {
        String text = "";
        for (org.eclipse.swt.widgets.Control child : c.getChildren())
            text += child instanceof Label ? ((Label) child).getText()
                    : child instanceof org.eclipse.swt.widgets.Composite ? labels((org.eclipse.swt.widgets.Composite) child) : "";
        return text;
    }

    @Test public void aFileWithoutActionsSaysSo() throws Exception {
        LTSAActionTable t = mappingPage(WB.openTwo());
        String empty = WB.osFile("empty.fsp", "// no actions\n");
        final String[] message = { null };
        // The file has no actions, so doRestoreRelabels opens a modal message and blocks until it
        // closes; this timer fires inside that nested loop, copies the labels into the one-element
        // array the lambda can write to, and closes the shell so the call returns.
        Display.getCurrent().timerExec(500, () -> {
            for (Shell s : Display.getCurrent().getShells())
                if ("LTSA BPEL4WS Mapping".equals(s.getText())) {
                    message[0] = labels(s);
                    s.close();
                }
        });
        t.doRestoreRelabels(empty, true, true, empty);
        assertTrue(String.valueOf(message[0]), String.valueOf(message[0]).contains("does not contain any actions"));
        // With no actions, only the empty owner is left.
        assertEquals(Arrays.asList(""), Arrays.asList(t.getTaskList().getOwners()));
    }

    @Test public void savingBeforeAnImportSaysSo() throws Exception {
        LTSAActionTable t = mappingPage(WB.openTwo());
        final String[] message = { null };
        // This timer answers two dialogs in turn: it fills the Save As dialog's first two editable
        // fields with the project demo and the name unsaved.map, re-queues itself before pressing
        // the default button so it is still pending when the next shell opens, then reads and
        // closes the message; an anonymous class is used because the lambda form has no this to
        // re-queue.
        Display.getCurrent().timerExec(500, new Runnable() {
            public void run() {
                for (Shell s : Display.getCurrent().getShells())
                    if (s.getData() instanceof org.eclipse.ui.dialogs.SaveAsDialog) {
                        LinkedList<Text> fields = new LinkedList<Text>();
                        texts(s, fields);
                        fields.get(0).setText("demo");
                        fields.get(1).setText("unsaved.map");
                        Display.getCurrent().timerExec(500, this);
                        s.getDefaultButton().notifyListeners(SWT.Selection, new Event());
                    } else if ("Save Process Mapping".equals(s.getText())) {
                        message[0] = labels(s);
                        s.close();
                    }
            }
        });
        // The button is found by its label among the table control's direct children and pressed
        // by firing a selection event; no specification has been chosen yet, which leads to the
        // message checked below.
        for (org.eclipse.swt.widgets.Control c : ((org.eclipse.swt.widgets.Composite) t.getControl()).getChildren())
            if (c instanceof Button && "Save Mapping...".equals(((Button) c).getText()))
                c.notifyListeners(SWT.Selection, new Event());
        assertTrue(String.valueOf(message[0]), String.valueOf(message[0]).contains("Please select a specification file before saving mapping."));
    }

    /** the editable text fields of a dialog, in order */
    static void texts(org.eclipse.swt.widgets.Composite c, LinkedList<Text> fields) {
        for (org.eclipse.swt.widgets.Control child : c.getChildren())
            if (child instanceof Text && (child.getStyle() & SWT.READ_ONLY) == 0) fields.add((Text) child);
            else if (child instanceof org.eclipse.swt.widgets.Composite) texts((org.eclipse.swt.widgets.Composite) child, fields);
    }

    @Test public void rowsAreEditedSavedRestoredAndSorted() throws Exception {
        LTSAActionTable t = mappingPage(WB.openTwo());
        String spec = WB.osFile("spec.fsp", "S = (order -> pay -> S).\n");
        t.doRestoreRelabels(spec, true, false, spec);
        Table table = t.getViewer().getTable();
        // Edits go through the cell modifier as the UI would: owner index 2 in "", order, pay
        // gives pay for a, and TRUE checks the Action column of b's row.
        t.getViewer().getCellModifier().modify(table.getItem(0), "owner", 2);
        t.getViewer().getCellModifier().modify(table.getItem(1), "Action", Boolean.TRUE);
        t.doSaveMapping(new Path("/demo/two.map"));
        IFile map = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path("/demo/two.map"));
        // The file holds the spec path, then one line per row with the check state, the action
        // and, when set, the owner, so b and c, which have no owner, end after the action.
        assertEquals(spec + "\nfalse,a,pay\ntrue,b\nfalse,c\n", new String(map.getContents().readAllBytes()));
        t.clearActionList();
        assertEquals(0, table.getItemCount());
        t.setActionList(new LinkedList(Arrays.asList("a", "b", "c")));
        // Restoring needs the rows to exist, so the actions are set again first, and the map is
        // read from its file-system location.
        t.doRestoreMapping(map.getLocation().toOSString());
        assertEquals("pay", t.getTaskList().getTaskByDescription("a").getOwner());
        assertTrue(t.getTaskList().getTaskByDescription("b").isCompleted());
        // Sorting on column 2 puts a last, as its owner pay sorts after the empty owners of b and
        // c; sorting on column 1 brings it to the top again.
        table.getColumn(2).notifyListeners(SWT.Selection, new Event());
        assertEquals("a", ((ExampleTask) table.getItem(2).getData()).getDescription());
        table.getColumn(1).notifyListeners(SWT.Selection, new Event());
        assertEquals("a", ((ExampleTask) table.getItem(0).getData()).getDescription());
    }
}
