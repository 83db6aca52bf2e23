/*
 * Names three steps, in the order Card, Result, Lead.
 */
package com.selvoza.agent.ui

enum class Step { Card, Result, Lead }
