package com.selvoza.agent

import android.content.Context

/** The app's shared objects, set up at start by MainActivity. */
object Graph {
    lateinit var session: Session
        private set
    lateinit var repo: Repository
        private set

    /** The system property `agent.apiUrl` points the app at another portal, e.g. the stand-in on this machine. */
    fun init(context: Context) {
        session = Session(context.applicationContext)
        repo = Repository(session, System.getProperty("agent.apiUrl") ?: BuildConfig.API_URL)
    }
}
