/*
 * Lets a SortedList be used in for loops through SortedListIterator.
 */
package com.renlano.main.utils

import android.support.v7.util.SortedList

internal class SortedListIterable<T>(private val list: SortedList<T>) : Iterable<T> {

    override fun iterator(): Iterator<T> = SortedListIterator(list)

}
