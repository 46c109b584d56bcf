/*
 * Holds one public string constant, SESSION_TERMINATED, for other SDK code to share.
 */
package de.evlabex.accept.sdk;

public class AcceptSDKIntents
{
	public static final String SESSION_TERMINATED = "session_terminated";
}
