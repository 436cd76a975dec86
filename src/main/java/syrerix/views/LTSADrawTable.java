/*
 * Shows an ExampleTaskList as a two-column table, and keeps the rows in step by listening to that
 * list instead of reloading it.
 */
package syrerix.views;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;

/**
 * The machine list of the animator view: one row per machine, its name and number of states.
 */
public class LTSADrawTable extends TableViewer {
	private ExampleTaskList taskList = new ExampleTaskList();

	public LTSADrawTable(Composite parent) {
		super(parent, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL);
		getTable().setHeaderVisible(true);
		new TableColumn(getTable(), SWT.LEFT).setText("Machine");
		new TableColumn(getTable(), SWT.RIGHT).setText("States");
		getTable().getColumn(0).setWidth(120);
		getTable().getColumn(1).setWidth(60);
		setContentProvider(new TaskListContentProvider());
		setLabelProvider(new MachineLabelProvider());
		// The content provider must be set first: setInput calls its inputChanged, which registers
		// it as a listener of taskList.
		setInput(taskList);
	}

	public ExampleTaskList getTaskList() {
		return taskList;
	}

	/**
	 * Supplies the rows and turns each list change into the matching single-row add, remove or
	 * refresh on the viewer.
	 */
	class TaskListContentProvider implements IStructuredContentProvider, ITaskListViewer {
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			if (newInput != null)
				((ExampleTaskList) newInput).addChangeListener(this);
		}

		public void dispose() {
			// Unregisters from taskList, the same object that was passed as input.
			taskList.removeChangeListener(this);
		}

		public Object[] getElements(Object parent) {
			// getTasks returns a copy, so the array does not change as tasks are added later.
			return taskList.getTasks().toArray();
		}

		public void addTask(ExampleTask task) {
			add(task);
		}

		public void removeTask(ExampleTask task) {
			remove(task);
		}

		public void updateTask(ExampleTask task) {
			update(task, null);
		}

		/**
		 * Nothing to do: ExampleTaskList.clearTasks first removes each task through removeTask,
		 * which has already taken its row out.
		 */
		public void clearTasks() {
		}
	}

	static class MachineLabelProvider extends LabelProvider implements ITableLabelProvider {
		public String getColumnText(Object element, int columnIndex) {
			ExampleTask task = (ExampleTask) element;
			// Column 0 shows the description (the machine), any other column the owner (its state
			// count).
			return columnIndex == 0 ? task.getDescription() : task.getOwner();
		}

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
	}
}
