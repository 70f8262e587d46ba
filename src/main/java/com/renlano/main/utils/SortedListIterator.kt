package com.renlano.main.utils

import android.support.v7.util.SortedList

/**
 * Walks a SortedList by index, in its sorted order.
 */
internal class SortedListIterator<T>(private val list: SortedList<T>) : Iterator<T> {
    private var count = 0

    override fun hasNext() = count < list.size()

    override fun next(): T = if (hasNext()) list[count++] else throw NoSuchElementException()
}
