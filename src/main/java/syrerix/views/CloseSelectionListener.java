/*
 * Keeps the action table it was built with and, on any selection event, calls that table's close
 * method, ignoring the event itself.
 */
package syrerix.views;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Closes the shell of the action table.
 */
public class CloseSelectionListener extends SelectionAdapter {
	private LTSAActionTable table;

	public CloseSelectionListener(LTSAActionTable table) {
		this.table = table;
	}

	public void widgetSelected(SelectionEvent e) {
		table.close();
	}
}
