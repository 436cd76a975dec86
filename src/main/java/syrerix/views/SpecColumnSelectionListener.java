package syrerix.views;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Sorts the action table by the specification action column when its header is clicked.
 */
public class SpecColumnSelectionListener extends SelectionAdapter {
	private LTSAActionTable table;

	public SpecColumnSelectionListener(LTSAActionTable table) {
		this.table = table;
	}

	public void widgetSelected(SelectionEvent e) {
		table.getViewer().setSorter(new ExampleTaskSorter(2));
	}
}
