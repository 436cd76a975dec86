package syrerix.views;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * Shows the specification imported for the action mapping: a file with its text, or the FSP text
 * synthesised from an MSC.
 */
public class MappingLTSView extends ViewPart {
	public static final String ID = "syrerix.views.MappingLTSView";
	StyledText text;

	public void createPartControl(Composite parent) {
		text = new StyledText(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY);
	}

	public void addMappingLTSFile(String specification) {
		File file = new File(specification);
		try {
			text.setText(file.isFile() ? file.getPath() + "\n\n" + new String(Files.readAllBytes(file.toPath())) : specification);
		} catch (Exception e) {
			text.setText(specification + "\n\n" + e);
		}
	}

	public void setFocus() {
		text.setFocus();
	}
}
