package cn.solrelin.game.unblock.dataitem;

/**
 * One undo entry: the car's ID, the cell it left (column or row along its axis) and that cell's
 * pixel coordinate.
 */
public class UndoItem {
	private int iId;
	private float fDestination;
	private int iPosition;

	public int getId() {
		return iId;
	}

	public void setId(int iId) {
		this.iId = iId;
	}

	public float getDestination() {
		return fDestination;
	}

	public void setDestination(float fDestination) {
		this.fDestination = fDestination;
	}

	public int getPosition() {
		return iPosition;
	}

	public void setPosition(int iPosition) {
		this.iPosition = iPosition;
	}
}
