/*
 * Aggregation metadata that names two date fields, extending AggregationMeta with Lombok-generated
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
public class MetaDoubleDateField extends AggregationMeta {

    /**
     * Neither name is validated here, and either stays null after the no-args constructor.
     */
    private String dateField1;
    private String dateField2;

}
