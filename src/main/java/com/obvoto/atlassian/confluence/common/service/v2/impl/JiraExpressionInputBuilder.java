/*
 * Assembles a Jira expression that maps each returned issue to an object with id, key and any
 * requested fields, changelog, properties and parent-level lookups, together with the JQL to run
 * it against and a page size. Callers create an instance, call fields, expand, properties and
 * parentHierarchies as needed, then call build. Each of those steps appends to shared lists and
 * maps and adds to three running cost counters. build joins the collected parts into one
 * expression string and turns the counters into a cap on maxResults, so costlier expressions fetch
 * fewer issues per call.
 */
package com.obvoto.atlassian.confluence.common.service.v2.impl;

import com.obvoto.atlassian.confluence.common.client.jira.Expand;
import com.obvoto.atlassian.confluence.common.model.customchart.ParentHierarchyParams;
import com.obvoto.atlassian.confluence.common.utils.StringUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;

public class JiraExpressionInputBuilder {

    private ParamsHelper paramsHelper;

    /**
     * Weighted estimate of objects returned per issue, from beanCount plus fixed amounts for the
     * changelog and parent variables; build caps results at 1000 divided by it.
     */
    private int countOfBeans = 0;

    /**
     * Per-issue lookups, weighted by expensiveOperation and by declared parent variables; build
     * only uses it when expensiveNOperations is non-zero.
     */
    private int expensiveOperations = 0;

    /**
     * Number of requested per-issue collections; any non-zero value turns on the
     * expensive-operations cap in build.
     */
    private int expensiveNOperations = 0;

    /**
     * Expression variable name to the issue path it is bound to, e.g. "parent2" to
     * "issue.parent?.parent?". It is shared across levels, so a variable several levels need is
     * declared once.
     */
    private Map<String, String> initParents = new HashMap<>();

    /**
     * Entries already formatted as "name: expression"; build joins them into the fields object.
     */
    private List<String> fields = new LinkedList<>();

    /**
     * Either empty or a fragment starting with ", ", which build inserts straight after the key
     * member.
     */
    private String changelogsPart = "";

    /**
     * Generated alias such as "property0" to the original property key, handed back so callers can
     * map results to their keys.
     */
    private Map<String, String> propertiesIndex = new HashMap<>();

    private List<String> properties = new LinkedList<>();

    /**
     * Starts as the caller's JQL; parentHierarchies may replace it with a filtered version.
     */
    private String effectiveJql;

    private int maxResults;

    private JiraExpressionInputBuilder(ParamsHelper paramsHelper, String jql, int maxResults) {
        this.paramsHelper = paramsHelper;
        this.effectiveJql = jql;
        this.maxResults = maxResults;
    }

    public static JiraExpressionInputBuilder create(ParamsHelper paramsHelper, String jql, int maxResults) {
        return new JiraExpressionInputBuilder(paramsHelper, jql, maxResults);
    }

    public JiraExpressionInputBuilder fields(Collection<String> fieldIds) {
        if (CollectionUtils.isNotEmpty(fieldIds)) {
            for (String fieldId : fieldIds) {
                // Ids that start with "parent" but are longer, e.g. "parentLevel1", are skipped;
                // parentHierarchies adds parentLevel entries itself. Plain "parent" is kept.
                if (!fieldId.startsWith("parent") || fieldId.length() == "parent".length()) {
                    // The requested id stays the result key, e.g. "duedate" becomes "duedate:
                    // issue.dueDate".
                    fields.add(String.format("%s: %s", fieldId, mapToJiraExpressionsName(fieldId)));
                    countOfBeans += beanCount(fieldId);
                    expensiveOperations += expensiveOperation(fieldId);
                    expensiveNOperations += expensiveNOperation(fieldId);
                }
            }
        }
        return this;
    }

    public JiraExpressionInputBuilder expand(Expand expand) {
        if (expand.isChangelog()) {
            // Keeps only change items whose field is requested, e.g. status and assignee give
            // "item.field == 'status' || item.field == 'assignee'". The outer filter then drops
            // histories left with no items.
            String fieldFilter = expand.getChangeLogFields().stream()
                    .map(field -> String.format("item.field == '%s'", field))
                    .collect(Collectors.joining(" || "));
            changelogsPart = String.format(", changelog: {total: 0, maxResults: 0, " +
                    "histories: issue.changelogs.map(changelog => {id: changelog.id, created: changelog.created, items: changelog.items.filter(item => %s)})" +
                    ".filter(changelog => changelog.items.length)}", fieldFilter);
            // Fixed weight for the changelog; it also counts as one collection, which turns on the
            // expensive-operations cap.
            countOfBeans += 20;
            expensiveNOperations++;
        }
        return this;
    }

    public JiraExpressionInputBuilder properties(Collection<String> propertyIds) {
        if (CollectionUtils.isNotEmpty(propertyIds)) {
            int i = 0;
            for (String propertyId : propertyIds) {
                // Aliases are positional, property0, property1 and so on. The original key appears
                // only inside the quoted index and is recovered through propertiesIndex. Each call
                // numbers from 0 again.
                String id = "property" + i++;
                propertiesIndex.put(id, propertyId);
                properties.add(String.format("%s: issue.properties[\"%s\"]", id, propertyId));
            }
        }
        return this;
    }

    public JiraExpressionInputBuilder parentHierarchies(
            List<ParentHierarchyParams> parentHierarchies) {
        // A null list throws here; an empty list leaves the builder unchanged.
        Map<Integer, List<ParentHierarchyParams>> parentHierarchyParamsIndex = parentHierarchies.stream()
                .collect(Collectors.groupingBy(ParentHierarchyParams::getLevel));
        if (!parentHierarchyParamsIndex.isEmpty()) {
            // Conditions from entries at all levels are joined together; entries that add no
            // condition are dropped first, so the joined string can be empty.
            String parentHierarchiesJql = parentHierarchyParamsIndex.values().stream()
                    .flatMap(Collection::stream)
                    .map(parentHierarchy -> {
                        boolean selectAllChildren = BooleanUtils.isTrue(parentHierarchy.getSelectAllChildren());
                        boolean selectAllParents = BooleanUtils.isTrue(parentHierarchy.getSelectAllParents());
                        String parentHierarchyJql;
                        // Per entry: both flags give "hierarchyLevel <= L", children only gives "<
                        // L", parents only gives "= L". With neither flag the entry filters by
                        // issue type, or adds nothing if it has no types. All conditions are
                        // ANDed, e.g. "hierarchyLevel <= 1 AND issueType IN ("Epic")".
                        if (selectAllParents && selectAllChildren) {
                            parentHierarchyJql = "hierarchyLevel <= " + parentHierarchy.getLevel();
                        } else if (selectAllChildren) {
                            parentHierarchyJql = "hierarchyLevel < " + parentHierarchy.getLevel();
                        } else if (selectAllParents) {
                            parentHierarchyJql = "hierarchyLevel = " + parentHierarchy.getLevel();
                        } else {
                            parentHierarchyJql = CollectionUtils.isEmpty(parentHierarchy.getIssueTypes()) ? null :
                                    String.format("issueType IN (%s)",
                                            parentHierarchy.getIssueTypes().stream()
                                                    .map(issueType -> "\"" + StringUtils.escapeQuotes(StringUtils.escapeBackSlash(issueType)) + "\"")
                                                    .collect(Collectors.joining(",")));
                        }
                        return parentHierarchyJql;
                    })
                    .filter(Objects::nonNull)
                    .collect(Collectors.joining(" AND "));
            effectiveJql = paramsHelper.addFilter(effectiveJql, parentHierarchiesJql);

            for (Map.Entry<Integer, List<ParentHierarchyParams>> parentHierarchiesEntry : parentHierarchyParamsIndex.entrySet()) {
                Integer level = parentHierarchiesEntry.getKey();
                List<ParentHierarchyParams> parentHierarchyParamsList = parentHierarchiesEntry.getValue();
                StringBuilder parentObjectsBuilder = new StringBuilder();
                // A flag holds for a level only if every entry there either sets it or sets
                // neither flag. Entries with neither flag therefore never block, and a level made
                // only of such entries gets both.
                boolean includeParent = shouldInclude(parentHierarchyParamsList, ParentHierarchyParams::getSelectAllParents);
                boolean includeChildren = shouldInclude(parentHierarchyParamsList, ParentHierarchyParams::getSelectAllChildren);
                if (includeParent) {
                    // parent0 is the issue itself, so the level test below can also match the
                    // issue when it sits at the requested level.
                    initParents.put("parent0", "issue");
                    parentObjectsBuilder.append("parent0");
                }
                if (includeChildren) {
                    String child = "issue";
                    // Declares level+1 ancestors, one more parent hop each. For level 1 that is
                    // parent1 = issue.parent? and parent2 = issue.parent?.parent?.
                    for (int i = 0; i <= level; ++i) {
                        StringBuilder parentBuilder = new StringBuilder("issue");
                        for (int j = 0; j <= i; ++j) {
                            parentBuilder.append(".parent?");
                        }

                        String parent = parentBuilder.toString();

                        initParents.put("parent" + (i + 1), parent);
                        if (parentObjectsBuilder.length() > 0) {
                            parentObjectsBuilder.append(", ");
                        }
                        parentObjectsBuilder.append("parent").append(i + 1);
                    }
                }
                // Picks the first candidate whose hierarchy level equals this level, e.g.
                // "parentLevel1: [parent0, parent1, parent2].filter(issue => issue?.level ==
                // 1)[0]". If neither flag holds, the list is empty.
                fields.add(String.format("%s: [%s].filter(issue => issue?.level == %d)[0]", "parentLevel" + level, parentObjectsBuilder, level));
            }

            // Each distinct declared variable counts as one lookup and one bean. parent0 is the
            // issue itself and adds no lookup, hence the decrement.
            expensiveOperations += initParents.size();
            if (initParents.containsValue("issue")) {
                expensiveOperations--;
            }
            countOfBeans += initParents.size();
        }

        return this;
    }

    public JiraExpressionInput build() {
        // Each let statement binds key, hierarchy level and summary of one issue path. The values
        // depend only on issue, not on one another, so HashMap iteration order does not matter.
        String initPart = initParents.size() > 0
                ? initParents.entrySet().stream()
                .map(entry -> String.format("let %s = {key: %s.key, level: %s.issueType?.hierarchyLevel, fields: {summary: %s.summary}}; ", entry.getKey(), entry.getValue(), entry.getValue(), entry.getValue()))
                .collect(Collectors.joining(""))
                : "";
        String fieldsPart = fields.size() > 0
                ? String.format(", fields: {%s}", fields.stream().collect(Collectors.joining(", ")))
                : "";
        String propertiesPart = properties.size() > 0
                ? String.format(", properties: {%s}", properties.stream().collect(Collectors.joining(", ")))
                : "";
        // With only the summary field this yields "issues.map(issue => {  return {id: issue.id,
        // key: issue.key, fields: {summary: issue.summary}};})".
        String expression = String.format("issues.map(issue => { %s return {id: issue.id, key: issue.key%s%s%s};})",
                initPart, changelogsPart, fieldsPart, propertiesPart);
        // For example, 30 beans give min(100, 1000/30) = 33, and no beans give 100.
        int countOfBeansMaxResults = countOfBeans == 0 ? 100 : Math.min(100, 1000 / countOfBeans);
        // Integer division. For example, 3 expensive and 2 N-operations give (9-3)/2 = 3. With no
        // N-operations the cap is 100 regardless of expensiveOperations. It never drops below 1, so
        // from 9 expensive operations upward issues are fetched one at a time.
        int expensiveOperationsMaxResults = expensiveNOperations == 0 ? 100 : Math.max(1, (9 - expensiveOperations) / expensiveNOperations);
        // The smallest limit wins; e.g. maxResults 50 with caps 33 and 3 gives 3.
        int effectiveMaxResults = Math.min(maxResults, Math.min(countOfBeansMaxResults, expensiveOperationsMaxResults));
        return new JiraExpressionInput(propertiesIndex, effectiveJql, expression, effectiveMaxResults);
    }

    /**
     * Per-field bean weight: 1 for single-object fields, 10 for version lists, 20 for worklog
     * (matching its 20-entry slice), and 0 for anything else, including labels.
     */
    private int beanCount(String fieldId) {
        switch (fieldId) {
            case "project":
            case "status":
            case "priority":
            case "issuetype":
            case "resolution":
            case "security":
            case "parent":
            case "assignee":
            case "reporter":
            case "creator":
                return 1;
            case "versions":
            case "fixVersions":
                return 10;
            case "worklog":
                return 20;
            case "labels":
            default:
                return 0;
        }
    }

    /**
     * Returns 1 for fields listed as needing a lookup or list per issue and 0 for all others.
     * Matching is exact and case-sensitive, so only the spellings listed here count.
     */
    private int expensiveOperation(String fieldId) {
        switch (fieldId) {

            case "id":
            case "key":
            case "summary":
            case "description":
            case "environment":

            case "priority":
            case "issueType":
            case "status":

            case "created":
            case "updated":
            case "dueDate":
            case "resolutionDate":

            case "resolution":
            case "originalEstimate":
            case "remainingEstimate":
            case "timeSpent":

            case "securityLevel":
                return 0;

            case "parent":
            case "childIssues":

            case "project":

            case "assignee":
            case "reporter":
            case "creator":

            case "votes":
            case "voters":
            case "watches":
            case "watchers":

            case "labels":

            case "versions":
            case "fixVersions":
            case "components":

            case "attachments":
            case "worklogs":
                return 1;

            case "subtasks":
            case "comments":
            case "links":
                return 0;

            case "changelogs":
                return 0;

            default:
                return 0;
        }
    }

    /**
     * Returns 1 only for per-issue collections; a single one in fields is enough to turn on the
     * cap in build.
     */
    private int expensiveNOperation(String fieldId) {
        switch (fieldId) {
            case "subtasks":
            case "comments":
            case "links":
            case "changelogs":
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Maps field ids to Jira expression members. Unlisted ids become "issue.<id>". lastViewed and
     * statuscategorychangedate map to null.
     */
    private String mapToJiraExpressionsName(String fieldId) {
        switch (fieldId) {
            case "timeestimate":
                return "issue.remainingEstimate";
            case "timespent":
                return "issue.timeSpent";
            case "timeoriginalestimate":
                return "issue.originalEstimate";
            case "worklog":
                // Returns at most the first 20 worklogs; maxResults is how many were returned and
                // total is the full count.
                return "{maxResults: issue.worklogs?.slice(0,20).length, total: issue.worklogs.length, worklogs: issue.worklogs?.slice(0,20)}";
            case "duedate":
                return "issue.dueDate";
            case "resolutiondate":
                return "issue.resolutionDate";
            case "issuetype":
                return "issue.issueType";
            case "lastViewed":
            case "statuscategorychangedate":
                return "null";
            default:
                return "issue." + fieldId;
        }
    }

    /**
     * Empty lists give true, but groupingBy never produces one. Null flags count as not set.
     */
    private boolean shouldInclude(List<ParentHierarchyParams> parentHierarchyParamsList,
            Function<ParentHierarchyParams, Boolean> includeFunction) {
        return parentHierarchyParamsList.stream()
                .allMatch(parentHierarchy -> BooleanUtils.isTrue(includeFunction.apply(parentHierarchy))
                        || BooleanUtils.isNotTrue(parentHierarchy.getSelectAllParents())
                        && BooleanUtils.isNotTrue(parentHierarchy.getSelectAllChildren()));
    }

}
