package syrerix;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.PlatformObject;

/**
 * Read-only storage over FSP text held in memory, so an editor can open it without a file.
 */
public class FSPIStorage extends PlatformObject implements IStorage {
	private String contents;

	public FSPIStorage(String contents) {
		this.contents = contents;
	}

	public InputStream getContents() throws CoreException {
		return new ByteArrayInputStream(contents.getBytes());
	}

	public IPath getFullPath() {
		return null;
	}

	public String getName() {
		return "FSP";
	}

	public boolean isReadOnly() {
		return true;
	}
}
