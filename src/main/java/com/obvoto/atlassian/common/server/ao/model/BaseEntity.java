/*
 * Shared Active Objects base for entities, giving each row a primary key.
 */
package com.obvoto.atlassian.common.server.ao.model;

import net.java.ao.Preload;
import net.java.ao.RawEntity;
import net.java.ao.schema.AutoIncrement;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.PrimaryKey;

/**
 * Base AO Entity class.
 */
@Preload
public interface BaseEntity extends RawEntity<Long> {

    /**
     * Non-null, auto-incremented long key stored in the ID column.
     */
    @NotNull
    @AutoIncrement
    @PrimaryKey("ID")
    long getId();
}
