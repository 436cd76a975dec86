package syrerix.views;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.Vector;

/**
 * The rows of a task table and the owner choices of its combo; viewers that listen are told of
 * each change.
 */
public class ExampleTaskList {
	private Vector tasks = new Vector();
	private Set changeListeners = new HashSet();
	private String[] owners = new String[] { "" };

	/**
	 * A copy, so that callers may remove tasks while they go through it.
	 */
	public Vector getTasks() {
		return new Vector(tasks);
	}

	public String[] getOwners() {
		return owners;
	}

	public void SetOwnerList(LinkedList ownerList) {
		owners = (String[]) ownerList.toArray(new String[ownerList.size()]);
	}

	public void addTask(String description, String owner) {
		ExampleTask task = new ExampleTask(description, owner);
		tasks.add(task);
		Iterator iterator = changeListeners.iterator();
		while (iterator.hasNext())
			((ITaskListViewer) iterator.next()).addTask(task);
	}

	public void removeTask(ExampleTask task) {
		tasks.remove(task);
		Iterator iterator = changeListeners.iterator();
		while (iterator.hasNext())
			((ITaskListViewer) iterator.next()).removeTask(task);
	}

	public void taskChanged(ExampleTask task) {
		Iterator iterator = changeListeners.iterator();
		while (iterator.hasNext())
			((ITaskListViewer) iterator.next()).updateTask(task);
	}

	public void clearTasks() {
		while (!tasks.isEmpty())
			removeTask((ExampleTask) tasks.get(0));
		Iterator iterator = changeListeners.iterator();
		while (iterator.hasNext())
			((ITaskListViewer) iterator.next()).clearTasks();
	}

	/**
	 * Returns the first task with this description, or null.
	 */
	public ExampleTask getTaskByDescription(String description) {
		Iterator iterator = tasks.iterator();
		while (iterator.hasNext()) {
			ExampleTask task = (ExampleTask) iterator.next();
			if (task.getDescription().equals(description))
				return task;
		}
		return null;
	}

	/**
	 * Tells whether a row for this description is already there.
	 */
	public boolean hasTaskOwner(String description) {
		return getTaskByDescription(description) != null;
	}

	public void addChangeListener(ITaskListViewer viewer) {
		changeListeners.add(viewer);
	}

	public void removeChangeListener(ITaskListViewer viewer) {
		changeListeners.remove(viewer);
	}
}
