/*
 * Immutable value record for a quest: a title, a progress byte, the state flags seen, completed,
 * aborted and archived, three text fields, experience points, whether the quest can be aborted,
 * and a type string. The twelve-argument constructor sets all state once, and getters read it.
 * equals and hashCode cover the same eleven fields, so equal quests hash alike. archived is left
 * out of both and out of toString, so quests that differ only in archived compare equal.
 */
package unnamed;

public class Quest {

	private final String title;
	private final byte completeness;
	private final boolean seen;
	private final boolean completed;
	private final boolean aborted;
	private final boolean archived;
	private final String summary;
	private final String description;
	private final String steps;
	private final int exp;
	private final boolean abortable;
	private final String questType;
	
	public Quest(String title, byte completeness, boolean seen, boolean completed, boolean aborted, boolean archived, String summary, String description, String steps, int exp, boolean abortable, String questType) {
		this.title = title;
		this.completeness = completeness;
		this.seen = seen;
		this.completed = completed;
		this.aborted = aborted;
		this.archived = archived;
		this.summary = summary;
		this.description = description;
		this.steps = steps;
		this.exp = exp;
		this.abortable = abortable;
		this.questType = questType;
	}

	public String getTitle() {
		return title;
	}
	
	public byte getCompleteness() {
		return completeness;
	}
	
	public boolean isArchived() {
		return archived;
	}
	
	public boolean isSeen() {
		return seen;
	}

	public String getSummary() {
		return summary;
	}

	public String getDescription() {
		return description;
	}
	
	public String getSteps() {
		return steps;
	}

	public int getExp() {
		return exp;
	}

	public boolean isAbortable() {
		return abortable;
	}

	public String getQuestType() {
		return questType;
	}

	public boolean isCompleted() {
		return completed;
	}

	public boolean isAborted() {
		return aborted;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Booleans contribute 1231 for true and 1237 for false, matching Boolean.hashCode. Each
		// field is folded in as result = 31 * result + fieldHash, so the order of the fields
		// affects the result.
		result = prime * result + (abortable ? 1231 : 1237);
		result = prime * result + (aborted ? 1231 : 1237);
		result = prime * result + (completed ? 1231 : 1237);
		// The byte is widened with sign extension, so a completeness of -1 adds -1 rather than
		// 255.
		result = prime * result + completeness;
		// Null strings contribute 0, which matches equals treating two nulls as equal.
		result = prime * result + ((description == null) ? 0 : description.hashCode());
		result = prime * result + exp;
		result = prime * result + (seen ? 1231 : 1237);
		result = prime * result + ((steps == null) ? 0 : steps.hashCode());
		result = prime * result + ((summary == null) ? 0 : summary.hashCode());
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		result = prime * result + ((questType == null) ? 0 : questType.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Comparing the exact class means a subclass instance never equals a plain Quest, even
		// with identical fields.
		if (getClass() != obj.getClass()) {
			return false;
		}
		Quest quest = (Quest) obj;
		if (abortable != quest.abortable) {
			return false;
		}
		if (aborted != quest.aborted) {
			return false;
		}
		if (completed != quest.completed) {
			return false;
		}
		if (completeness != quest.completeness) {
			return false;
		}
		if (description == null) {
			if (quest.description != null) {
				return false;
			}
		} else if (!description.equals(quest.description)) {
			return false;
		}
		if (exp != quest.exp) {
			return false;
		}
		if (seen != quest.seen) {
			return false;
		}
		if (steps == null) {
			if (quest.steps != null) {
				return false;
			}
		} else if (!steps.equals(quest.steps)) {
			return false;
		}
		if (summary == null) {
			if (quest.summary != null) {
				return false;
			}
		} else if (!summary.equals(quest.summary)) {
			return false;
		}
		if (title == null) {
			if (quest.title != null) {
				return false;
			}
		} else if (!title.equals(quest.title)) {
			return false;
		}
		if (questType == null) {
			if (quest.questType != null) {
				return false;
			}
		} else if (!questType.equals(quest.questType)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Null strings print as null, questType appears under the label type, and archived is not
		// printed.
		return String.format(
				"Quest [title=%s, completeness=%s, seen=%s, completed=%s, aborted=%s, summary=%s, description=%s, steps=%s, exp=%s, abortable=%s, type=%s]",
				title, completeness, seen, completed, aborted, summary, description, steps, exp, abortable, questType);
	}
	
}
