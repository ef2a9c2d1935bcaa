package com.evnevo.Tools.Threading;

import java.util.Vector;

/**
 * Splits a list of tasks into a number of lists of near equal size.
 */
public class TaskUtil {

	/** Task i goes to list i % intParts; a list that gets no task stays null. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Vector[] distributeTask(Vector vtTasks, int intParts) {
		Vector[] parts = new Vector[intParts];
		for (int i = 0; i < vtTasks.size(); i++) {
			int p = i % intParts;
			if (parts[p] == null) parts[p] = new Vector();
			parts[p].add(vtTasks.get(i));
		}
		return parts;
	}
}
