package com.meltavex.estate.android.view;

/**
 * Maps int keys to values. mKeys[0..mSize) stays sorted ascending. A removal only marks its slot
 * DELETED, and gc compacts later.
 */
public class SparseArrayCompat<E> {
	/**
	 * Marks removed slots. Their keys stay in place, so binary search still works.
	 */
	private static final Object DELETED = new Object();
	private boolean mGarbage = false;

	/**
	 * Creates a new SparseArray containing no mappings.
	 */
	public SparseArrayCompat() {
		// 10 rounds up to 13 slots: idealByteArraySize(40) is 52, and 52 / 4 = 13.
		this(10);
	}

	/**
	 * Creates a new SparseArray containing no mappings that will not require
	 * any additional memory allocation to store the specified number of
	 * mappings.
	 */
	public SparseArrayCompat(int initialCapacity) {
		initialCapacity = idealIntArraySize(initialCapacity);
		mKeys = new int[initialCapacity];
		mValues = new Object[initialCapacity];
		mSize = 0;
	}
	
	/**
	 * Returns the key's index, or ~insertion point if absent. Keys [2, 5, 9] and key 7 give ~2 =
	 * -3.
	 */
	private static int binarySearch(int[] a, int start, int len, int key) {
	    // Loop invariant: a[low] < key <= a[high], with the bounds as virtual sentinels.
	    int high = start + len, low = start - 1, guess;

	    while (high - low > 1) {
	      guess = (high + low) / 2;

	      if (a[guess] < key)
	        low = guess;
	      else
	        high = guess;
	    }

	    // Key is larger than all the keys, so it is inserted at the end.
	    if (high == start + len)
	      return ~(start + len);
	    else if (a[high] == key)
	      return high;
	    else
	      return ~high;
	  }


	/**
	 * Moves live entries to the front in order and drops the DELETED ones.
	 */
	private void gc() {
		int n = mSize;
		int o = 0;
		int[] keys = mKeys;
		Object[] values = mValues;

		for (int i = 0; i < n; i++) {
			Object val = values[i];

			if (val != DELETED) {
				if (i != o) {
					keys[o] = keys[i];
					values[o] = val;
					values[i] = null;
				}

				o++;
			}
		}

		mGarbage = false;
		mSize = o;
	}

	/**
	 * Smallest 2^i - 12 (i from 4 to 31) that holds need. Beyond that range need is returned
	 * unchanged.
	 */
	static int idealByteArraySize(int need) {
		for (int i = 4; i < 32; i++)
			if (need <= (1 << i) - 12)
				return (1 << i) - 12;

		return need;
	}

	static int idealIntArraySize(int need) {
	    return idealByteArraySize(need * 4) / 4;
	  }

	/**
	 * Removes all key-value mappings from this SparseArray.
	 */
	public void clear() {
		// Values are nulled so they can be collected. Keys are left as they are.
		int n = mSize;
		Object[] values = mValues;

		for (int i = 0; i < n; i++)
			values[i] = null;

		mSize = 0;
		mGarbage = false;
	}

	/**
	 * Returns the index of the specified key, or a negative number if the
	 * specified key is not mapped.
	 */
	public int indexOfKey(int key) {
		// Compacts first so the returned index matches valueAt.
		if (mGarbage)
			gc();

		return binarySearch(mKeys, 0, mSize, key);
	}

	/**
	 * Adds a mapping from the specified key to the specified value, replacing
	 * the previous mapping from the specified key if there was one.
	 */
	public void put(int key, E value) {
		// Searches DELETED slots too, since their keys still keep the order.
		int i = SparseArrayCompat.binarySearch(mKeys, 0, mSize, key);
		if (i >= 0) {
			mValues[i] = value;
		} else {
			i = ~i;

			// Reusing a DELETED slot at the insertion point keeps the order, because its
			// neighbours bound the new key.
			if (i < mSize && mValues[i] == DELETED) {
				mKeys[i] = key;
				mValues[i] = value;
				return;
			}

			// Compacts only when full. Indices shift, so the insertion point is searched again.
			if (mGarbage && mSize >= mKeys.length) {
				gc();
				i = SparseArrayCompat.binarySearch(mKeys, 0, mSize, key);
				i = ~i;

			}
			if (mSize >= mKeys.length) {
				// Growth example: 13 full slots give idealIntArraySize(14), which is 116 / 4 = 29.
				int n = idealIntArraySize(mSize + 1);

				int[] nkeys = new int[n];
				Object[] nvalues = new Object[n];

				System.arraycopy(mKeys, 0, nkeys, 0, mKeys.length);
				System.arraycopy(mValues, 0, nvalues, 0, mValues.length);

				mKeys = nkeys;
				mValues = nvalues;
			}

			// Shifts the tail right by one to open slot i.
			if (mSize - i != 0) {
				System.arraycopy(mKeys, i, mKeys, i + 1, mSize - i);
				System.arraycopy(mValues, i, mValues, i + 1, mSize - i);
			}

			mKeys[i] = key;
			mValues[i] = value;
			mSize++;
		}
	}

	/**
	 * Removes the mapping at the specified index.
	 */
	public void delete(int index) {
		// index is a slot position, as from indexOfKey, not a key. Deleting the same slot twice
		// changes nothing.
		if (mValues[index] != DELETED) {
			mValues[index] = DELETED;
			mGarbage = true;
		}
	}

	/**
	 * Returns the number of key-value mappings that this SparseArray currently
	 * stores.
	 */
	public int size() {
		// Compacts first, so the count excludes deleted entries.
		if (mGarbage)
			gc();
		return mSize;
	}

	/**
	 * Given an index in the range <code>0...size()-1</code>, returns the value
	 * from the <code>index</code>th key-value mapping that this SparseArray
	 * stores.
	 */
	public E valueAt(int index) {
		// Compacts first, so index counts only live entries, in key order.
		if (mGarbage)
			gc();
		return (E) mValues[index];
	}

	private int[] mKeys;
	private Object[] mValues;
	private int mSize;
}
