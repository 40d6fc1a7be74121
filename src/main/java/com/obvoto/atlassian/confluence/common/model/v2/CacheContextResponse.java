package com.obvoto.atlassian.confluence.common.model.v2;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Delta cache context returned to the client. Only the delta cache fills it; the server search
 * leaves it null.
 */
@XmlRootElement
public class CacheContextResponse {
}
