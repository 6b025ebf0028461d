@file:JvmName("y")

package androidx.core.h

import android.view.View
import android.view.ViewGroup

/**
 * getChildAt returns null out of range, so this throws instead with the child count.
 */
public operator fun ViewGroup.get(index: Int): View = getChildAt(index)
              ?: throw IndexOutOfBoundsException("Index: $index, Size: $childCount")
