/*
 * Wraps an FSPIStorage as an Eclipse storage editor input, so text held in memory can be opened in
 * an editor. Name and tooltip come from the storage, and exists() always reports true. With no
 * image and no persistable element, the editor is not restored with the workbench. The file type,
 * default FSP, and the file name are extra labels for callers; the interface methods here do not
 * use them.
 */
package syrerix;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;

public class FSPIStorageEditorInput extends PlatformObject
	implements IStorageEditorInput {

	private FSPIStorage storage;
    private String filetype = "FSP";
    private String filename = "";

	public FSPIStorageEditorInput(FSPIStorage storage) {
		this.storage = storage;
	}

    public boolean exists() {
        return true;
    }

    public String getFileType() {
        return(filetype);
    }
    public void setFileType(String type) {
        filetype = type;
    }

    public String getFilename() {
        return(filename);
    }
    public void setFilename(String name) {
        filename = name;
    }

    public ImageDescriptor getImageDescriptor()
	{
		return null;
	}

	public String getName()
	{
		return storage.getName();
	}

	public IPersistableElement getPersistable()
	{
		return null;
	}

	public IStorage getStorage()
	{
		return storage;
	}

	public FSPIStorage getFSPStorage()
	{
		return storage;
	}

	public String getToolTipText()
	{
		return "String-based file: " + storage.getName();
	}
}
