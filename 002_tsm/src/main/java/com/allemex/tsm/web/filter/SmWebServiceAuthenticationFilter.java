/*
 * Decides which requests may bypass signature authentication. Paths outside the /v1, /v2 and /v3
 * prefixes, and paths under /v3/logs or /v2/api-docs, always pass. A versioned path passes only if
 * it exactly matches a key in the static table and the HTTP method is listed there, or the list is
 * empty.
 */
package com.allemex.tsm.web.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpMethod;

/**
 * 인증셋에서 제외한 URL 과 METHOD 을 설정해준다.
 */
class SmWebServiceAuthenticationFilter {
    /**
     * Keys are exact, case-sensitive paths, which is why both /V1/components and /v1/components
     * appear; an empty method list admits every method. The map is written only in the static
     * block.
     */
    private static Map<String, List<String>> webFilter = new HashMap<>();

    // 로그인은 인증 필요없음
    static {
        webFilter.put("/V1/Session", Collections.singletonList(HttpMethod.POST.name()));
        webFilter.put("/v2/session", Collections.singletonList(HttpMethod.POST.name()));
        webFilter.put("/v2/sessions", Collections.singletonList(HttpMethod.DELETE.name()));
        webFilter.put("/V1/Session/ForcedDisconnect", Collections.singletonList(HttpMethod.POST.name()));
        webFilter.put("/v2/session/ForcedDisconnect", Collections.singletonList(HttpMethod.POST.name()));
        webFilter.put("/V1/Domain/User/PasswordChange", new ArrayList<String>());
        webFilter.put("/v2/federation/inquiry", Arrays.asList(HttpMethod.POST.name(), HttpMethod.GET.name()));
        webFilter.put("/V1/report/component/status", Collections.singletonList(HttpMethod.POST.name()));
        webFilter.put("/v3/servers", Collections.singletonList(HttpMethod.POST.name()));
        webFilter.put("/v3/components", Collections.singletonList(HttpMethod.POST.name()));
        webFilter.put("/v1/components", Collections.singletonList(HttpMethod.POST.name()));
        webFilter.put("/V1/components", Collections.singletonList(HttpMethod.POST.name()));

        webFilter.put("/V1/report/status", Collections.singletonList(HttpMethod.GET.name()));
        webFilter.put("/v2/report/status", Collections.singletonList(HttpMethod.GET.name()));

        webFilter.put("/V1/report/license/status", new ArrayList<String>());

        webFilter.put("/v2/events", Collections.singletonList(HttpMethod.POST.name()));

        webFilter.put("/V1/Workflow/Event", Collections.singletonList(HttpMethod.POST.name()));
        webFilter.put("/V1/Workflow/Event/List", Collections.singletonList(HttpMethod.POST.name()));
    }

    /**
     * Examples: POST /v2/session passes, while GET /v2/session and POST /v2/session/ fail. /health
     * and /v3/logs/x pass. Any URL shorter than three characters passes. The prefix test is
     * case-insensitive and looks only at the first three characters, so /V2/x and /v10/x count as
     * versioned and then need an exact table key.
     */
    public boolean check(String url, String method) {
        boolean result = true;

        if (!url.startsWith("/v3/logs") && !url.startsWith("/v2/api-docs")
                && url.length() >= 3
                && Arrays.asList("/v1", "/v2", "/v3").contains(url.substring(0, 3).toLowerCase())) {
            List<String> methods = webFilter.get(url);
            result = methods != null && (methods.size() == 0 || methods.contains(method));
        }
        return result;
    }
}
