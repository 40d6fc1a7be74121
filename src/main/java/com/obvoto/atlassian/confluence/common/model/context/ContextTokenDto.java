/*
 * Wraps one context JWT string for JAXB binding: the no-argument constructor and the setter serve
 * deserialization, and the one-argument constructor fills the value directly.
 */
package com.obvoto.atlassian.confluence.common.model.context;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ContextTokenDto
{
    private String contextJwt;


    public ContextTokenDto()
    {
    }


    public ContextTokenDto( String contextJwt )
    {
        this.contextJwt = contextJwt;
    }


    @XmlElement
    public String getContextJwt()
    {
        return contextJwt;
    }


    public void setContextJwt( String contextJwt )
    {
        this.contextJwt = contextJwt;
    }
}
