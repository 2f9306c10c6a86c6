package com.daltevo.edu.util;

import java.util.Comparator;

public class GComparator implements Comparator<CourseGroup> {

	@Override
	public int compare(CourseGroup object1, CourseGroup object2) {
		
		// Ascending by sort id; equal ids compare as equal.
		return object1.getSortId() > object2.getSortId() ? 1
				: object1.getSortId() < object2.getSortId() ? -1 : 0;
	}

}
