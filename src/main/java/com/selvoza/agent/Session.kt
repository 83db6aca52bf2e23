package com.selvoza.agent

import android.content.Context
import com.selvoza.agent.net.LoginResponse

/** The signed-in agent and the call-log consent, kept in SharedPreferences. */
class Session(context: Context) {
    private val prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE)

    val token: String? get() = prefs.getString("token", null)
    val agentName: String? get() = prefs.getString("agent_name", null)
    val agentCode: String? get() = prefs.getString("agent_code", null)
    val callMonitoringConsent: Boolean get() = prefs.getBoolean("call_monitoring_consent", false)

    fun setCallMonitoringConsent(consent: Boolean) {
        prefs.edit().putBoolean("call_monitoring_consent", consent).apply()
    }

    fun signIn(login: LoginResponse) {
        prefs.edit()
            .putString("token", login.token)
            .putString("agent_name", login.agent.name)
            .putString("agent_code", login.agent.code)
            .apply()
    }

    /** Signs the agent out; the call-log consent belongs to the phone and stays. */
    fun signOut() {
        prefs.edit().remove("token").remove("agent_name").remove("agent_code").apply()
    }
}
