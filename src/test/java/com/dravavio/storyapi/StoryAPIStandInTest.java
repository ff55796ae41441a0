package com.dravavio.storyapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dravavio.chatapi.ChatAPI;
import com.dravavio.chatapi.ChatMessage;
import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.registry.RegistryManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import standin.server.StandInServer;

/**
 * The story client against the stand-in server: paths, paging, per-user favourites, errors.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoryAPIStandInTest {

    private StandInServer server;
    private final StoryAPI api = QiWuService.getInstance().getRequestAPI(StoryAPI.class);

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0, new File(System.getProperty("standin.data", "stubs/standin/data")));
        RegistryManager.getInstance().put("/QiWu/Service/Schema", "http://");
        RegistryManager.getInstance().put("/QiWu/Service/Host", "localhost");
        RegistryManager.getInstance().put("/QiWu/Service/Port", server.port());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs one call and waits for its answer: the result, or the ErrorInfo. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Object call(Consumer<APICallback> request) throws InterruptedException {
        AtomicReference<Object> out = new AtomicReference<>();
        request.accept(new APICallback() {
            @Override
            public void onSuccess(Object result) {
                out.set(result == null ? "ok" : result);
            }

            @Override
            public void onError(ErrorInfo error) {
                out.set(error);
            }
        });
        long end = System.currentTimeMillis() + 5000;
        while (out.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return out.get();
    }

    @Test
    public void favouritesBelongToTheUserAndPagesAreCut() throws Exception {
        StoryList all = (StoryList) call(cb -> api.queryStory(100, 1, cb));
        StoryList page = (StoryList) call(cb -> api.queryStory(1, 1, cb));
        assertEquals(1, page.getWorks().size());
        assertEquals(all.getWorks().size(), page.getPageCount());

        String work = all.getWorks().get(0).getWorkName();
        assertEquals("ok", call(cb -> QiWuService.getInstance().guestLogin(cb)));
        assertEquals("ok", call(cb -> api.addFavouriteStory(work, cb)));
        StoryList mine = (StoryList) call(cb -> api.queryFavouriteStory(10, 1, cb));
        assertEquals(work, mine.getWorks().get(0).getWorkName());

        assertEquals("ok", call(cb -> QiWuService.getInstance().CruiseGuestLogin(cb)));
        StoryList other = (StoryList) call(cb -> api.queryFavouriteStory(10, 1, cb));
        assertTrue(other.getWorks().isEmpty());
    }

    @Test
    public void chatOpeningAWorkPutsItInHistory() throws Exception {
        assertEquals("ok", call(cb -> QiWuService.getInstance().guestLogin(cb)));
        ChatMessage reply = (ChatMessage) call(cb -> QiWuService.getInstance().getRequestAPI(ChatAPI.class)
                .chat("打开雾港来信", Collections.singletonMap("new_session", "true"), cb));
        assertTrue(reply.getMessages().size() > 0);
        StoryList history = (StoryList) call(cb -> api.queryHistoryStory(10, 0, cb));
        assertEquals("雾港来信", history.getWorks().get(0).getWorkName());
    }

    @Test
    public void listByIdAndUnknownWork() throws Exception {
        @SuppressWarnings("unchecked")
        List<StoryListItem> items = (List<StoryListItem>) call(cb -> api.queryStoryListById(
                Collections.singletonList("b1001"), cb));
        assertEquals("雾港来信", items.get(0).getWorkName());

        ErrorInfo error = (ErrorInfo) call(cb -> api.queryStoryInfo("no such work", cb));
        assertEquals("40400", error.getSourceCode());
    }
}
