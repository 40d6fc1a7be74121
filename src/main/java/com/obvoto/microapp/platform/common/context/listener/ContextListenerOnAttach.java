/*
 * Called with the context when it is set, or at registration if the thread already has one.
 */
package com.obvoto.microapp.platform.common.context.listener;

import com.obvoto.microapp.platform.common.context.Context;

public interface ContextListenerOnAttach extends ContextListener<ContextListenerOnAttach> {

	@Override
	default Class<ContextListenerOnAttach> type() {
	    return ContextListenerOnAttach.class;
	}

	void onAttach(Context context);
}
