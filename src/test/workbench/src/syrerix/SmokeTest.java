package syrerix;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.Test;

public class SmokeTest {
    static IWorkbenchPage page() { return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(); }

    static void spin() { while (Display.getCurrent().readAndDispatch()) {} }

    @Test public void fspFileOpensInTheFspEditor() throws Exception {
        IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject("demo");
        if (!p.exists()) p.create(null);
        p.open(null);
        IFile f = p.getFile("two.fsp");
        if (!f.exists()) f.create(new ByteArrayInputStream("P = (a -> b -> P).\n".getBytes("UTF-8")), true, null);
        IEditorPart ed = IDE.openEditor(page(), f);
        spin();
        assertTrue(String.valueOf(ed), ed instanceof syrerix.editors.MultiPageEditor);
    }

    /** shows each view; a view whose createPartControl threw comes back as an error part, not null */
    @Test public void theFiveViewsShow() throws Exception {
        List<String> bad = new ArrayList<>();
        for (String id : new String[] { "AnimatorView", "LTSAAnimatorView", "LTSADrawView", "LTSACompilerView", "MappingLTSView" }) {
            id = "syrerix.views." + id;
            try {
                Object v = page().showView(id);
                spin();
                if (v == null || !v.getClass().getName().equals(id)) bad.add(id + " -> " + v);
            } catch (Exception e) {
                bad.add(id + " -> " + e);
                e.printStackTrace(System.out);
            }
        }
        assertTrue("views not shown: " + bad, bad.isEmpty());
    }
}
