package syrerix.views;

/**
 * One row of a task table: a description (an action or a machine), its owner (the specification
 * action, or the number of states) and a completed flag (hide the action).
 */
public class ExampleTask {
	private boolean completed = false;
	private String description;
	private String owner;

	public ExampleTask(String description, String owner) {
		this.description = description;
		this.owner = owner;
	}

	public String getDescription() {
		return description;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}
}
