package com.selvoza.agent.ui

/**
 * The steps of a follow-up's call view, in FollowUpsScreen.
 */
enum class FollowStep { Card, Result, Lead }
