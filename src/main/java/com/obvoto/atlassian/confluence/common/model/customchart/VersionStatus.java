/*
 * Lists the three version states that VersionOptionsParams can carry.
 */
package com.obvoto.atlassian.confluence.common.model.customchart;

public enum VersionStatus {
  RELEASED,
  UNRELEASED,
  ARCHIVED
}
