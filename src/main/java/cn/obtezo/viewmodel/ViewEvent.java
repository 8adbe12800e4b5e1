package cn.obtezo.viewmodel;

/**
 * A view event: tag is the view (or layout) id, type 1 is a click. A dialog may attach a string,
 * such as the password it collected.
 */
public class ViewEvent {
	private final int tag;
	private final int type;
	private String string;

	public ViewEvent(int tag, int type) {
		this.tag = tag;
		this.type = type;
	}

	public int getTag() { return tag; }
	public int getType() { return type; }
	public String getString() { return string; }
	public void setString(String string) { this.string = string; }
}
