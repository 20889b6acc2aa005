/*
 * Push service operations: initialise, log in, log out and clear aliases.
 */
package com.melvirex;

public interface PushManager {

    void init();

    void login(String token);

    void clearAliases();

    void logout(String oldToken);
}
