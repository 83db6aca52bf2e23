package com.selvoza.agent.ui

/**
 * File-private, so only code in this file can use these steps.
 */
private enum class FollowStep { Card, Result, Lead }
