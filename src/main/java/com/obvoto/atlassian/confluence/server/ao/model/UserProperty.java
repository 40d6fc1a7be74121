/*
 * ActiveObjects entity storing one key/value pair per account. Account and key are required, while
 * the value may be null and has no length limit.
 */
package com.obvoto.atlassian.confluence.server.ao.model;

import com.obvoto.atlassian.common.server.ao.model.BaseEntity;

import net.java.ao.schema.NotNull;
import net.java.ao.schema.StringLength;

public interface UserProperty
    extends BaseEntity
{
    @NotNull
    String getAccountId();

    void setAccountId(final String accountId);

    @NotNull
    String getKey();

    void setKey(final String key);

    @StringLength(StringLength.UNLIMITED)
    String getValue();

    void setValue(final String value);
}
