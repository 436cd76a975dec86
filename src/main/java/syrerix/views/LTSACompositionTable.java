package syrerix.views;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Composite;

/**
 * Table of the machines of a composition.
 */
public class LTSACompositionTable extends TableViewer {
	public LTSACompositionTable(Composite parent) {
		super(parent);
	}
}
