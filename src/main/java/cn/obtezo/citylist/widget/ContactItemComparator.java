package cn.obtezo.citylist.widget;

import java.util.Comparator;

public class ContactItemComparator implements Comparator<ContactItemInterface>{
	
	@Override
	public int compare(ContactItemInterface cii, ContactItemInterface cii1) {
		// If either index is null the result is -1, whichever side the null is on. Otherwise the
		// indexes are compared with compareTo.
		if(null == cii.getItemForIndex() || null == cii1.getItemForIndex())
		return -1;
		return cii.getItemForIndex().compareTo(cii1.getItemForIndex());
	}
}
