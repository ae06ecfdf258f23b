/*
 * Thread-guarded tree of settings in which each section maps keys to strings, integers, longs,
 * booleans, child sections or item lists. Readers take the read side of the lock and writers the
 * write side. Child sections and lists created here reuse the parent's lock and listener, so one
 * lock guards a whole tree and one listener hears its changes. Writers notify only when a stored
 * value actually differs. putAll merges nested maps in, and asMap walks the tree with a visitor to
 * export plain maps.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SettingsSection extends LockedContainer implements PrefsNode {

	/**
	 * Owners are keyed by lock, so every section sharing that lock shares one owner; weak keys let
	 * an entry go once the lock is otherwise unreachable.
	 */
	private static final Map owners = new WeakHashMap();

	/**
	 * Insertion order is kept, so asMap and keys report entries in the order they were first
	 * added.
	 */
	private final Map values = new LinkedHashMap();

	@NotNull protected final SettingsDirtyListener listener;

	public static SettingsSection create() {
		return new SettingsSection(new ThreadReadWriteLock(), new SettingsDirtyListener() {
			public void setChanged() {
				/* do nothing */
			}
		});
	}

	@Nullable
	public static SettingsOwner getOwner(@NotNull PrefsNode node) {
		return (SettingsOwner) owners.get(((LockedContainer) node).lock);
	}

	public static void setOwner(@NotNull PrefsNode node, @NotNull SettingsOwner owner) {
		owners.put(((LockedContainer) node).lock, owner);
	}

	protected SettingsSection(@NotNull ThreadReadWriteLock lock, @NotNull SettingsDirtyListener listener) {
		super (lock);
		this.listener = listener;
	}

	@Override
	public boolean hasKey(@NotNull String key) {
		lock.lockRead();
		try {
			return this.values.containsKey(key);
		} finally {
			lock.unlockRead();
		}
	}

	@Override
	@Nullable
	@Contract("_, !null -> !null")
	public String getString(@NotNull String key, @Nullable String defaultValue) {
		lock.lockRead();
		try {
			String result = (String) getValue(key, String.class);
			return result != null ? result : defaultValue;
		} finally {
			lock.unlockRead();
		}
	}

	@Override
	public void putString(@NotNull String key, @NotNull String value) {
		lock.lockWrite();
		try {
			// Map.put returns the previous value, or null when the key was absent, so a new key or
			// any different old value notifies the listener.
			if (!value.equals(this.values.put(key, value))) {
				this.listener.setChanged();
			}
		} finally {
			lock.unlockWrite();
		}
	}

	@Override
	public boolean getBoolean(@NotNull String key, boolean defaultValue) {
		lock.lockRead();
		try {
			return toBoolean(this.values.get(key), defaultValue);
		} finally {
			lock.unlockRead();
		}
	}

	@Override
	public void putBoolean(@NotNull String key, boolean value) {
		lock.lockWrite();
		try {
			// the fallback differs from value, so a missing or unreadable old entry counts as a change
			if (toBoolean(this.values.put(key, value), !value) != value) {
				this.listener.setChanged();
			}
		} finally {
			lock.unlockWrite();
		}
	}

	@Override
	public int getInt(@NotNull String key, int defaultValue) {
		lock.lockRead();
		try {
			// toInt does not accept a stored Long, so such an entry yields defaultValue.
			return toInt(this.values.get(key), defaultValue);
		} finally {
			lock.unlockRead();
		}
	}

	@Override
	public void putInt(@NotNull String key, int value) {
		lock.lockWrite();
		try {
			// the fallback differs from value, so a missing or unreadable old entry counts as a change
			if (toInt(this.values.put(key, value), value ^ 1) != value) {
				this.listener.setChanged();
			}
		} finally {
			lock.unlockWrite();
		}
	}

	@Override
	public long getLong(@NotNull String key, long defaultValue) {
		lock.lockRead();
		try {
			return toLong(this.values.get(key), defaultValue);
		} finally {
			lock.unlockRead();
		}
	}

	@Override
	public void putLong(@NotNull String key, long value) {
		lock.lockWrite();
		try {
			// the fallback differs from value, so a missing or unreadable old entry counts as a change
			if (toLong(this.values.put(key, value), value ^ 1) != value) {
				this.listener.setChanged();
			}
		} finally {
			lock.unlockWrite();
		}
	}

	@Override
	@Nullable
	public PrefsNode findChild(@NotNull String key) {
		lock.lockRead();
		try {
			return (PrefsNode) getValue(key, SettingsSection.class);
		} finally {
			lock.unlockRead();
		}
	}

	@NotNull
	public SettingsSection getOrCreateSection(@NotNull String id) {
		lock.lockWrite();
		try {
			SettingsSection section = (SettingsSection) getValue(id, SettingsSection.class);
			// When getValue yields null, any value stored under id is overwritten by a new empty
			// child sharing this lock and listener.
			if (section == null) {
				section = new SettingsSection(this.lock, this.listener);
				this.values.put(id, section);
				this.listener.setChanged();
			}
			return section;
		} finally {
			lock.unlockWrite();
		}
	}

	@Nullable
	public ItemList getList(@NotNull String id) {
		lock.lockRead();
		try {
			return (ItemList) getValue(id, ItemList.class);
		} finally {
			this.lock.unlockRead();
		}
	}

	@NotNull
	public ItemList getOrCreateList(@NotNull String id) {
		lock.lockWrite();
		try {
			ItemList list = (ItemList) getValue(id, ItemList.class);
			if (list == null) {
				list = new ItemList(this.lock, this.listener);
				this.values.put(id, list);
				this.listener.setChanged();
			}
			return list;
		} finally {
			lock.unlockWrite();
		}
	}

	@Override
	@NotNull
	public Map asMap() {
		lock.lockRead();
		try {
			Map map = new LinkedHashMap();
			// writeTo expects the lock to be held; because children share this lock, the read lock
			// taken here covers the whole recursive copy.
			writeTo(map);
			return map;
		} finally {
			lock.unlockRead();
		}
	}

	@Override
	public void putAll(@NotNull Map map) {
		lock.lockWrite();
		try {
			this.merge(map);
		} finally {
			this.lock.unlockWrite();
		}

	}

	@Override
	public void putRef(@NotNull String from, @NotNull String to) {
		lock.lockWrite();
		try {
			// The body runs at most once, since from is gone after the move. Nothing moves when to
			// is occupied, so putRef(a, a) changes nothing; a moved entry goes to the end of the
			// key order.
			while (this.values.containsKey(from) && !this.values.containsKey(to)) {
				Object value = this.values.remove(from);
				this.values.put(to, value);
				this.listener.setChanged();
			}
		} finally {
			lock.unlockWrite();
		}
	}

	@Override
	public void remove(@NotNull String key) {
		lock.lockWrite();
		try {
			// Runs at most once; the listener is told only if the key was present.
			while (this.values.containsKey(key)) {
				this.values.remove(key);
				this.listener.setChanged();
			}
		} finally {
			lock.unlockWrite();
		}
	}

	public void clear() {
		lock.lockWrite();
		try {
			// Notifies only when there was something to clear; clearing an empty section stays
			// silent.
			while (!this.values.isEmpty()) {
				this.values.clear();
				this.listener.setChanged();
			}
		} finally {
			lock.unlockWrite();
		}
	}

	void merge(@NotNull Map map) {
		// Keys must be Strings or the cast throws; entries are applied in the map's iteration
		// order, and a failure partway leaves the earlier keys already written.
		for (Iterator iterator = map.keySet().iterator(); iterator.hasNext(); ) {
			String key = (String) iterator.next();
			Object value = map.get(key);
			// Nested maps merge into an existing child section rather than replacing it, so keys
			// absent from value survive.
			if (value instanceof Map) {
				this.getOrCreateSection(key).merge((Map) value);
			} else if (value instanceof List) {
				this.getOrCreateList(key).importFrom((List) value);
			} else if (value instanceof String) {
				this.putString(key, (String) value);
			} else if (value instanceof Boolean) {
				this.putBoolean(key, ((Boolean) value).booleanValue());
			} else if (value instanceof Integer) {
				this.putInt(key, ((Integer) value).intValue());
			} else {
				// Anything else, including null or a Double, is rejected with the key and a
				// description of the value.
				if (!(value instanceof Long)) {
					throw new IllegalArgumentException(key + " - > " + DebugFlags.describe(value));
				}

				this.putLong(key, ((Long) value).longValue());
			}
		}

	}

	public Set keys() {
		lock.lockRead();
		try {
			// Returns a read-only view of the live key set, not a copy, so it reflects changes
			// made after the lock is released.
			return Collections.unmodifiableSet(values.keySet());
		} finally {
			lock.unlockRead();
		}
	}

	void writeTo(Map map) {
		this.visit(new MapWriter(this, map));
	}

	private void visit(SettingsVisitor visitor) {
		// Callers must already hold this tree's lock, as asMap does.
		this.lock.assertHeld();

		// Iterating a copy of the keys keeps the loop from failing if a visitor changes this map.
		for (String key : new ArrayList<String>(this.values.keySet())) {
			Object value = this.values.get(key);

			if (value instanceof String) {
				visitor.visitString(key, (String) value);
			} else if (value instanceof Integer) {
				visitor.visitInteger(key, (Integer) value);
			} else if (value instanceof Long) {
				visitor.visitLong(key, (Long) value);
			} else if (value instanceof Boolean) {
				visitor.visitBoolean(key, (Boolean) value);
			} else if (value instanceof SettingsSection) {
				visitor.visitSection(key, (SettingsSection) value);
			} else {
				if (!(value instanceof ItemList)) {
					throw new BugException(DebugFlags.describe(value));
				}

				visitor.visitList(key, (ItemList) value);
			}
		}
	}

	@Nullable
	private Object getValue(String key, Class clazz) {
		return ClassUtils.castOrNull(this.values.get(key), clazz);
	}

	private static boolean toBoolean(@Nullable Object obj, boolean def) {
		// Accepts a Boolean or the exact, case-sensitive strings "true" and "false"; anything
		// else, including null, yields def.
		if (obj instanceof Boolean) {
			return ((Boolean) obj).booleanValue();
		} else if ("true".equals(obj)) {
			return true;
		} else if ("false".equals(obj)) {
			return false;
		} else {
			return def;
		}
	}

	private static int toInt(@Nullable Object obj, int def) {
		// Only an Integer or a parseable String is read; a Long or an out-of-range string such as
		// "3000000000" falls back to def.
		if (obj instanceof Integer) {
			return ((Integer) obj).intValue();
		} else if (obj instanceof String) {
			try {
				return Integer.parseInt((String) obj);
			} catch (NumberFormatException e) {
				return def;
			}
		} else {
			return def;
		}
	}

	private static long toLong(@Nullable Object obj, long def) {
		if (obj instanceof Number) {
			return ((Number) obj).longValue();
		} else if (obj instanceof String) {
			try {
				return Long.parseLong((String) obj);
			} catch (NumberFormatException e) {
				return def;
			}
		} else {
			return def;
		}
	}

	@Override
	@NotNull
	public PrefsGroup getOrAddGroup(@NotNull String key) {
		ItemList result = this.getOrCreateList(key);
		return result;
	}

	@Override
	@Nullable
	public PrefsGroup findGroup(@NotNull String key) {
		ItemList result = this.getList(key);
		return result;
	}

	@Override
	@NotNull
	public PrefsNode getOrAddChild(@NotNull String key) {
		SettingsSection result = this.getOrCreateSection(key);
		return result;
	}
}
