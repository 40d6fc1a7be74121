/*
 * Groups the text, status and participant criteria of a filter into one JAXB-mapped bean. Status
 * and participant take the JsmFilterStatus and JsmFilterParticipant enums, and any criterion left
 * unset stays null.
 */
package com.obvoto.atlassian.confluence.common.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class JsmFilter {

	private String text;
	private JsmFilterStatus status;
	private JsmFilterParticipant participant;

	@XmlElement
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@XmlElement
	public JsmFilterStatus getStatus() {
		return status;
	}

	public void setStatus(JsmFilterStatus status) {
		this.status = status;
	}

	@XmlElement
	public JsmFilterParticipant getParticipant() {
		return participant;
	}

	public void setParticipant(JsmFilterParticipant participant) {
		this.participant = participant;
	}
}
