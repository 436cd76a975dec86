package syrerix.views;

/**
 * Told by an ExampleTaskList of each change to its tasks.
 */
public interface ITaskListViewer {
	public void addTask(ExampleTask task);

	public void removeTask(ExampleTask task);

	public void updateTask(ExampleTask task);

	public void clearTasks();
}
