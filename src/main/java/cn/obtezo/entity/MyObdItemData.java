/*
 * Fault-code text, one field per column OBDDAO.getObdItemData reads.
 */
package cn.obtezo.entity;

public class MyObdItemData {
	public String m_strChineseName;
	public String m_strEnglishName;
	public String m_strCategory;
	public String m_strDiscription;
}
