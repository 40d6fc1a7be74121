/*
 * Splits a list into consecutive chunks of a fixed size. Each chunk is a subList view backed by
 * the given list, so the chunks reflect any later change to that list.
 */
package com.obvoto.atlassian.confluence.common.utils;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class ListUtils {
  private ListUtils() {
  }

  public static <T> List<List<T>> partition(List<T> list, int partitionSize) {
    if (partitionSize <= 0) {
      throw new IllegalArgumentException("Partition cannot be less than 0");
    }
    if (list == null || list.isEmpty()) {
      return Collections.emptyList();
    }
    int listSize = list.size();
    // This is the index of the last partition. For example, 10 items with size 4 give 9 / 4 = 2,
    // so the partitions are [0,4), [4,8) and [8,10), and the last one takes the remainder.
    int numberOfPartitions = (listSize - 1) / partitionSize;
    return IntStream.range(0, numberOfPartitions + 1)
      .mapToObj(
        partitionNumber -> {
          int start = partitionNumber * partitionSize;
          int end = partitionNumber == numberOfPartitions
            ? listSize
            : (partitionNumber + 1) * partitionSize;
          return list.subList(start, end);
        })
      .collect(Collectors.toList());
  }
}
