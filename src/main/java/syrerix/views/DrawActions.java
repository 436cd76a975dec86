/*
 * Maps toolbar action ids to zoom, fit, stretch and label operations on the canvas of an
 * LTSADrawView. init must have received an LTSADrawView before run, which reads its drawCanvas
 * field; unknown ids do nothing.
 */
package syrerix.views;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class DrawActions  implements IViewActionDelegate {
	
	public String id;
	LTSADrawView view;

	public void init(IViewPart view) {
		if (view instanceof LTSADrawView) {
			this.view = (LTSADrawView) view;
		}
	}

	public void run(IAction action) {
		String id = action.getId();
		DrawCanvas drawCanvas = view.drawCanvas;
		if (id.equals("toolbar.zoomin")) {
			drawCanvas.zoomIn();
		} else if (id.equals("toolbar.zoomout")) {
			drawCanvas.zoomOut();
		} else if (id.equals("toolbar.fit")) {
			drawCanvas.fitCanvas();
		} else if (id.equals("toolbar.original")) {
			// The original id calls setStretch with true, 80 and 30 as fixed values.
			drawCanvas.setStretch(true, 80, 30);
		} else if (id.equals("toolbar.stretchHorizontal")) {
			drawCanvas.stretchHorizontal(10);
		} else if (id.equals("toolbar.stretchVertical")) {
			drawCanvas.stretchVertical(10);
		} else if (id.equals("toolbar.reduceHorizontal")) {
			// The reduce ids reuse the stretch calls with -10 in place of 10.
			drawCanvas.stretchHorizontal(-10);
		} else if (id.equals("toolbar.reduceVertical")) {
			drawCanvas.stretchVertical(-10);
		} else if (id.equals("toolbar.smallLabels")) {
			// Toggles by passing back the negation of the current smallLabels flag.
			drawCanvas.setSmallLabels(!drawCanvas.smallLabels);
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}
}
