/*
 * Stand-in for the content server (CMS): the static pages that the app's web screens show (terms
 * of service, privacy policy, help center, roaming FAQ, survey), as plain HTML under /cms/{page},
 * whose addresses it puts in the server's settings. An unknown page is 404.
 */
package com.solvidor.stub;

import com.solvidor.stub.StubServer.Reply;
import com.solvidor.stub.StubServer.Request;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class PagesApi {

    private final Map<String, String> titles = new HashMap<>();

    PagesApi(StubServer server) {
        titles.put("tos", "Terms of service");
        titles.put("privacy", "Privacy policy");
        titles.put("help", "Help center");
        titles.put("roaming-faq", "Roaming FAQ");
        titles.put("survey", "Survey");
        server.settings.put("PRIVACY_POLICY_URL", server.url() + "cms/privacy");
        server.settings.put("HELP_URL", server.url() + "cms/help");
        server.settings.put("ROAMING_FAQ_URL", server.url() + "cms/roaming-faq");
        server.settings.put("SURVEY_URL", server.url() + "cms/survey");
        server.handle("/cms/", this::page);
    }

    private Reply page(Request request) {
        String title = titles.get(request.path.substring("/cms/".length()));
        if (title == null) {
            return new Reply(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
        String html = "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
