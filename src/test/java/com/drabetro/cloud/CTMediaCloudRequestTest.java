/*
 * Runs requests of the CTMediaCloudRequest singleton against the server and collects each answer
 * in one shared slot. Two subscriber factories write to that slot: a CmsSubscriber that keeps the
 * data or a "failure"-prefixed message, and a plain rx Subscriber for the start cache that keeps
 * the entity or the Throwable. await() waits for the slot to fill, then empties it. Each test
 * therefore awaits one request before it issues the next.
 */
package com.drabetro.cloud;

import com.drabetro.cloud.entities.InviteSettingEntity;
import com.drabetro.cloud.entities.LiveDetailItem;
import com.drabetro.cloud.entities.StartEntity;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.base.CmsSubscriber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rx.Subscriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CTMediaCloudRequestTest extends Hosted {
    /**
     * One slot shared by every subscriber; null means no answer yet, so await() cannot see an
     * answer that is itself null.
     */
    private final Object[] answer = new Object[1];

    private CmsSubscriber subscriber() {
        return new CmsSubscriber(RuntimeEnvironment.getApplication()) {
            @Override
            public void onSuccess(Object data) {
                answer[0] = data;
            }

            @Override
            public void onFailure(String msg) {
                // The prefix lets a test tell a failure from a success string: the second check in
                // the first test only looks at startsWith("failure").
                answer[0] = "failure " + msg;
            }
        };
    }

    private Subscriber<StartEntity> startSubscriber() {
        return new Subscriber<StartEntity>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Keeps the Throwable itself, so a test can tell an error from an entity with
                // instanceof.
                answer[0] = e;
            }

            @Override
            public void onNext(StartEntity entity) {
                answer[0] = entity;
            }
        };
    }

    private Object await() throws Exception {
        // The test fails if idleUntil reports that the slot stayed empty.
        assertTrue(idleUntil(() -> answer[0] != null));
        Object result = answer[0];
        // Emptying the slot makes the next await() wait for a fresh answer instead of returning
        // this one again.
        answer[0] = null;
        return result;
    }

    @Test
    public void refusedOrUnreachableRequestsReachOnFailure() throws Exception {
        // A failing path is expected to give a message containing "HTTP 500". After close() the
        // request cannot connect and has to reach onFailure as well.
        server.fail("/invite/setting", true);
        CTMediaCloudRequest.getInstance().requestInviteSetting(InviteSettingEntity.class, subscriber());
        assertTrue(((String) await()).contains("HTTP 500"));
        server.close();
        CTMediaCloudRequest.getInstance().requestInviteSetting(InviteSettingEntity.class, subscriber());
        assertTrue(((String) await()).startsWith("failure"));
    }

    @Test
    public void startCacheIsTheServersDataOfflineTheStoredCopyMarkedLocalOrAnError() throws Exception {
        // Three cases in order: an erroring server gives a Throwable, a working one gives data not
        // marked local, and a closed one gives the copy stored by the successful call, marked
        // local.
        server.fail("/start", true);
        CTMediaCloudRequest.getInstance().requestStartCache(StartEntity.class, startSubscriber());
        assertTrue(await() instanceof Throwable);
        server.fail("/start", false);
        CTMediaCloudRequest.getInstance().requestStartCache(StartEntity.class, startSubscriber());
        assertFalse(((StartEntity) await()).isLocaldata());
        server.close();
        CTMediaCloudRequest.getInstance().requestStartCache(StartEntity.class, startSubscriber());
        StartEntity cached = (StartEntity) await();
        assertTrue(cached.isLocaldata());
        assertEquals(2, cached.getStart().getConfig().getTemplate());
    }

    @Test
    public void cancelledRequestNeverCallsBack() throws Exception {
        final boolean[] called = new boolean[1];
        // cancel() is called on the returned handle straight away, before any answer can arrive.
        CTMediaCloudRequest.getInstance().requestLiveVideoDetail("303", "10001", LiveDetailItem.class, new CmsSubscriber(RuntimeEnvironment.getApplication()) {
            @Override
            public void onSuccess(Object data) {
                called[0] = true;
            }

            @Override
            public void onFailure(String msg) {
                called[0] = true;
            }
        }).cancel();
        // Awaiting this second request to the same path gives the cancelled one the same time to
        // answer, and advance(1000) adds a second more before checking the flag.
        CTMediaCloudRequest.getInstance().requestLiveVideoDetail("303", "10001", LiveDetailItem.class, subscriber());
        assertNotNull(await());
        advance(1000);
        assertFalse(called[0]);
    }
}
