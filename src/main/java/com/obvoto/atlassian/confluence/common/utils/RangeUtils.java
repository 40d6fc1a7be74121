/*
 * Merges ranges, each a Pair of left and right boundary, into the fewest ranges that do not
 * overlap. It sorts the pairs by Pair's natural order, then sweeps them once, extending the
 * current range while the next one starts at or before its right end. An open-ended range absorbs
 * every range after it and ends the sweep.
 */
package com.obvoto.atlassian.confluence.common.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

public final class RangeUtils {
  private RangeUtils() {
  }

  // a null right boundary means the range is open-ended
  public static <T extends Comparable<T>> List<Pair<T, T>> mergeBoundaries(List<Pair<T, T>> boundaries) {
    // Lists of zero or one element are returned as the same instance.
    if (boundaries.size() <= 1) {
      return boundaries;
    }

    List<Pair<T, T>> sortedBoundaries = boundaries.stream().sorted().collect(Collectors.toList());
    List<Pair<T, T>> mergedBoundaries = new ArrayList<>();

    Pair<T, T> currentBoundary = sortedBoundaries.get(0);

    for (int i = 1; i < sortedBoundaries.size(); i++) {
      Pair<T, T> nextBoundary = sortedBoundaries.get(i);
      // After sorting, later ranges start no earlier than this one, so an open-ended current range
      // already covers them all.
      if (currentBoundary.getRight() == null) {
        break;
      }
      // Touching ranges merge: [1,3] and [3,5] become [1,5], while [1,3] and [4,5] stay apart. A
      // next range with a null left also merges.
      if (nextBoundary.getLeft() != null && currentBoundary.getRight().compareTo(nextBoundary.getLeft()) < 0) {
        // ranges don't overlap: keep the current one and start a new one
        mergedBoundaries.add(currentBoundary);
        currentBoundary = nextBoundary;
      } else {
        // ranges are joining or superposing
        if (nextBoundary.getRight() == null) {
          currentBoundary = Pair.of(currentBoundary.getLeft(), null);
          break;
        } else {
          // The larger right end is kept, so [1,10] followed by [2,4] stays [1,10].
          currentBoundary = Pair.of(currentBoundary.getLeft(), currentBoundary.getRight().compareTo(
              nextBoundary.getRight()) > 0 ? currentBoundary.getRight() : nextBoundary.getRight());
        }
      }
    }
    mergedBoundaries.add(currentBoundary);
    return mergedBoundaries;
  }
}
