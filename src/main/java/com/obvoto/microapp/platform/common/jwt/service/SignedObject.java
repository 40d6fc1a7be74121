package com.obvoto.microapp.platform.common.jwt.service;

import java.beans.Transient;
import java.util.Map;

import javax.xml.bind.annotation.XmlTransient;

public interface SignedObject {

    /**
     * Marked transient for both java.beans and JAXB, so the map is not written out as a property
     * when the object is serialized.
     */
    @Transient
    @XmlTransient
    Map<String, String[]> getObjectMap();

    /**
     * @return the signature
     */
    String getSignature();

    /**
     * @param signature the signature to set
     */
    void setSignature(String signature);

}
