/*
 * Generic list helpers. splitList cuts a list into fixed-size copies; for example, five elements
 * with size 2 give [a, b], [c, d], [e].
 */
package com.obvoto.atlassian.confluence.common.utils;

import java.util.ArrayList;
import java.util.List;

public class CommonUtils {

  private CommonUtils() {
  }

  /**
   * Splits the list into consecutive chunks of size elements, in order; only the last chunk may be
   * shorter. Each chunk is a copy, so it does not change with the input list. An empty list gives
   * no chunks.
   */
  public static <T> List<List<T>> splitList(List<T> list, int size) {
    // A size of 0 would leave start stuck at 0 and loop forever, so non-positive sizes are
    // rejected up front.
    if (size <= 0) {
      throw new IllegalArgumentException("Chunk size must be greater than 0");
    }
    List<List<T>> chunks = new ArrayList<>();
    for (int start = 0; start < list.size(); start += size) {
      chunks.add(new ArrayList<>(list.subList(start, Math.min(start + size, list.size()))));
    }
    return chunks;
  }
}
