package syrerix.views;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Sorts the rows by one column: 0 the hide flag, 1 the action, 2 the specification action.
 */
public class ExampleTaskSorter extends ViewerSorter {
	private int criteria;

	public ExampleTaskSorter(int criteria) {
		this.criteria = criteria;
	}

	public int compare(Viewer viewer, Object o1, Object o2) {
		ExampleTask task1 = (ExampleTask) o1;
		ExampleTask task2 = (ExampleTask) o2;
		switch (criteria) {
		case 0:
			return Boolean.compare(task1.isCompleted(), task2.isCompleted());
		case 2:
			return task1.getOwner().compareTo(task2.getOwner());
		}
		return task1.getDescription().compareTo(task2.getDescription());
	}
}
