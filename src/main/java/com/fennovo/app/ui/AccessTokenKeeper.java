package com.fennovo.app.ui;

/**
 * Has no members; only the class name is reserved in this package.
 */
public class AccessTokenKeeper {
}
