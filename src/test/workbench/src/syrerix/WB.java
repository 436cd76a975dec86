package syrerix;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

import syrerix.editors.MultiPageEditor;

/** What the workbench tests share: inputs, the page, files and event processing. */
public class WB {
    public static final String TWO = "// two processes sharing b\nP = (a -> b -> P).\nQ = (b -> c -> Q).\n||SYS = (P || Q).\n";
    public static final String MSC = "<msc><bmsc name=\"A\"><instance name=\"buyer\"/><instance name=\"seller\"/>"
            + "<link name=\"m1,invoke_order\" from=\"buyer\" to=\"seller\" time=\"1\"/></bmsc>"
            + "<hmsc><transition from=\"init\" to=\"A\"/></hmsc></msc>";

    public static IWorkbenchPage page() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    public static void spin() {
        for (int i = 0; i < 20; i++) {
            while (Display.getCurrent().readAndDispatch()) {
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
        }
    }

    /** a file of the workspace project "demo" with this text */
    public static IFile file(String name, String text) throws Exception {
        IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject("demo");
        if (!p.exists()) p.create(null);
        p.open(null);
        IFile f = p.getFile(name);
        if (f.exists()) f.setContents(new ByteArrayInputStream(text.getBytes()), true, false, null);
        else f.create(new ByteArrayInputStream(text.getBytes()), true, null);
        return f;
    }

    /** a file outside the workspace with this text */
    public static String osFile(String name, String text) throws Exception {
        File f = new File(System.getProperty("java.io.tmpdir"), name);
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f.getPath();
    }

    /** a private field of a part, read by name */
    public static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** runs the toolbar action of a view that has this id (or, with a null id, this text) */
    public static void runAction(org.eclipse.ui.IViewPart v, String id, String text) {
        for (org.eclipse.jface.action.IContributionItem i : v.getViewSite().getActionBars().getToolBarManager().getItems()) {
            if (!(i instanceof org.eclipse.jface.action.ActionContributionItem)) continue;
            org.eclipse.jface.action.IAction a = ((org.eclipse.jface.action.ActionContributionItem) i).getAction();
            if (id != null ? id.equals(i.getId()) : text.equals(a.getText())) {
                a.run();
                spin();
                return;
            }
        }
        throw new AssertionError("no action " + id + " " + text);
    }

    /** the two-process FSP file open in the FSP editor */
    public static MultiPageEditor openTwo() throws Exception {
        MultiPageEditor e = (MultiPageEditor) IDE.openEditor(page(), file("two.fsp", TWO));
        spin();
        return e;
    }
}
