package com.obvoto.atlassian.confluence.common.service.requester;

import com.obvoto.atlassian.confluence.common.model.SegmentField;
import com.obvoto.microapp.platform.common.model.AtlassianProduct;
import com.obvoto.microapp.platform.common.model.ServerType;

import org.apache.commons.lang3.StringUtils;

/**
 * A segment field together with a flag telling whether fetching the field's value can be omitted.
 */
public class SegmentFieldOmittable {

    private final SegmentField segmentField;
    private final boolean omitFieldFetching;

    public SegmentFieldOmittable(boolean omitFieldFetching) {
        // getSegmentField returns null for instances built with this constructor.
        this.segmentField = null;
        this.omitFieldFetching = omitFieldFetching;
    }

    // Fetching is omitted when there is no chart-by id or the field is not a normal field
    public SegmentFieldOmittable(SegmentField segmentField, ServerType serverType, AtlassianProduct product,
                                 String chartById, boolean isNormalField) {
        this.segmentField = segmentField;
        // StringUtils.isEmpty is true for both null and "". A chart-by id of " " counts as
        // present, so fetching is kept for a normal field.
        this.omitFieldFetching = StringUtils.isEmpty(chartById)
                || !isNormalField;
    }

    public SegmentField getSegmentField() {
        return segmentField;
    }

    public boolean isOmitFieldFetching() {
        return omitFieldFetching;
    }
}
