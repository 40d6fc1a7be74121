/*
 * Holds the inputs of a cached issue query and reduces them to a SHA-512 checksum.
 * calculateChecksum has addChecksumParts fill a key-sorted map, which calls
 * canonizeParentHierarchy and separator to turn each parent hierarchy into stable text. It then
 * hashes the map's text form. Sets are sorted first, so inputs that differ only in element order
 * hash alike.
 */
package com.obvoto.atlassian.confluence.common.model.deltacache;

import com.obvoto.atlassian.confluence.common.model.customchart.ParentHierarchyParams;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class DeltaCacheInput {
  private final String                    jql;
  private final Set<String>               fieldIds;
  private final Set<String>               propertyIds;
  private final String                    changelogField;
  private final List<ParentHierarchyParams> parentHierarchies;
  private final Set<String>               jsmOrganizations;
  private final Set<Long>                 jsmProjects;
  
  /**
   * Never added to the checksum, so inputs that differ only in id hash alike.
   */
  private final String id;

  public DeltaCacheInput(
      String jql,
      Set<String> fieldIds,
      Set<String> propertyIds,
      String changelogField,
      List<ParentHierarchyParams> parentHierarchies,
      Set<String> jsmOrganizations,
      Set<Long> jsmProjects,
      String id) {
    this.jql = jql;
    this.fieldIds = fieldIds;
    this.propertyIds = propertyIds;
    this.changelogField = changelogField;
    this.parentHierarchies = parentHierarchies;
    this.jsmOrganizations = jsmOrganizations;
    this.jsmProjects = jsmProjects;
    this.id = id;
  }

  public String getJql() {
    return jql;
  }

  public Set<String> getFieldIds() {
    return fieldIds;
  }

  public Set<String> getPropertyIds() {
    return propertyIds;
  }

  public String getChangelogField() {
    return changelogField;
  }

  public List<ParentHierarchyParams> getParentHierarchies() {
    return parentHierarchies;
  }

  public String getId() {
    return id;
  }

  public String calculateChecksum() {
    try {
      MessageDigest digest = MessageDigest.getInstance("SHA-512");
      // A TreeMap sorts keys alphabetically, so its text, e.g. {fields=[a], jql=x, properties=[]},
      // does not depend on the order parts were added.
      TreeMap<String, String> parts = new TreeMap<>();
      this.addChecksumParts(parts);

      digest.update(parts.toString().getBytes(StandardCharsets.UTF_8));
      // The 64-byte digest becomes 128 hex characters; printHexBinary emits uppercase, hence
      // toLowerCase.
      return DatatypeConverter.printHexBinary(digest.digest()).toLowerCase();
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException(e);
    }
  }
  
  private void addChecksumParts(TreeMap<String, String> checksumParts) {
    checksumParts.put("jql", this.getJql());
    // Requires a non-null fieldIds, since the TreeSet copy constructor throws on null; the copy
    // sorts the ids, so {summary, status} prints as [status, summary].
    checksumParts.put("fields", new TreeSet<>(this.getFieldIds()).toString());
    
    checksumParts.put("properties", new TreeSet<>(this.getPropertyIds()).toString());
    
    // Optional parts are left out when blank or empty, so a missing value and an empty one give
    // the same checksum.
    if (StringUtils.isNotBlank(this.getChangelogField())) {
      checksumParts.put("changelogField", this.getChangelogField());
    }

    // Hierarchies keep their list order, so reordering the list changes the checksum, while the
    // issue types inside each one are sorted.
    if (CollectionUtils.isNotEmpty(this.getParentHierarchies())) {
      checksumParts.put(
          "parentHierarchies",
          this.getParentHierarchies().stream()
              .map(this::canonizeParentHierarchy)
              .collect(Collectors.joining(", ", "[", "]")));
    }

    if (CollectionUtils.isNotEmpty(this.jsmOrganizations)) {
      checksumParts.put(
          "jsmOrganizations",
          this.jsmOrganizations.stream()
              .sorted()
              .collect(Collectors.joining(",")));
    }

    // Project ids are sorted as numbers before becoming text, so {10, 9} is written 9,10.
    if (CollectionUtils.isNotEmpty(this.jsmProjects)) {
      checksumParts.put(
          "jsmProjects",
          this.jsmProjects.stream()
              .sorted()
              .map(String::valueOf)
              .collect(Collectors.joining(",")));
    }
  }

  /**
   * Writes only the non-null attributes, always in the same order, e.g. level 2 with issue types
   * {Story, Bug} gives {level=2, issueTypes=[Bug, Story]}.
   */
  protected String canonizeParentHierarchy(ParentHierarchyParams parentHierarchy) {
    StringBuilder sb = new StringBuilder();
    if (parentHierarchy.getLevel() != null) {
      this.separator(sb);
      sb.append("level=").append(parentHierarchy.getLevel());
    }
    if (parentHierarchy.getIssueTypes() != null) {
      this.separator(sb);
      sb.append("issueTypes=").append(new TreeSet<>(parentHierarchy.getIssueTypes()));
    }
    if (parentHierarchy.getSelectAllParents() != null) {
      this.separator(sb);
      sb.append("selectAllParents=").append(parentHierarchy.getSelectAllParents());
    }
    if (parentHierarchy.getSelectAllChildren() != null) {
      this.separator(sb);
      sb.append("selectAllChildren=").append(parentHierarchy.getSelectAllChildren());
    }
    // No attribute was set, so no brace was opened yet; this yields {}.
    if (sb.length() == 0) {
      sb.append("{");
    }
    sb.append("}");
    return sb.toString();
  }

  /**
   * The first call opens the brace, and later calls put a comma between attributes.
   */
  private void separator(StringBuilder sb) {
    if (sb.length() == 0) {
      sb.append("{");
    } else {
      sb.append(", ");
    }
  }
}
