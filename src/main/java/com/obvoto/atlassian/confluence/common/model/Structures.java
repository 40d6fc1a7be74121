/*
 * Wraps a list of SignedIssueIds as a JAXB root element. The list is stored and returned by
 * reference and stays null until setIssueIds is called.
 */
package com.obvoto.atlassian.confluence.common.model;

import com.obvoto.atlassian.confluence.common.model.signed.SignedIssueIds;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Structures {

	private List<SignedIssueIds> issueIds;

	@XmlElement
	public List<SignedIssueIds> getIssueIds() {
		return issueIds;
	}

	public void setIssueIds(List<SignedIssueIds> issueIds) {
		this.issueIds = issueIds;
	}
}
