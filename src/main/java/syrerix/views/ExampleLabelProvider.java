/*
 * Gives the text of each cell of an ExampleTask row; no column has an image.
 */
package syrerix.views;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Column 0 shows the hide checkbox, column 1 the action, column 2 the specification action.
 */
public class ExampleLabelProvider extends LabelProvider implements ITableLabelProvider {

	public String getColumnText(Object element, int columnIndex) {
		ExampleTask task = (ExampleTask) element;
		switch (columnIndex) {
		case 0:
			// A ballot box character, ticked when the task is completed, stands in for a checkbox.
			return task.isCompleted() ? "\u2611" : "\u2610";
		case 1:
			return task.getDescription();
		case 2:
			return task.getOwner();
		}
		// Any other column index shows as empty text.
		return "";
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}
}
