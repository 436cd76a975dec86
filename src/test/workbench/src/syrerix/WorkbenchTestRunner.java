/*
 * Hooks into workbench startup and, when the test-class property is set, queues one run on the
 * display thread so the tests work against a live UI. Each class goes through a shared JUnitCore
 * whose listener prints every start and failure as it happens; the totals line comes only after
 * all classes. The runner then closes every editor and the workbench, steering the process exit
 * status so failures can be told from success.
 */
package syrerix;

import org.eclipse.ui.*;
import org.junit.runner.*;
import org.junit.runner.notification.*;
import org.osgi.framework.*;

/** Runs the JUnit 4 classes named in -Dsyrerix.tests (comma-separated) on the UI thread of the started
 *  workbench, prints failures and "N passed, N failed" last, then closes the workbench. */
public class WorkbenchTestRunner implements IStartup {
    public void earlyStartup() {
        String tests = System.getProperty("syrerix.tests");
        // asyncExec defers the run to the UI thread once the event loop runs, since earlyStartup
        // is called on a background thread and the tests create widgets.
        if (tests != null) PlatformUI.getWorkbench().getDisplay().asyncExec(() -> run(tests.split(",")));
    }

    /** drops the JUnit, reflection and harness frames */
    static String trim(String trace) {
        StringBuilder b = new StringBuilder();
        boolean skip = false;
        for (String l : trace.split("\n")) {
            boolean at = l.trim().startsWith("at ");
            // Once a frame mentions the runner, skip stays true through the following consecutive
            // "at" lines, dropping the runner and all frames below it; any other line, such as a
            // "Caused by" header, clears it.
            skip = at && (skip || l.contains("WorkbenchTestRunner"));
            // Among the frames still kept, JUnit and reflection frames are removed one by one.
            if (!skip && !(at && l.matches(".*at (org\\.junit\\.|java\\.base/j(dk\\.internal|ava\\.lang)\\.reflect).*"))) b.append(l).append('\n');
        }
        return b.toString();
    }

    static void run(String[] names) {
        IWorkbench wb = PlatformUI.getWorkbench();
        int run = 0, failed = 0;
        try {
            IWorkbenchWindow w = wb.getActiveWorkbenchWindow();
            if (w == null) w = wb.getWorkbenchWindows()[0];
            // The window gets a fixed size, so size-dependent checks such as the draw view's fit
            // test run against the same area each time.
            w.getShell().setBounds(0, 0, 1280, 1024);
            JUnitCore core = new JUnitCore();
            core.addListener(new RunListener() {
                public void testStarted(Description d) { System.out.println("TEST " + d.getDisplayName()); }
                public void testFailure(Failure f) { System.out.println("FAILED " + f.getTestHeader() + "\n" + trim(f.getTrace())); }
            });
            for (String n : names) {
                if (n.isBlank()) continue;
                try {
                    Result r = core.run(Class.forName(n.trim()));
                    // A class that fails before any test runs can report a failure with a run
                    // count of 0; taking the larger gives run 1 and failed 1, so passed never goes
                    // negative.
                    run += Math.max(r.getRunCount(), r.getFailureCount());
                    failed += r.getFailureCount();
                } catch (Throwable t) {
                    System.out.println("FAILED " + n + ": cannot load: " + t);
                    // A class that cannot be loaded counts as one run and one failure.
                    run++; failed++;
                }
            }
        } catch (Throwable t) {
            System.out.println("FAILED harness: " + t);
            t.printStackTrace(System.out);
            failed++;
        }
        System.out.println((run - failed) + " passed, " + failed + " failed");
        System.out.flush();
        if (failed > 0) // the launcher's exit code, set after the application has set it to 0
            FrameworkUtil.getBundle(WorkbenchTestRunner.class).getBundleContext().addBundleListener((SynchronousBundleListener) e -> {
                // Bundle 0 is the OSGi system bundle, so this fires when the framework itself
                // begins to stop.
                if (e.getBundle().getBundleId() == 0 && e.getType() == BundleEvent.STOPPING) System.setProperty("eclipse.exitcode", "1");
            });
        for (IWorkbenchWindow w : wb.getWorkbenchWindows())
            for (IWorkbenchPage p : w.getPages()) p.closeAllEditors(false);
        // If the workbench refuses to close, the JVM is halted at once, with 1 when tests failed
        // and 2 otherwise, so a stuck shutdown never exits as a success.
        if (!wb.close()) Runtime.getRuntime().halt(failed > 0 ? 1 : 2);
    }
}
