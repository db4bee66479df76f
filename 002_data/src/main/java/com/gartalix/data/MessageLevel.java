/*
 * Five severity names that senders match, ignoring case, against a level argument.
 */
package com.gartalix.data;

public enum MessageLevel {
	DEBUG,
	INFO,
	WARN,
	ERROR,
	FATAL
}
