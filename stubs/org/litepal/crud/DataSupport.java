// Stand-in for LitePal's DataSupport (the LitePal ORM can't be had here): save() keeps the row in
// this process, one list per model class, and gives it an id.
package org.litepal.crud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSupport {
	private static final Map<Class<?>, List<DataSupport>> TABLES = new HashMap<Class<?>, List<DataSupport>>();
	private static long sNextId = 1;

	private long baseObjId;

	public boolean save() {
		synchronized (TABLES) {
			List<DataSupport> rows = TABLES.get(getClass());
			if (rows == null) {
				rows = new ArrayList<DataSupport>();
				TABLES.put(getClass(), rows);
			}
			if (baseObjId == 0) {
				baseObjId = sNextId++;
				rows.add(this);
			}
			return true;
		}
	}
}
