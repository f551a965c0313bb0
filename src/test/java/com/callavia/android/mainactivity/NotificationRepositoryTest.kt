/*
 * Takes tokens through register, subscribe, unsubscribe and refresh calls against the local
 * service, then checks the topics listed afterwards.
 */
package com.callavia.android.mainactivity

import com.callavia.android.config.model.NotificationTopic
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationRepositoryTest {

    /**
     * Subscriptions live in the one service shared by this JVM, so each test uses its own token
     * and does not see the other test's subscriptions.
     */
    private val repository = startApp().notificationRepository

    @Test
    fun subscribeAndUnsubscribeChangeTheSubscribedTopics() {
        // Registration comes first, because subscribing a token the service has not registered
        // returns false.
        assertTrue(await { repository.registerFirebaseToken("token-a") })
        assertTrue(await { repository.subscribe("token-a", "breaking") })
        assertTrue(await { repository.subscribe("token-a", "sports") })
        // Only the first topic should remain, with its title looked up by id.
        assertTrue(await { repository.unsubscribe("token-a", "sports") })
        assertEquals(listOf(NotificationTopic("breaking", "Breaking news")),
            await { repository.getSubscribedTopics("token-a") })
    }

    @Test
    fun aRefreshedTokenKeepsTheOldTokensTopics() {
        assertTrue(await { repository.registerFirebaseToken("token-old") })
        assertTrue(await { repository.subscribe("token-old", "sports") })
        // The refresh moves the old token's topic set to the new token, so the old token is no
        // longer registered.
        assertTrue(await { repository.updateFirebaseToken("token-old", "token-new") })
        assertEquals(listOf(NotificationTopic("sports", "Sports")),
            await { repository.getSubscribedTopics("token-new") })
    }
}
