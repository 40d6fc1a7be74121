/*
 * Aggregation metadata that adds one boolean flag to AggregationMeta, with Lombok-generated
 * accessors, constructors, builder and toString.
 */
package com.obvoto.atlassian.confluence.common.model.customchart;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

@Setter
@Getter
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@ToString(callSuper = true)
public class MetaTimeToResolution extends AggregationMeta {

    /**
     * As a primitive boolean it is false after the no-args constructor or when the builder omits
     * it, and Lombok names its getter isIncludeUnresolved.
     */
    private boolean includeUnresolved;

}
