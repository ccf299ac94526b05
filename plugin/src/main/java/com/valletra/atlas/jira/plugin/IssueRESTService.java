/*
 * REST resource under /issues that runs JQL searches for the logged-in user. Each found issue is
 * flattened into a map of plain values for JSON output. Each of the three GET endpoints builds a
 * JQL text from query parameters, parses it with SearchService, runs the search and copies key,
 * summary, status name, creation date and people names into a list of maps. The defect endpoint
 * also adds the value of the custom field named "TESTaide Link", which PluginConfig creates when
 * no field of that name exists. getDefectList and getRequirementList overwrite the injected search
 * service, parser and user instance fields from ComponentAccessor on every call. getIssueList uses
 * the injected service and context with a local user.
 */
package com.valletra.atlas.jira.plugin;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.jql.parser.JqlQueryParser;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.json.JSONArray;
import com.atlassian.jira.util.json.JSONException;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/issues")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
@Scanned// scanned class는 object로 사용가능
public class IssueRESTService {
    private static final Logger logger = LoggerFactory.getLogger(IssueRESTService.class);
    /**
     * Its only reader is getCustomFieldObjByName, where it supplies the custom fields that apply
     * to a given issue.
     */
    @ComponentImport
    private CustomFieldManager customFieldManager;
    /**
     * Injected here, then overwritten from ComponentAccessor at the start of getDefectList and
     * getRequirementList. getIssueList uses whatever value the field holds when it runs.
     */
    @ComponentImport
    private SearchService searchService;
    /**
     * Set from the authentication context at the start of getDefectList and getRequirementList,
     * and read only later in those same calls.
     */
    private ApplicationUser applicationUser;
    @ComponentImport
    private JqlQueryParser jqlQueryParser;
    /**
     * Read only by getIssueList to get the current user. The other endpoints ask ComponentAccessor
     * for the authentication context instead.
     */
    @ComponentImport
    private JiraAuthenticationContext context;

    private final PluginConfig pc;

    @Inject
    public IssueRESTService(PluginConfig pc, CustomFieldManager customFieldManager, SearchService searchService,
            JqlQueryParser jqlQueryParser, JiraAuthenticationContext context) {
        this.customFieldManager = customFieldManager;
        this.pc = pc;
        this.searchService = searchService;
        this.jqlQueryParser = jqlQueryParser;
        this.context = context;
    }

    /**
     * Scans the custom fields that apply to this issue and returns the first whose untranslated
     * name equals the given name exactly, case included. It returns null when none matches, for
     * example when the field is not in the issue's context.
     */
    private CustomField getCustomFieldObjByName(Issue issue, String customfieldName){
        CustomField customField = null;
        List<CustomField> customFieldObjects = customFieldManager.getCustomFieldObjects(issue);

        for(CustomField cf : customFieldObjects){
            if(cf.getUntranslatedName().equals(customfieldName)){
                customField = cf;
                break;
            }
        }

        return  customField;
    }

    /**
     * Returns the issues of project key that have a value in the custom field given by field. Each
     * map carries seven keys: issueKey, summary, status, created, assignee, reporter and custom.
     */
    @GET
    @Path("/defect")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getDefectList(@QueryParam("key") String key, @QueryParam("field") String field) {
        logger.info("call getDefectList key : {}.", key);

        searchService = ComponentAccessor.getComponent(SearchService.class);
        applicationUser = ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser();
        jqlQueryParser = ComponentAccessor.getComponent(JqlQueryParser.class);
        List<Map<String, Object>> list = new ArrayList();
        try{

            // cf[...] takes a numeric custom field id, so key=ABC and field=10100 give "project =
            // ABC and cf[10100] is not null".
            String jqlText = String.format("project = %s and cf[%s] is not null", key, field);
            SearchService.ParseResult jql = searchService.parseQuery(applicationUser, jqlText);
            // The unlimited filter returns every matching issue in one response, with no paging.
            SearchResults<Issue> searchResults = searchService.search(applicationUser, jql.getQuery(), PagerFilter.getUnlimitedFilter());

            List<Issue> issueList = searchResults.getResults();
            if(issueList.size() != 0){
                for(int i = 0; i < issueList.size(); i++){
                    Map<String, Object> map = new HashMap<>();
                    Issue issue = issueList.get(i);
                    map.put("issueKey", issue.getKey());
                    map.put("summary", issue.getSummary());
                    map.put("status", issue.getStatus().getName());
                    // The created Timestamp prints as yyyy-mm-dd hh:mm:ss.f..., so keeping the
                    // first 10 characters leaves only the yyyy-mm-dd date part.
                    map.put("created", issue.getCreated().toString().substring(0, 10));

                    // Unassigned issues and issues without a reporter get empty strings, so each
                    // map has the same keys for the client.
                    if(issue.getAssignee() == null){
                        map.put("assignee", "");
                    }else{
                        map.put("assignee", issue.getAssignee().getDisplayName());
                    }
                    if(issue.getReporter() == null){
                        map.put("reporter", "");
                    }else{
                        map.put("reporter", issue.getReporter().getDisplayName());
                    }

                    // Looked up per issue because getCustomFieldObjects(issue) yields only the
                    // fields that apply to that issue's context.
                    CustomField TESTaideLink = getCustomFieldObjByName(issue, "TESTaide Link");
                    // A missing value is sent as the empty string, like assignee and reporter.
                    if(issue.getCustomFieldValue(TESTaideLink) == null){
                        map.put("custom", "");
                    }else{
                        map.put("custom", issue.getCustomFieldValue(TESTaideLink));
                    }

                    list.add(map);
                }
            }

        } catch(Exception e){
            // Only the message is logged. The response is still 200 and holds the issues mapped
            // before the failure, possibly none.
            logger.error(e.getMessage());
        }

        return Response.ok(list).build();
    }

    // reqKey holds a JSON array of issue keys
    @GET
    @Path("/requirement")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getRequirementList(@QueryParam("key") String key, @QueryParam("reqKey") List<JSONArray> reqKey) {
        // Only the first reqKey value is read. A request without reqKey makes get(0) throw
        // IndexOutOfBoundsException, which the general catch logs before returning an empty list
        // with 200.
        logger.info("call getRequirementList reqKey : {}.", reqKey);

        searchService = ComponentAccessor.getComponent(SearchService.class);
        applicationUser = ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser();
        jqlQueryParser = ComponentAccessor.getComponent(JqlQueryParser.class);
        List<Map<String, Object>> list = new ArrayList();
        try{
            JSONArray reqKeyArray = reqKey.get(0);
            // an empty array asks for no issue; its empty query would match every issue
            if(reqKeyArray.length() == 0){
                return Response.ok(list).build();
            }
            String query = "";

            // Joins the keys with or, so ["A-1","A-2"] gives "issueKey= 'A-1' or issueKey= 'A-2'".
            // A single key produces no "or".
            for(int i = 0; i < reqKeyArray.length(); i++){
                query += String.format("issueKey= '%s'", reqKeyArray.get(i));
                if(i != reqKeyArray.length()-1){
                    query += " or ";
                }
            }

            // The query is parsed and run with the logged-in user, so results follow that user's
            // permissions. The unlimited filter returns all matches at once.
            SearchService.ParseResult jql = searchService.parseQuery(applicationUser, query);
            SearchResults<Issue> searchResults = searchService.search(applicationUser, jql.getQuery(), PagerFilter.getUnlimitedFilter());

            // Maps the same fields as getDefectList minus reporter and the custom field, leaving
            // five keys per issue.
            List<Issue> issueList = searchResults.getResults();
            if(issueList.size() != 0){
                for(int i = 0; i < issueList.size(); i++){
                    Map<String, Object> map = new HashMap<>();
                    Issue issue = issueList.get(i);
                    map.put("issueKey", issue.getKey());
                    map.put("summary", issue.getSummary());
                    map.put("status", issue.getStatus().getName());
                    map.put("created", issue.getCreated().toString().substring(0, 10));
                    if(issue.getAssignee() == null){
                        map.put("assignee", "");
                    }else{
                        map.put("assignee", issue.getAssignee().getDisplayName());
                    }
                    list.add(map);
                }
            }

        } catch(Exception e){
            // Same handling as the defect list: the message is logged and the partial list goes
            // back with 200.
            logger.error(e.getMessage());
        }

        return Response.ok(list).build();
    }

    /**
     * Returns one page of the issues whose keys arrive as a JSON array in issueKeyList. Each issue
     * is mapped to eight keys, adding statusColor, description and reporter to the common fields.
     * startAt and maxResults select the page. JSON and search failures are logged but still
     * answered 200 with the list built so far.
     */
    @GET
    @Path("/issue")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getIssueList(@QueryParam("issueKeyList") List<JSONArray> issueKeyList,
            @QueryParam("startAt") String startAt, @QueryParam("maxResults") String maxResults)
    {
        logger.info("call getIssueList issueKeyList : {}.", issueKeyList);
        List<Map<String, Object>> list = new ArrayList<>();

        try
        {
            // Only the first list element is read, so a request without issueKeyList is answered
            // 400 below; an empty array skips the search and returns an empty list.
            if (issueKeyList.get(0).length() != 0){
                JSONArray jsonArray = issueKeyList.get(0);

                String query = "";
                for (int i = 0; i < jsonArray.length(); i++) {
                    // escape backslashes and quotes so the key stays inside the JQL string literal
                    String issueKey = String.valueOf(jsonArray.get(i)).replace("\\", "\\\\").replace("'", "\\'");
                    // With keys A-1 and A-2 the query becomes "issueKey ='A-1' or issueKey
                    // ='A-2'". A key A'1 is written as 'A\'1', so it stays one literal.
                    query += String.format("issueKey ='%s'", issueKey);

                    if (i != jsonArray.length() - 1) {
                        query += " or ";
                    }
                }

                // Taken from the injected authentication context, so the search runs with the
                // current user's permissions.
                ApplicationUser applicationUser = context.getLoggedInUser();
                SearchService.ParseResult jql = searchService.parseQuery(applicationUser, query);

                // Integer.valueOf throws NumberFormatException on a missing or non-numeric startAt
                // or maxResults, answered 400 below.
                SearchResults<Issue> searchResults = searchService.search(applicationUser, jql.getQuery(),
                        PagerFilter.newPageAlignedFilter(Integer.valueOf(startAt), Integer.valueOf(maxResults)));

                // Holds at most maxResults issues, taken from the page that startAt selects.
                List<Issue> issueList = searchResults.getResults();

                if (issueList.size() != 0) {
                    for (int i = 0; i < issueList.size(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        Issue issue = issueList.get(i);
                        map.put("issueKey", issue.getKey());
                        map.put("summary", issue.getSummary());
                        map.put("status", issue.getStatus().getName());
                        // Holds the status category name, not the status itself.
                        map.put("statusColor", issue.getStatus().getStatusCategory().getName());
                        map.put("created", issue.getCreated().toString().substring(0, 10));
                        // A null description, reporter or assignee becomes an empty string, so
                        // every map carries the same eight keys.
                        if (issue.getDescription() == null) {
                            map.put("description", "");
                        } else {
                            map.put("description", issue.getDescription());
                        }
                        if (issue.getReporter() == null) {
                            map.put("reporter", "");
                        } else {
                            map.put("reporter", issue.getReporter().getDisplayName());
                        }
                        if (issue.getAssignee() == null) {
                            map.put("assignee", "");
                        } else {
                            map.put("assignee", issue.getAssignee().getDisplayName());
                        }
                        list.add(map);
                    }
                }
            }
        } catch (JSONException e1) {
            // The message is logged and execution falls through to the 200 response with whatever
            // issues were mapped.
            logger.error(e1.getMessage());
        } catch (SearchException e2) {
            logger.error(e2.getMessage());
        } catch (IndexOutOfBoundsException | NumberFormatException e3) {
            return Response.status(Response.Status.BAD_REQUEST).build();
        }
        logger.info("response ok");
        return Response.ok(list).build();
    }
}
