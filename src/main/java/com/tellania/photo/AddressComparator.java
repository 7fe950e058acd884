/*
 * Orders AddressEntity objects by the natural compareTo ordering of their getLetter() values;
 * compare casts its raw arguments, so other types throw ClassCastException.
 */
package com.tellania.photo;

import com.tellania.entity.AddressEntity;

import java.util.Comparator;

public class AddressComparator implements Comparator {

	@Override
	public int compare(Object lef, Object rig) {
		AddressEntity left = (AddressEntity)lef;
		AddressEntity right = (AddressEntity)rig;
		
		return compareByName(left, right);
	}

	public int compareByName(AddressEntity left, AddressEntity right) {
		return left.getLetter().compareTo(right.getLetter());
	}
}
