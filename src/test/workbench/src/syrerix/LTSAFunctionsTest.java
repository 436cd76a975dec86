/*
 * Exercises the LTSA wrapper class: parsing, compiling into a current state, and the compose,
 * minimise, analyse and progress commands, each of which leaves its report in the public result
 * field that the tests search. Tests run doCompile before the other commands, which work on the
 * current state that compile built. The last two tests cover the editor input made from a string
 * and the static XML save and load helpers.
 */
package syrerix;

import static org.junit.Assert.*;

import java.io.File;

import org.eclipse.ui.IStorageEditorInput;
import org.jdom.Document;
import org.jdom.Element;
import org.junit.Test;

/** LTSAFunctions through the LTSA stand-in. */
public class LTSAFunctionsTest {
    /**
     * Both processes start with x, then need the shared actions a and b in opposite orders, so
     * after x neither can move and analysis must report the one-step trace x.
     */
    static final String DEADLOCK = "P = (x -> a -> b -> P).\nQ = (x -> b -> a -> Q).\n||D = (P || Q).";

    @Test public void parseFillsTheTableOnlyWhenTheTextParses() {
        LTSAFunctions f = new LTSAFunctions();
        assertTrue(f.doParse(WB.TWO));
        assertTrue(f.getParsetable().containsKey("SYS"));
        // Text that fails to parse returns false but leaves the table from the earlier parse in
        // place, so SYS is still found.
        assertFalse(f.doParse("||SYS = (P || Q)."));
        assertTrue(f.getParsetable().containsKey("SYS"));
    }

    @Test public void compileErrorOnLineTwoGivesItsLineAndPosition() throws Exception {
        LTSAFunctions f = new LTSAFunctions();
        // The doubled arrow is on line two: the report gives column 11 counted from 1 within that
        // line, while errorpos is the offset in the whole text, 19 characters of line one plus 10
        // gives 29.
        assertFalse(f.doCompile("P = (a -> b -> P).\nQ = (b -> -> Q).", "DEFAULT"));
        assertTrue(f.result, f.result.startsWith("ERROR line:2 pos: 11 - "));
        assertEquals(2, f.errorline);
        assertEquals(29, f.errorpos);
        // error is the result without its 23-character prefix "ERROR line:2 pos: 11 - ".
        assertEquals(f.result.substring(23), f.error);
        assertNull(f.getCurrentState());
    }

    @Test public void composeCountsTheReachableStatesOfTheNamedComposite() throws Exception {
        LTSAFunctions f = new LTSAFunctions();
        assertTrue(f.doCompile(WB.TWO, "SYS"));
        assertEquals(2, f.getCurrentState().machines.size());
        f.doCompose(f.getCurrentState());
        // P and Q synchronise on b: from (P0,Q0), a gives (P1,Q0), b gives (P0,Q1), then a gives
        // (P1,Q1) and c gives (P0,Q0) or (P1,Q0), so 4 states and 5 transitions.
        assertTrue(f.result, f.result.contains("SYS = states: 4 transitions: 5"));
    }

    @Test public void minimiseMergesEquivalentStates() throws Exception {
        LTSAFunctions f = new LTSAFunctions();
        assertTrue(f.doCompile("R = (a -> S), S = (a -> R).", "DEFAULT"));
        f.doMinimise(f.getCurrentState());
        // R and S each do a and move to the other, so their behaviour is the same and the two
        // states merge into one.
        assertTrue(f.result, f.result.contains("2 states -> 1 states"));
    }

    @Test public void analyseAndProgressFindTheDeadlockTraceOrNone() throws Exception {
        LTSAFunctions f = new LTSAFunctions();
        assertTrue(f.doCompile(DEADLOCK, "DEFAULT"));
        f.doAnalyse(f.getCurrentState());
        assertTrue(f.result, f.result.contains("Trace to DEADLOCK:\n\tx\n"));
        assertTrue(f.doCompile("P = (a -> Q | b -> P), Q = (c -> Q).", "DEFAULT"));
        f.doProgress(f.getCurrentState());
        // From P, a leads to Q, which only loops on c, so a and b never occur again; the trace is
        // a and the terminal set holds only c.
        assertTrue(f.result, f.result.contains("Progress violation for actions: {a, b}\nTrace to terminal set:\n\ta\n"
                + "Actions in terminal set: {c}\n"));
        assertTrue(f.doCompile(WB.TWO, "DEFAULT"));
        f.doProgress(f.getCurrentState());
        // Every state of SYS can reach every other, as the compose test's transitions show, so all
        // actions keep recurring and nothing is reported.
        assertTrue(f.result, f.result.contains("No progress violations detected."));
    }

    @Test public void editorInputFromStringHoldsTheText() throws Exception {
        IStorageEditorInput in = (IStorageEditorInput) new LTSAFunctions().createEditorInputFromString(WB.TWO);
        assertEquals(WB.TWO, new String(in.getStorage().getContents().readAllBytes()));
    }

    @Test public void xmlRoundTripsAndAMissingFileGivesNull() throws Exception {
        Element root = new Element("mapping");
        root.addContent(new Element("action").setText("a"));
        File file = File.createTempFile("syrerix", ".xml");
        LTSAFunctions.saveToFile(new Document(root), file);
        Document back = LTSAFunctions.loadFromFile(file.getPath());
        assertEquals("a", back.getRootElement().getChild("action").getText());
        // A path that does not exist gives null rather than an exception; this call passes a File,
        // the earlier one a path string.
        assertNull(LTSAFunctions.loadFromFile(new File(file.getPath() + ".missing")));
    }
}
