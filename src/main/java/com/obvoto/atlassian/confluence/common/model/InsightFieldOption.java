/*
 * FieldOption that also carries a SignedInsightObject, which stays null until setInsightObject is
 * called.
 */
package com.obvoto.atlassian.confluence.common.model;

import com.obvoto.atlassian.confluence.common.model.signed.SignedInsightObject;

public class InsightFieldOption extends FieldOption {

    private SignedInsightObject insightObject;

    public SignedInsightObject getInsightObject() {
        return insightObject;
    }

    public void setInsightObject(SignedInsightObject insightObject) {
        this.insightObject = insightObject;
    }
}
