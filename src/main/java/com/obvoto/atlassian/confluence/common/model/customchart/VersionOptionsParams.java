/*
 * Carries a list of version statuses as a JSON-bound bean; both the Jackson 1 (codehaus) and
 * Jackson 2 (fasterxml) annotations make binding skip unknown properties.
 */
package com.obvoto.atlassian.confluence.common.model.customchart;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class VersionOptionsParams {
  private List<VersionStatus> versionStatus;

  public List<VersionStatus> getVersionStatus() {
    return versionStatus;
  }

  public void setVersionStatus(List<VersionStatus> versionStatus) {
    this.versionStatus = versionStatus;
  }
}
