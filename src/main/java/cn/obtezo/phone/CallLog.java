/*
 * Holds one call-log row; getTypeText turns the platform call type into the label shown for it.
 */
package cn.obtezo.phone;

/**
 * One call-log entry. type is android.provider.CallLog.Calls.TYPE (1 incoming, 2 outgoing,
 * 3 missed); date is already formatted.
 */
public class CallLog {
	private int id;
	private String number;
	private String name;
	private int type;
	private String date;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getNumber() { return number; }
	public void setNumber(String number) { this.number = number; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public String getDate() { return date; }
	public void setDate(String date) { this.date = date; }

	/** 呼入, 呼出 or 未接. */
	public String getTypeText() {
		// Any type other than the three platform constants gives an empty string.
		switch (type) {
		case android.provider.CallLog.Calls.INCOMING_TYPE: return "呼入";
		case android.provider.CallLog.Calls.OUTGOING_TYPE: return "呼出";
		case android.provider.CallLog.Calls.MISSED_TYPE: return "未接";
		default: return "";
		}
	}
}
