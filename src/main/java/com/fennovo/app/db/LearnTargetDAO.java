/*
 * Declares an empty class with no fields or methods.
 */
package com.fennovo.app.db;

public class LearnTargetDAO {
}
