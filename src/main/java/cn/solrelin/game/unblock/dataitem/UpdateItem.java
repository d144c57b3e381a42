package cn.solrelin.game.unblock.dataitem;

/**
 * What the update check reads: the newest version, its status and its description.
 */
public class UpdateItem {
	private String sVersion = "";
	private String sStatus = "";
	private String sDescription = "";

	public String getVersion() {
		return sVersion;
	}

	public void setVersion(String sVersion) {
		this.sVersion = sVersion;
	}

	public String getStatus() {
		return sStatus;
	}

	public void setStatus(String sStatus) {
		this.sStatus = sStatus;
	}

	public String getDescription() {
		return sDescription;
	}

	public void setDescription(String sDescription) {
		this.sDescription = sDescription;
	}
}
