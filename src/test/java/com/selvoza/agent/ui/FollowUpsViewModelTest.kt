/*
 * Checks the follow-up cycle. A call-later result with a callback time creates one follow-up, and
 * recording another result on it removes it from the list, clears the selection and leaves a saved
 * notice.
 */
package com.selvoza.agent.ui

import com.selvoza.agent.net.DispositionRequest
import com.selvoza.agent.signIn
import com.selvoza.agent.startPortal
import com.selvoza.agent.stubs.Portal
import com.selvoza.agent.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FollowUpsViewModelTest {
    private var portal: Portal? = null

    @After
    fun stop() { portal?.stop() }

    @Test
    fun callLaterShowsAsAFollowUpThatAResultCloses() {
        portal = startPortal()
        signIn()
        val queue = QueueViewModel().apply { load(); waitFor { !loading } }
        // The queue's current contact is 1, so the follow-up should carry contactId 1 and this
        // same callback time.
        queue.submit(DispositionRequest(outcome = "call_later", callbackAt = "2026-06-08 16:30:00"))
        waitFor { !queue.submitting }

        val model = FollowUpsViewModel().apply { load(); waitFor { !loading } }
        val up = model.items.single()
        assertEquals(1L to "2026-06-08 16:30:00", up.contactId to up.callbackAt)

        model.open(up)
        model.submit(DispositionRequest(outcome = "not_interested"))
        // Waits until both submitting and loading are false before checking the notice, the
        // selection and the emptied list.
        waitFor { !model.submitting && !model.loading }
        assertEquals("Saved: Not interested", model.notice)
        assertEquals(null, model.selected)
        assertEquals(emptyList<Long>(), model.items.map { it.contactId })
    }
}
