/*
 * Keeps elements in a circular array that starts with 16 slots and doubles when full, so each
 * element sits at head plus its index, modulo the array length. addFirst moves head back one slot
 * and addLast writes one past the last element. Both call ensureCapacity first, which copies the
 * ring into a larger array starting at slot 0. addLastAndSort reuses addLast and then runs one
 * insertion-sort pass backwards from the tail.
 */
package com.solnerix.library.utils;

import java.util.Comparator;

/**
 * 双端队列兼列表：环形数组存放，两端增加和按下标读取都是 O(1)。
 * addLastAndSort 用于已排序的集合：新元素加在尾部后向前移到它的位置。
 */
public class ArrayDequeList<E> {
    private Object[] elements = new Object[16];
    /**
     * 第一个元素在数组中的位置
     */
    private int head;
    private int size;

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    @SuppressWarnings("unchecked")
    public E get(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }
        return (E) elements[(head + index) % elements.length];
    }

    public void addFirst(E e) {
        ensureCapacity();
        // Adding the length before the modulo keeps the index non-negative: with head 0 and length
        // 16, head becomes 15.
        head = (head - 1 + elements.length) % elements.length;
        elements[head] = e;
        size++;
    }

    public void addLast(E e) {
        ensureCapacity();
        // The slot one past the last element wraps to the front of the array when the ring reaches
        // the end.
        elements[(head + size) % elements.length] = e;
        size++;
    }

    /**
     * 加到尾部，再按 comparator 向前插到第一个不大于它的元素之后（相等的保持先来后到）。
     * 集合原本须已按 comparator 排好序。
     */
    @SuppressWarnings("unchecked")
    public void addLastAndSort(E e, Comparator<? super E> comparator) {
        addLast(e);
        int i = size - 1;
        while (i > 0) {
            int prev = (head + i - 1) % elements.length;
            // The pass stops at the first earlier element that is not greater than e, so equal
            // elements keep their arrival order. For example, adding 3 to [1,4,5] shifts 5 and
            // then 4 one slot right, stops at 1, and gives [1,3,4,5].
            if (comparator.compare((E) elements[prev], e) <= 0) {
                break;
            }
            elements[(head + i) % elements.length] = elements[prev];
            i--;
        }
        elements[(head + i) % elements.length] = e;
    }

    private void ensureCapacity() {
        if (size < elements.length) {
            return;
        }
        // Copying in logical order from head unwraps the ring, which is why head can be reset to 0
        // afterwards.
        Object[] bigger = new Object[elements.length * 2];
        for (int i = 0; i < size; i++) {
            bigger[i] = elements[(head + i) % elements.length];
        }
        elements = bigger;
        head = 0;
    }
}
