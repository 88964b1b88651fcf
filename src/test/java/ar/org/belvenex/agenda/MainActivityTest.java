package ar.org.belvenex.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsAgendaWithBridgeAndHidesProgressWhenLoaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> clase =
                Class.forName(lanzador.getComponent().getClassName()).asSubclass(Activity.class);
        Activity actividad = Robolectric.buildActivity(clase, lanzador).setup().get();

        WebView webView = actividad.findViewById(R.id.webView);
        ShadowWebView web = shadowOf(webView);
        assertTrue(web.getJavascriptInterface("Android") instanceof WebAppInterface);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertEquals("https://agenda.belvenex.org.ar/", web.getLastLoadedUrl());
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(actividad).getLastRequestedPermission().requestedPermissions[0]);

        View progreso = actividad.findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, progreso.getVisibility());
        web.getWebViewClient().onPageFinished(webView, web.getLastLoadedUrl());
        assertEquals(View.GONE, progreso.getVisibility());
    }
}
