/*
 * Called with the thread's context just before the holder removes it; the context may be null.
 */
package com.obvoto.microapp.platform.common.context.listener;

import com.obvoto.microapp.platform.common.context.Context;

public interface ContextListenerOnDettach extends ContextListener<ContextListenerOnDettach> {

	@Override
	default Class<ContextListenerOnDettach> type() {
	    return ContextListenerOnDettach.class;
	}

	void onDetach(Context context);
}
