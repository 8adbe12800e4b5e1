package cn.obtezo.citylist.widget;

/** A list item sorted and indexed by a key, such as a city's pinyin. */
public interface ContactItemInterface {
	String getItemForIndex();
}
