/*
 * Runs the plugin against a live host, over HTTP and through ComponentAccessor. start writes the
 * issues file and the ALPHA-1 results into a temporary folder, serves the results from their own
 * server and starts the host on a fresh home. The host is static and shared, and the restart test
 * replaces it, so each request reads the host's port anew. JUnit fixes no test order, so each test
 * that needs a server URL saves its own.
 */
package com.valletra.atlas.jira.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.screen.FieldScreen;
import com.atlassian.jira.issue.fields.screen.FieldScreenManager;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.Host;
import standin.ResultServer;

// Each feature through Jira's stand-in, started as the README starts it, on issues and results made here.
public class HostedPluginTest {
    /**
     * write turns the single quotes into double quotes. Only ALPHA-1 has a description, ALPHA-3
     * has no assignee, ALPHA-2 has no link field and BETA-1 is in another project. The search
     * tests each depend on one of these gaps.
     */
    private static final String ISSUES = "["
            + "{'key':'ALPHA-1','project':'ALPHA','summary':'Login fails','description':'Button does nothing','status':'Open',"
            + "'statusCategory':'To Do','created':'2026-11-02 09:15:00','assignee':'Kim','reporter':'Lee',"
            + "'fields':{'TESTaide Link':'http://tc/7'}},"
            + "{'key':'ALPHA-2','project':'ALPHA','summary':'Slow search','status':'Done','statusCategory':'Done',"
            + "'created':'2026-11-05 14:00:00','reporter':'Lee'},"
            + "{'key':'ALPHA-3','project':'ALPHA','summary':'Crash','status':'Open','statusCategory':'To Do',"
            + "'created':'2026-11-07 08:00:00','reporter':'Park','fields':{'TESTaide Link':'http://tc/9'}},"
            + "{'key':'BETA-1','project':'BETA','summary':'Export','status':'Open','statusCategory':'To Do',"
            + "'created':'2026-10-30 11:30:00','assignee':'Choi','reporter':'Kim','fields':{'TESTaide Link':'http://tc/11'}}]";
    /**
     * Served for ALPHA-1 in this order. TC-2 comes first yet must sort after TC-1, and names
     * appear only on the first row of each case and plan. Run 6 (no result code), Run 7 (no
     * regress id) and Run 8 (no plan key) must be left out. PL-2, newest first, is Run 3 PASS, Run
     * 4 FAIL, Run 2 PASS, so its status is FAIL.
     */
    private static final String RESULTS = "["
            + "{'tcKey':'TC-2','tcNm':'Logout','tcUrl':'http://tc?key=','planKey':'PL-9','planNm':'Nightly','regressId':'R1',"
            + "'regressNm':'Run 1','testDtm':'2026-11-03','testResCd':'PASS'},"
            + "{'tcKey':'TC-1','tcNm':'Login','tcUrl':'http://tc?key=','planKey':'PL-2','planNm':'Sprint','regressId':'R2',"
            + "'regressNm':'Run 2','testDtm':'2026-11-01','testResCd':'PASS'},"
            + "{'tcKey':'TC-1','planKey':'PL-2','regressId':'R3','regressNm':'Run 3','testDtm':'2026-11-04','testResCd':'PASS'},"
            + "{'tcKey':'TC-1','planKey':'PL-2','regressId':'R4','regressNm':'Run 4','testDtm':'2026-11-02','testResCd':'FAIL'},"
            + "{'tcKey':'TC-1','planKey':'PL-1','planNm':'Smoke','regressId':'R5','regressNm':'Run 5','testDtm':'2026-11-05',"
            + "'testResCd':'PASS'},"
            + "{'tcKey':'TC-1','planKey':'PL-1','regressId':'R6','regressNm':'Run 6','testDtm':'2026-11-06'},"
            + "{'tcKey':'TC-1','planKey':'PL-1','regressNm':'Run 7','testDtm':'2026-11-07','testResCd':'FAIL'},"
            + "{'tcKey':'TC-2','regressId':'R8','regressNm':'Run 8','testDtm':'2026-11-08','testResCd':'FAIL'}]";

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static Path issuesFile;
    private static HttpServer host;
    private static HttpServer resultServer;
    /**
     * The plugin appends the issue key to the saved server URL, as the last test shows, so
     * pointing it here makes the tab for ALPHA-1 ask for /results/ALPHA-1.
     */
    private static String resultsUrl;

    @BeforeClass
    public static void start() throws Exception {
        issuesFile = write(folder.newFile("issues.json"), ISSUES);
        File results = folder.newFolder("results");
        // Only ALPHA-1 gets results, which is how the browse test finds ALPHA-2 without a tab.
        write(new File(results, "ALPHA-1.json"), RESULTS);
        resultServer = ResultServer.start(0, results.toPath());
        resultsUrl = "http://localhost:" + resultServer.getAddress().getPort() + "/results/";
        host = Host.start(0, folder.newFolder("home").toPath(), issuesFile);
    }

    @AfterClass
    public static void stop() {
        host.stop(0);
        resultServer.stop(0);
    }

    private static Path write(File file, String json) throws IOException {
        // Every single quote becomes a double quote, so no value written here may hold an
        // apostrophe; the written path is returned.
        return Files.write(file.toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }

    private static String call(String method, String path, String form) throws IOException {
        HttpURLConnection connection = open(method, path, form, null);
        // Checking the status first gives a plain assertion failure, where getInputStream would
        // throw an IOException for an error status.
        assertEquals(200, connection.getResponseCode());
        return IOUtils.toString(connection.getInputStream(), StandardCharsets.UTF_8);
    }

    // user: the user the request names with Basic authentication, or null for the host's user
    private static HttpURLConnection open(String method, String path, String form, String user) throws IOException {
        URL url = new URL(new URL("http://localhost:" + host.getAddress().getPort() + "/"), path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(method);
        if (user != null) {
            connection.setRequestProperty("Authorization",
                    "Basic " + Base64.getEncoder().encodeToString((user + ":x").getBytes(StandardCharsets.UTF_8)));
        }
        if (form != null) {
            // setDoOutput must come before getOutputStream, which otherwise throws; the buffered
            // body goes out once the response code is read.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.getOutputStream().write(("testaide-server-url=" + encode(form)).getBytes(StandardCharsets.UTF_8));
        }
        return connection;
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8");
    }

    private static List<Map<String, String>> issues(String path) throws IOException {
        return Arrays.asList(new Gson().fromJson(call("GET", "rest/testaide/1.0/issues/" + path, null), Map[].class));
    }

    private static List<String> keys(List<Map<String, String>> issues) {
        List<String> keys = new ArrayList<>();
        issues.forEach(issue -> keys.add(issue.get("issueKey")));
        return keys;
    }

    private static CustomField linkField() {
        Collection<CustomField> fields = ComponentAccessor.getComponent(CustomFieldManager.class)
                .getCustomFieldObjectsByName("TESTaide Link");
        // Asserting exactly one field with this name makes every lookup also check that no start
        // created a second one.
        assertEquals(1, fields.size());
        return fields.iterator().next();
    }

    @Test
    public void startCreatesTheLinkFieldOnceOnTheDefaultScreen() {
        FieldScreen screen = ComponentAccessor.getComponent(FieldScreenManager.class).getFieldScreen(FieldScreen.DEFAULT_SCREEN_ID);
        // List equality means tab 0 holds the link field id once and nothing else.
        assertEquals(Arrays.asList(linkField().getId()), screen.getTab(0).getFieldIds());
    }

    @Test
    public void serverUrlIsSavedCreatedThenUpdatedAndSurvivesARestart() throws Exception {
        // A new home shows the empty state: GET answers an empty string while nothing is saved.
        Path home = folder.newFolder().toPath();
        host.stop(0);
        host = Host.start(0, home, issuesFile);
        String path = "rest/testaide/1.0/user/config/server/url";
        assertEquals("", call("GET", path, null));
        call("PUT", path, "http://first/");
        // The second PUT must update the first value, as the single ConfigInfo row below shows.
        call("PUT", path, "http://second/");
        // A request naming another user is refused with 403, and the read after the restart
        // confirms its value was not saved.
        assertEquals(403, open("PUT", path, "http://other/", "Kim").getResponseCode());
        assertEquals(1, ComponentAccessor.getComponent(ActiveObjects.class).find(ConfigInfo.class).length);

        host.stop(0);
        // Restarting on the same home checks that the value persisted, and the final linkField
        // call checks that a restart does not add the field again.
        host = Host.start(0, home, issuesFile);
        assertEquals("http://second/", call("GET", path, null));
        assertEquals("http://second/", ComponentAccessor.getComponent(PluginConfig.class).getServerUrl());
        linkField();
    }

    @Test
    public void configPageShowsAndSavesTheUrlThroughTheRestResource() throws Exception {
        String page = call("GET", "secure/TESTaideConfig.jspa", null);
        assertTrue(page.contains("name=\"testaide-server-url\""));
        // The script's REST URL is taken as relative to the page's own secure/ folder. If the
        // pattern found nothing, replaceAll would leave the whole page and the call would fail.
        String rest = "secure/" + page.replaceAll("(?s).*var url = '([^']*)'.*", "$1");
        call("PUT", rest, "http://saved/");
        assertEquals("http://saved/", call("GET", rest, null));
    }

    @Test
    public void defectListsTheLinkedIssuesOfTheProject() throws Exception {
        String field = linkField().getId().replace("customfield_", "");
        List<Map<String, String>> found = issues("defect?key=ALPHA&field=" + field);
        assertEquals(Arrays.asList("ALPHA-1", "ALPHA-3"), keys(found));
        assertEquals("http://tc/7", found.get(0).get("custom"));
        // created comes back as its date part only, without the time of day.
        assertEquals("2026-11-02", found.get(0).get("created"));
        assertEquals("Kim", found.get(0).get("assignee"));
        assertEquals("", found.get(1).get("assignee"));
        assertEquals("Park", found.get(1).get("reporter"));
    }

    @Test
    public void requirementListsTheRequestedIssues() throws Exception {
        // reqKey is a URL-encoded JSON array, and BETA-1 is returned although key names ALPHA, so
        // the listed keys are not limited to that project.
        List<Map<String, String>> found = issues("requirement?key=ALPHA&reqKey=" + encode("[\"ALPHA-2\",\"BETA-1\"]"));
        assertEquals(Arrays.asList("ALPHA-2", "BETA-1"), keys(found));
        assertEquals("Done", found.get(0).get("status"));
        // The search service here matches every issue for empty JQL, so this checks that an empty
        // key list yields none.
        assertEquals(0, issues("requirement?key=ALPHA&reqKey=" + encode("[]")).size());
    }

    @Test
    public void issueListAnswersThePageOfTheRequestedIssues() throws Exception {
        String all = encode("[\"ALPHA-1\",\"ALPHA-2\",\"ALPHA-3\",\"BETA-1\"]");
        // startAt counts from 1: of the four keys, position 3 is ALPHA-3, and maxResults 2 takes
        // it and BETA-1.
        List<Map<String, String>> page = issues("issue?issueKeyList=" + all + "&startAt=3&maxResults=2");
        assertEquals(Arrays.asList("ALPHA-3", "BETA-1"), keys(page));
        assertEquals("To Do", page.get(0).get("statusColor"));
        assertEquals("", page.get(0).get("description"));
        assertEquals(0, issues("issue?issueKeyList=" + encode("[]") + "&startAt=0&maxResults=2").size());
    }

    @Test
    public void issueTabShowsGroupedResultsAndHidesWithoutThem() throws Exception {
        call("PUT", "rest/testaide/1.0/user/config/server/url", resultsUrl);
        // Collapsing whitespace removes line breaks, which the dots in matches below would not
        // cross, and frees the checks from the template's layout.
        String page = call("GET", "browse/ALPHA-1", null).replaceAll("\\s+", " ");
        assertTrue(page.contains("<th>TESTaide Link</th><td>http://tc/7</td>"));
        // One pattern fixes the whole order: TC-1 before TC-2, Smoke (PL-1) before Sprint (PL-2),
        // runs newest first. It also checks each plan's status and the case link, which is tcUrl
        // plus the key and &page=0.
        assertTrue(page.matches(".*href=\"http://tc\\?key=TC-1&page=0\">Login</a>.*Smoke: <b>PASS</b>.*Run 5"
                + ".*Sprint: <b>FAIL</b>.*Run 3.*Run 4.*Run 2.*>Logout</a>.*Nightly: <b>PASS</b>.*Run 1.*"));
        assertFalse(page.contains("Run 6") || page.contains("Run 7") || page.contains("Run 8"));
        assertFalse(call("GET", "browse/ALPHA-2", null).contains("issue-tab"));
    }

    @Test
    public void tabGroupsResultsByTestCaseAndPlan() {
        PluginConfig pc = ComponentAccessor.getComponent(PluginConfig.class);
        pc.setServerUrl(resultsUrl);
        Issue issue = new Gson().fromJson("{\"key\":\"ALPHA-1\"}", Issue.class);
        // Only the config is passed, with the other three arguments null; tcInfos is read from the
        // first action the view returns, for an issue holding only its key.
        Map<String, TestCaseInfo> tcInfos = ((TESTaideAction) new TESTaideForJiraView(pc, null, null, null)
                .getActions(issue, null).get(0)).tcInfos;

        assertEquals("Login", tcInfos.get("TC-1").getName());
        assertEquals("http://tc?key=TC-1&page=0", tcInfos.get("TC-1").getTcUrl());
        // The plan name comes from the one PL-2 row that carries planNm.
        assertEquals("Sprint", tcInfos.get("TC-1").getPlanInfos().get("PL-2").getName());
        // PL-2 keeps all three rows, while PL-1 keeps only Run 5 after losing the rows without a
        // result code or regress id.
        assertEquals(3, tcInfos.get("TC-1").getPlanInfos().get("PL-2").getInfos().size());
        assertEquals(1, tcInfos.get("TC-1").getPlanInfos().get("PL-1").getInfos().size());
        assertEquals(1, tcInfos.get("TC-2").getPlanInfos().size());
    }

    @Test
    public void tabClosesItsConnectionsToTheResultServer() throws Exception {
        PluginConfig pc = ComponentAccessor.getComponent(PluginConfig.class);
        Issue issue = new Gson().fromJson("{\"key\":\"ALPHA-1\"}", Issue.class);
        TESTaideForJiraView view = new TESTaideForJiraView(pc, null, null, null);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try (ServerSocket server = new ServerSocket(0)) {
            // This leaves the plugin pointed at a closed port afterwards; the tests that load
            // results save their own URL first.
            pc.setServerUrl("http://localhost:" + server.getLocalPort() + "/");
            Callable<String> answer = () -> {
                try (Socket socket = server.accept()) {
                    // A timed-out read reaches request.get as an ExecutionException, failing the
                    // test instead of hanging it.
                    socket.setSoTimeout(5000);
                    // The response goes out before the request is read, and Content-Length 2 lets
                    // the plugin read the [] body fully without waiting for the connection to end.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\n[]".getBytes(StandardCharsets.UTF_8));
                    // the request ends only when the plugin closes the connection, else the read times out
                    return IOUtils.toString(socket.getInputStream(), StandardCharsets.UTF_8);
                }
            };
            Future<String> request = executor.submit(answer);
            view.getActions(issue, null);
            // The request line shows the plugin asked for the issue key under the server URL's
            // path.
            assertTrue(request.get().startsWith("GET /ALPHA-1 "));
            request = executor.submit(answer);
            view.showPanel(issue, null);
            assertTrue(request.get().startsWith("GET /ALPHA-1 "));
        } finally {
            executor.shutdown();
        }
    }
}
