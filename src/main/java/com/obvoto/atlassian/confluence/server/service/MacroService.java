package com.obvoto.atlassian.confluence.server.service;

import com.atlassian.confluence.api.model.content.MacroInstance;

import java.util.Map;

/**
 * Caches macro previews and images. A macro entry is addressed by content id, page version and
 * macro hash together, so getMacro must be given the same triple that was passed to
 * cacheMacroPreview. Images use a separate string key.
 */
public interface MacroService {
    /**
     * Checks if the given macroInstance is a valid Macro.
     * 
     * @param contentId The Page Content ID on which the Macro lives.
     * @param version The version of the Page on which the Macro lives.
     * @param macroId The hash value of the Macro being cached.
     * @param macroName The Macro Name/Type that is being cached.
     * @param parameterId The Macro's "id" parameter, or <code>null</code> to leave it unchecked.
     * @return True if the Macro is still valid (unchanged) or False otherwise.
     */
    boolean isValidMacroId(long contentId, int version, String macroId, String macroName, String parameterId);

    /**
     * Caches a Macro instance to retrieve it later.
     * 
     * @param contentId The Page Content ID on which the Macro lives.
     * @param version The version of the Page on which the Macro lives.
     * @param macroId The hash value of the Macro being cached.
     * @param macroName The Macro Name/Type that is being cached.
     * @param parameters The Macro Parameters that are being cached. 
     */
    void cacheMacroPreview(long contentId, int version, String macroId, String macroName, Map<String, String> parameters);
    
    /**
     * Retrieves a previously cached {@link com.atlassian.confluence.api.model.content.MacroInstance}.
     * 
     * @param contentId The Page Content ID on which the Macro lives.
     * @param version The version of the Page on which the Macro lives.
     * @param macroId The hash value of the requested Macro.
     * @return The previously cached MacroInstance or <code>null</code> if the requested Macro doesn't exist.
     */
    MacroInstance getMacro(long contentId, int version, String macroId);
    
    /**
     * Retrieves a previously cached Image.
     * 
     * @param key The Cache key for the requested Image.
     * @return The previously cached Image or <code>null</code> if the key doesn't exist.
     */
    String getImage(String key);
    
    /**
     * Puts an Image in the cache for future retrieval.
     *  
     * @param key The key for the cached image.
     * @param image The Image data.
     */
    void putImage(String key, String image);
}
