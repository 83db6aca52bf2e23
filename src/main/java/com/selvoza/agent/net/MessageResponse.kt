/*
 * Wraps a single message string, which may be null.
 */
package com.selvoza.agent.net

data class MessageResponse(val message: String?)
