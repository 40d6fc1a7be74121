package com.obvoto.microapp.platform.common.jwt.service.impl;

import com.obvoto.microapp.platform.common.jwt.service.SignedObject;

import javax.xml.bind.annotation.XmlElement;

/**
 * Object which may be signed using a security code
 */
public abstract class BaseSignedObject implements SignedObject
{
    private String signature;

    /**
     * @return security code used to sign the object
     */
    @Override
    @XmlElement
    public String getSignature()
    {
        return signature;
    }

    /**
     * @param signature security code used to sign the object
     */
    @Override
    public void setSignature(final String signature)
    {
        this.signature = signature;
    }
}
