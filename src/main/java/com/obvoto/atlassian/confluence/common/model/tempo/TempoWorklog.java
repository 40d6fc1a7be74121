package com.obvoto.atlassian.confluence.common.model.tempo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Tempo answer type. The server build does not fetch it from Tempo, so it holds no properties.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class TempoWorklog
{
}
