/*
 * ActiveObjects entity recording a user tied to one macro on one page, with a creation time and a
 * checksum. Page, macro, user and creation time are marked required, while the checksum may be
 * null and has no length limit.
 */
package com.obvoto.atlassian.confluence.server.ao.model;

import com.obvoto.atlassian.common.server.ao.model.BaseEntity;

import java.util.Date;

import net.java.ao.schema.NotNull;
import net.java.ao.schema.StringLength;

public interface UserImpersonation
    extends BaseEntity
{
    @NotNull
    Date getCreated();

    void setCreated(final Date created);

    @NotNull
    long getPageId();

    void setPageId(final long pageId);

    @NotNull
    String getMacroId();

    void setMacroId(final String macroId);

    @StringLength(StringLength.UNLIMITED)
    String getChecksum();

    void setChecksum(final String checksum);

    @NotNull
    String getUserId();

    void setUserId(final String userId);
}
