package com.dralatix.webservice;

import static com.dralatix.quickstart.configuration.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;

import com.dralatix.core.networking.NetworkTrustedDomainManager;
import com.dralatix.core.networking.QMNetworkHelper;
import com.dralatix.core.tools.file.QMFileManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.configuration.TestApp;
import com.dralatix.utility.picasso.SecureOkHttpDownloader;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImagesAndPagesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void imageRequestsCarryUserAgentAndOnlyTrustedOnesAuthorization() throws Exception {
        QMQuickEvent event = TestApp.loadEvent(app);
        Bitmap[] image = new Bitmap[1];
        Thread load = new Thread(() -> {
            try {
                image[0] = event.getQPicContext().with(app).load(TestApp.serverUrl() + "/files/logo.png").get();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        load.start();
        load.join();
        assertTrue(image[0].getWidth() > 0);

        OkHttpClient client = QMNetworkHelper.createClient(event);
        SecureOkHttpDownloader downloader = new SecureOkHttpDownloader(event.getQMContext(), app, client, new NetworkTrustedDomainManager(event), new QMNetworkHelper());
        final List<Request> sent = new ArrayList<Request>();
        client.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                sent.add(chain.request());
                return chain.proceed(chain.request());
            }
        });
        downloader.load(Uri.parse(TestApp.serverUrl() + "/files/logo.png"), 0).getInputStream().close();
        try {
            downloader.load(Uri.parse("http://images.invalid/logo.png"), 0);
        } catch (IOException unreachable) {
            // the request was made; only its headers matter
        }
        assertTrue(sent.get(0).header("Authorization").startsWith("QM "));
        assertTrue(sent.get(0).header("User-Agent").startsWith("NSEvents"));
        assertNull(sent.get(1).header("Authorization"));
        assertTrue(sent.get(1).header("User-Agent").startsWith("NSEvents"));
    }

    @Test
    public void pageCacheKeepsTheLastTenPages() throws Exception {
        QMQuickEvent event = TestApp.loadEvent(app);
        final UrlCache cache = UrlCache.getInstance();
        final String page = TestApp.serverUrl() + "/files/page.html?n=";
        for (int i = 0; i < 11; i++) {
            final String url = page + i;
            cache.registerCache(app, url, event, new QMFileManager(app));
            waitFor(() -> !cache.getLocalHtml(url).isEmpty());
        }
        assertEquals("the oldest page is dropped", "", cache.getLocalHtml(page + 0));
        String local = cache.getLocalHtml(page + 10);
        assertTrue(local.startsWith("file:///"));
        assertTrue(new String(Files.readAllBytes(new File(local.substring(7)).toPath()), "UTF-8").contains("Agenda and venue."));
        assertEquals("", cache.getLocalHtml(TestApp.serverUrl() + "/files/other.html"));
    }
}
