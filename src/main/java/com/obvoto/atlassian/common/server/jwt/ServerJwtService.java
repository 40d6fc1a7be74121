/*
 * Supplies "ossJwt" as the query parameter name the inherited JWT handling uses for tokens.
 */
package com.obvoto.atlassian.common.server.jwt;

import com.obvoto.microapp.platform.common.jwt.service.impl.AbstractJwtService;

import javax.inject.Named;
import javax.inject.Singleton;

@Named
@Singleton
public class ServerJwtService extends AbstractJwtService {

	@Override
	protected String getJwtQueryName() {
		return "ossJwt";
	}
}
