// Stand-in for the host's wiki API: finds the macros stored in content (the host stand-in implements it).
package com.atlassian.confluence.api.service.content;

import com.atlassian.confluence.api.model.content.MacroInstance;
import com.atlassian.confluence.api.model.content.id.ContentId;

public interface ContentMacroService {

    interface MacroFinder {

        MacroFinder withMacroId(String macroId);

        MacroFinder withContentVersion(int version);

        /** Returns null when no macro matches. */
        MacroInstance fetchOrNull();
    }

    MacroFinder findInContent(ContentId contentId);
}
