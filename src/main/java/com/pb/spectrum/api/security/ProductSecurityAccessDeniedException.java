/*
 * Builds its message from the user, permission, type and id, for example "User u1 is denied MODIFY
 * on job 42".
 */
package com.pb.spectrum.api.security;

public class ProductSecurityAccessDeniedException extends ProductSecurityException {

    public ProductSecurityAccessDeniedException(String username, String id, String type, ProductSecurityPermission permission) {
        super("User " + username + " is denied " + permission + " on " + type + " " + id);
    }
}
