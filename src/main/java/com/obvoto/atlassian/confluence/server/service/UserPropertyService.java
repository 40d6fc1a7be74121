package com.obvoto.atlassian.confluence.server.service;

import com.obvoto.atlassian.confluence.server.model.UserPropertyDto;

import java.util.List;

/**
 * Properties are scoped per user key, so the same property key under two users holds independent
 * values. setProperty overwrites, and deleting an absent property does nothing.
 */
public interface UserPropertyService {
    /**
     * Sets the property with the given Key and value for the specified user.
     * If a Property already exists for the User, its value will be replaced. 
     * @param userKey The unique identifier of the User.
     * @param propertyKey The property key being set.
     * @param propertyValue The property value being set.
     */
    void setProperty(String userKey, String propertyKey, String propertyValue);
    
    /**
     * Retrieves a user property given the User Key and Property Key.
     * 
     * @param userKey The unique identifier of the User.
     * @param propertyKey The Property Key being retrieved.
     * @return The Property matching the given Key and that belongs to the given User.
     */
    UserPropertyDto getUserProperty(String userKey, String propertyKey);
    
    /**
     * Deletes the property matching the given Key for the specified User.
     * If a Property cannot be found that belongs to the given User, this method does nothing.
     * 
     * @param userKey The unique identified of the User.
     * @param propertyKey  The Property Key being deleted.
     */
    void deleteProperty(String userKey, String propertyKey);
    
    /**
     * Retrieves all property keys for the specified user.
     * If no property exists for the given User, an empty list will be returned.
     * 
     * @param userKey The unique identifier of the User.
     * @return A list of Property Keys belonging to the specified User.
     */
    List<String> getUserPropertyKeys(String userKey);

	/**
	 * Checks if a property exists for the given User and Property Key.
	 * 
	 * @param userKey The unique identifier of the User.
	 * @param propertyKey The Property Key being retrieved.
	 * @return <code>true</code> if the property exists for the User and Key, otherwise <code>false</code>.
	 */
	boolean exists(String userKey, String propertyKey);
}
