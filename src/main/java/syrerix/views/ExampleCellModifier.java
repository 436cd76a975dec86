/*
 * Lets a cell editor read and write the row's ExampleTask, then tells the table's task list so
 * listening viewers redraw that row.
 */
package syrerix.views;

import java.util.Arrays;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.widgets.TableItem;

/**
 * Edits a row of the action table: the hide checkbox (column 0) and the specification action
 * combo (column 2), whose value is the index of the choice.
 */
public class ExampleCellModifier implements ICellModifier {
	private LTSAActionTable tableViewerExample;

	public ExampleCellModifier(LTSAActionTable tableViewerExample) {
		this.tableViewerExample = tableViewerExample;
	}

	public boolean canModify(Object element, String property) {
		// A property not among the column names gives -1, so it is not editable.
		int column = tableViewerExample.getColumnNames().indexOf(property);
		return column == 0 || column == 2;
	}

	public Object getValue(Object element, String property) {
		ExampleTask task = (ExampleTask) element;
		if (tableViewerExample.getColumnNames().indexOf(property) == 0)
			return Boolean.valueOf(task.isCompleted());
		// An owner missing from the choices gives -1, shown as choice 0.
		int choice = Arrays.asList(tableViewerExample.getChoices(property)).indexOf(task.getOwner());
		return Integer.valueOf(Math.max(choice, 0));
	}

	public void modify(Object element, String property, Object value) {
		// The task may arrive wrapped in its TableItem, so it is unwrapped first.
		ExampleTask task = (ExampleTask) (element instanceof TableItem ? ((TableItem) element).getData() : element);
		if (tableViewerExample.getColumnNames().indexOf(property) == 0) {
			task.setCompleted(((Boolean) value).booleanValue());
		} else {
			int choice = ((Integer) value).intValue();
			// A combo with nothing picked gives -1, which leaves the owner as it was.
			if (choice >= 0)
				task.setOwner(tableViewerExample.getChoices(property)[choice]);
		}
		tableViewerExample.getTaskList().taskChanged(task);
	}
}
