package com.obvoto.atlassian.confluence.common.client.jira;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * <p>
 * Specifies additional parameters that can be returned outside of the default set fields
 * for a request against the Jira Rest API
 * </p>
 */
public final class Expand {

    private static final String VERSIONED_REPRESENTATION = "versionedRepresentations";
    private static final String CHANGELOG = "changelog";

    private boolean versionedRepresentation;
    private boolean changelog;

    /**
     * Null until a field-taking withChangelog is called. A later call replaces the earlier fields,
     * and withChangelog() with no arguments leaves them as they are.
     */
    private Collection<String> changeLogFields;


    /**
     * Instances come only from create(), with every option off.
     */
    private Expand() {
    }

    /**
     * Emits only the enabled options, always in the order versionedRepresentations then changelog.
     * It is empty when neither is set. changeLogFields are not part of this stream.
     */
    public Stream<String> getExpands() {
        return Stream.of(
                versionedRepresentation ? VERSIONED_REPRESENTATION : null,
                changelog ? CHANGELOG : null
        ).filter(Objects::nonNull);
    }

    // newApi is unused
    public Stream<String> getExpands(boolean newApi) {
        return Stream.of(
                versionedRepresentation ? VERSIONED_REPRESENTATION : null,
                changelog ? CHANGELOG : null
        ).filter(Objects::nonNull);
    }

    /**
     * Includes the versioned representations.
     *
     * @return expand parameter
     */
    public Expand withVersionedRepresentations() {
        this.versionedRepresentation = true;
        return this;
    }

    /**
     * Includes the changelog of updates to the items
     *
     * @return expand parameter
     */
    public Expand withChangelog() {
        this.changelog = true;
        return this;
    }

    /**
     * Includes changelog updates to a specific field.
     * A null field leaves this expand unchanged.
     *
     * @param field field name
     * @return expand parameter
     */
    public Expand withChangelog(String field) {
        // A null field leaves changelog false if it was not already set.
        if (field != null) {
            this.changelog = true;
            this.changeLogFields = Collections.singleton(field);
        }
        return this;
    }

    /**
     * Includes changelog updates to a specific list of fields.
     *
     * @param fields field names
     * @return expand parameter
     */
    public Expand withChangelog(Collection<String> fields) {
        // Set before the wrap below, so a null collection leaves changelog true when
        // unmodifiableCollection throws NullPointerException.
        this.changelog = true;
        // A read-only view, not a copy: later changes to the caller's collection remain visible
        // here.
        this.changeLogFields = Collections.unmodifiableCollection(fields);
        return this;
    }

    public boolean isVersionedRepresentation() {
        return versionedRepresentation;
    }

    public boolean isChangelog() {
        return changelog;
    }

    /**
     * May be null; see changeLogFields.
     */
    public Collection<String> getChangeLogFields() {
        return changeLogFields;
    }

    public static Expand create() {
        return new Expand();
    }
}
