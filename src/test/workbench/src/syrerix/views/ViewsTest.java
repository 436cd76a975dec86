/*
 * Checks the plug-in's views against the two-process FSP file: the compiler output text, the
 * animator view that takes a dropped MSC and synthesises it into a new editor, the multi-page LTSA
 * animator with its machine table, drawing, alphabet and transitions pages, and the draw view's
 * toolbar. The Swing parts sit in AWT frames embedded through SWT_AWT, so the helpers walk the AWT
 * component tree to find buttons and text areas by type and label. Toolbar actions run through
 * WB.runAction and private widgets are read through WB.field. After each test the editors are
 * closed and the four views hidden.
 */
package syrerix.views;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextArea;

import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.junit.After;
import org.junit.Test;

import syrerix.FSPIStorageEditorInput;
import syrerix.WB;
import syrerix.editors.MultiPageEditor;

/** The compiler output, MSC synthesis, animator and draw views. */
public class ViewsTest {
    @After public void close() {
        WB.page().closeAllEditors(false);
        for (String id : new String[] { "AnimatorView", "LTSAAnimatorView", "LTSADrawView", "LTSACompilerView" })
            WB.page().hideView(WB.page().findView("syrerix.views." + id));
    }

    static List<Component> all(Container c, List<Component> found) {
        for (Component child : c.getComponents()) {
            found.add(child);
            // Depth first, each component is listed before its children; button returns the first
            // JButton with exactly that label in this order, or null.
            if (child instanceof Container) all((Container) child, found);
        }
        return found;
    }

    static JButton button(Container c, String label) {
        for (Component b : all(c, new ArrayList<Component>()))
            if (b instanceof JButton && label.equals(((JButton) b).getText())) return (JButton) b;
        return null;
    }

    @Test public void compilerViewShowsWhatCompilingPrinted() throws Exception {
        LTSACompilerView v = (LTSACompilerView) WB.page().showView(LTSACompilerView.ID);
        // Reading the current state makes sure the file has been compiled while the compiler view
        // is open to receive the output.
        WB.openTwo().getCurrentState();
        assertTrue(v.text.getText(), v.text.getText().contains("Compiled: P"));
    }

    @Test public void droppedMscIsSynthesisedIntoTheEditor() throws Exception {
        WB.openTwo();
        AnimatorView v = (AnimatorView) WB.page().showView("syrerix.views.AnimatorView");
        WB.spin();
        // The view's first child composite hosts an embedded AWT frame, and SWT_AWT.getFrame
        // returns it so its buttons can be searched.
        Container animator = SWT_AWT.getFrame((Composite) ((Composite) v.getControl()).getChildren()[0]);
        assertTrue(button(animator, "a").isEnabled());
        int editors = WB.page().getEditorReferences().length;
        // Nothing has been dropped yet, so Synthesise opens no editor and the count is unchanged.
        WB.runAction(v, null, "&Synthesise");
        assertEquals(editors, WB.page().getEditorReferences().length);

        DropTarget target = (DropTarget) v.getControl().getData(DND.DROP_TARGET_KEY);
        // A DropTargetEvent can only be built from SWT's internal DNDEvent, which is loaded
        // through SWT's class loader and constructed by reflection because it is not accessible
        // here; its widget must be the drop target.
        Class<?> dndEvent = Class.forName("org.eclipse.swt.dnd.DNDEvent", true, DropTarget.class.getClassLoader());
        Constructor<?> make = dndEvent.getDeclaredConstructor();
        make.setAccessible(true);
        Event e = (Event) make.newInstance();
        e.widget = target;
        DropTargetEvent drop = DropTargetEvent.class.getConstructor(dndEvent).newInstance(e);
        // A file drop carries the file transfer's type and an array of paths, here one MSC file
        // written to the temp folder.
        drop.currentDataType = FileTransfer.getInstance().getSupportedTypes()[0];
        drop.data = new String[] { WB.osFile("drop.xml", WB.MSC) };
        target.getDropListeners()[0].drop(drop);
        WB.runAction(v, null, "&Synthesise");
        MultiPageEditor synthesised = (MultiPageEditor) WB.page().getActiveEditor();
        // The synthesised FSP opens from an in-memory FSPIStorageEditorInput rather than a
        // workspace file.
        assertTrue(synthesised.getEditorInput() instanceof FSPIStorageEditorInput);
        assertTrue(synthesised.getText(), synthesised.getText().contains("////Component BUYER"));
    }

    @Test public void viewsOpenEmptyWithNoEditor() throws Exception {
        assertNotNull(((AnimatorView) WB.page().showView("syrerix.views.AnimatorView")).getControl());
        LTSAAnimatorView v = (LTSAAnimatorView) WB.page().showView("syrerix.views.LTSAAnimatorView");
        // With no editor open the animator view still builds its three pages, and its machine
        // table is empty.
        assertEquals(3, v.getPageCount());
        assertEquals(0, ((LTSADrawTable) WB.field(v, "tableViewer")).getTaskList().getTasks().size());
    }

    @Test public void animatorListsMachinesAnimatesAndShowsTheSelected() throws Exception {
        WB.openTwo();
        LTSAAnimatorView v = (LTSAAnimatorView) WB.page().showView("syrerix.views.LTSAAnimatorView");
        WB.spin();
        String rows = "";
        LTSADrawTable table = (LTSADrawTable) WB.field(v, "tableViewer");
        for (Object t : table.getTaskList().getTasks())
            rows += ((ExampleTask) t).getDescription() + ":" + ((ExampleTask) t).getOwner() + " ";
        // Rows give each machine's name and state count: P and Q have 2 each and the composite
        // SYS, marked ||, has 4, the same count the compose test derives; the composite is the one
        // drawn.
        assertEquals("P:2 Q:2 ||SYS:4 ", rows);
        assertEquals("SYS", v.drawCanvas.mach.name);

        Container root = v.animator.getRootPane();
        // c starts disabled because Q must do b first; after a and then the shared b, Q can do c,
        // and the trace area lists the two steps.
        assertFalse(button(root, "c").isEnabled());
        button(root, "a").doClick();
        button(root, "b").doClick();
        assertTrue(button(root, "c").isEnabled());
        JTextArea trace = null;
        for (Component c : all(root, new ArrayList<Component>()))
            if (c instanceof JTextArea) trace = (JTextArea) c;
        assertEquals("a\nb\n", trace.getText());

        // setSelection fires no event, so the selection event is sent by hand to make the table
        // show Q.
        table.getTable().setSelection(1);
        table.getTable().notifyListeners(org.eclipse.swt.SWT.Selection, new Event());
        assertEquals("Q", v.drawCanvas.mach.name);
        v.setActivePage(2);
        v.pageChange(2);
        String transitions = ((StyledText) WB.field(v, "transitionsText")).getText();
        // Q's states are numbered from q0, so b leads from q0 to q1 and c back to q0.
        assertTrue(transitions, transitions.contains("Q\nTransitions: \nq0 -- b -> q1\nq1 -- c -> q0"));
        // updateView picks the drawn machine by name without the table; the alphabet page then
        // shows P's alphabet.
        v.updateView("P");
        assertEquals("P", v.drawCanvas.mach.name);
        v.setActivePage(1);
        v.pageChange(1);
        String alphabet = ((StyledText) WB.field(v, "alphabetText")).getText();
        assertTrue(alphabet, alphabet.contains("\t{ a, b } "));
    }

    @Test public void drawToolbarActionsChangeTheDrawing() throws Exception {
        WB.openTwo();
        LTSADrawView v = (LTSADrawView) WB.page().showView("syrerix.views.LTSADrawView");
        WB.spin();
        Point original = v.drawCanvas.computeSize(-1, -1);
        Point last = original;
        // A leading minus marks an action that must shrink the drawing; it is removed to form the
        // action id, and each step compares width plus height with the step before.
        String[] grows = { "zoomin", "-zoomout", "stretchHorizontal", "stretchVertical", "-reduceHorizontal",
                "-reduceVertical" };
        for (String id : grows) {
            WB.runAction(v, "toolbar." + id.replace("-", ""), null);
            Point now = v.drawCanvas.computeSize(-1, -1);
            assertTrue(id + " " + last + " " + now, id.startsWith("-") ? now.x + now.y < last.x + last.y : now.x + now.y > last.x + last.y);
            last = now;
        }
        WB.runAction(v, "toolbar.fit", null);
        Point fit = v.drawCanvas.computeSize(-1, -1);
        Point area = v.drawCanvas.getSize();
        // Fit must leave the drawing no larger than the canvas while filling it, within two
        // pixels, in at least one direction.
        assertTrue(fit + " in " + area, fit.x <= area.x && fit.y <= area.y && (fit.x >= area.x - 2 || fit.y >= area.y - 2));
        WB.runAction(v, "toolbar.stretchHorizontal", null);
        // After one more stretch, original must give back exactly the starting size.
        WB.runAction(v, "toolbar.original", null);
        assertEquals(original, v.drawCanvas.computeSize(-1, -1));
        WB.runAction(v, "toolbar.smallLabels", null);
        assertTrue(v.drawCanvas.smallLabels);
    }
}
