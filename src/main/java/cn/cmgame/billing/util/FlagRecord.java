package cn.cmgame.billing.util;

/**
 * The stored free-use record: subKey-freeActions-flag-remainDays.
 */
public class FlagRecord {
	private String subKey;
	private String freeActions;
	private String flag;
	private String remainDays;

	public void setSubKey(String subKey) {
		this.subKey = subKey;
	}

	/** The key the record was stored for. */
	public String getSign() {
		return subKey;
	}

	public void setFreeActions(String freeActions) {
		this.freeActions = freeActions;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getFlag() {
		return flag;
	}

	public void setRemainDays(String remainDays) {
		this.remainDays = remainDays;
	}

	public String getRemainDays() {
		return remainDays;
	}

	@Override
	public String toString() {
		return subKey + "-" + freeActions + "-" + flag + "-" + remainDays;
	}
}
