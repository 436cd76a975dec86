/*
 * Appends the compiler's output to a read-only scrolling text pane.
 */
package syrerix.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * Shows the text that the LTSA compiler prints.
 */
public class LTSACompilerView extends ViewPart {
	public static final String ID = "syrerix.views.LTSACompilerView";
	StyledText text;

	public void createPartControl(Composite parent) {
		// text exists only after this runs, so the append methods need the view's control created
		// first.
		text = new StyledText(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY);
	}

	public void addOutToCompilerView(String out) {
		// The text is added as given, with no newline.
		text.append(out);
	}

	public void addtoCompilerView(String line) {
		text.append(line);
	}

	public void setFocus() {
		text.setFocus();
	}
}
