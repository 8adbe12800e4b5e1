package cn.obtezo.citylist.widget;

import java.util.Comparator;

public class ContactItemComparator implements Comparator<ContactItemInterface>{
	
	@Override
	public int compare(ContactItemInterface cii, ContactItemInterface cii1) {
		// A null index sorts before any other, and two null indexes are equal. Otherwise the
		// indexes are compared with compareTo.
		if(null == cii.getItemForIndex() || null == cii1.getItemForIndex())
		return null == cii1.getItemForIndex() ? (null == cii.getItemForIndex() ? 0 : 1) : -1;
		return cii.getItemForIndex().compareTo(cii1.getItemForIndex());
	}
}
