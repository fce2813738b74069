/*
 * Declares an empty public class with no members, so nothing here runs.
 */
package com.evlanix.valtevo.task;

public class RegisterTask {
}
