/*
 * Carries the state of a Jira connection as a JAXB-mapped bean: callers fill it through the
 * setters, and the getters marked @XmlElement define which properties are written out. No field is
 * checked or derived, so each value is whatever the last setter call stored.
 */
package com.obvoto.atlassian.confluence.common.model;

import com.obvoto.atlassian.confluence.common.client.jira.model.LicenseData;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class JiraStatus {
	/**
	 * Primitive flags default to false, so a fresh instance reports an unconfigured link with
	 * neither impersonation flag set until the setters run.
	 */
	private boolean configured;
	private boolean impersonatedAppLink;
	private boolean onMyBehalf;
	/**
	 * Boxed, so an unknown build number stays null instead of reading as 0.
	 */
	private Long buildNumber;
	private String cloudId;
	/**
	 * Null until set, and the getter returns the stored reference as it is.
	 */
	private LicenseData licenseData;
	private String jiraDisplayUrl;
	private String publicDashboardUrl;

	@XmlElement
	public boolean isConfigured() {
		return configured;
	}

	public void setConfigured(boolean configured) {
		this.configured = configured;
	}

	@XmlElement
	public boolean isImpersonatedAppLink() {
		return impersonatedAppLink;
	}

	public void setImpersonatedAppLink(boolean impersonatedAppLink) {
		this.impersonatedAppLink = impersonatedAppLink;
	}

	@XmlElement
	public boolean isOnMyBehalf() {
		return onMyBehalf;
	}

	public void setOnMyBehalf(boolean onMyBehalf) {
		this.onMyBehalf = onMyBehalf;
	}

	@XmlElement
	public Long getBuildNumber() {
		return buildNumber;
	}

	public void setBuildNumber(Long buildNumber) {
		this.buildNumber = buildNumber;
	}

	@XmlElement
	public String getCloudId() {
		return cloudId;
	}

	public void setCloudId(String cloudId) {
		this.cloudId = cloudId;
	}

	@XmlElement
	public LicenseData getLicenseData() {
		return licenseData;
	}

	public void setLicenseData(LicenseData licenseData) {
		this.licenseData = licenseData;
	}

	@XmlElement
	public String getJiraDisplayUrl() {
		return jiraDisplayUrl;
	}

	public void setJiraDisplayUrl(String jiraDisplayUrl) {
		this.jiraDisplayUrl = jiraDisplayUrl;
	}

	@XmlElement
	public String getPublicDashboardUrl() {
		return publicDashboardUrl;
	}

	public void setPublicDashboardUrl(String publicDashboardUrl) {
		this.publicDashboardUrl = publicDashboardUrl;
	}


}
