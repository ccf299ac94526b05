package com.valletra.atlas.jira.plugin;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.jql.parser.JqlQueryParser;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.json.JSONArray;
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
@Scanned
public class IssueRESTService {
    private static final Logger logger = LoggerFactory.getLogger(IssueRESTService.class);
    @ComponentImport
    private CustomFieldManager customFieldManager;
    private SearchService searchService;
    private ApplicationUser applicationUser;
    private JqlQueryParser jqlQueryParser;

    private final PluginConfig pc;

    @Inject
    public IssueRESTService(PluginConfig pc, CustomFieldManager customFieldManager) {
        this.customFieldManager = customFieldManager;
        this.pc = pc;
    }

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

            String jqlText = String.format("project = %s and cf[%s] is not null", key, field);
            SearchService.ParseResult jql = searchService.parseQuery(applicationUser, jqlText);
            SearchResults<Issue> searchResults = searchService.search(applicationUser, jql.getQuery(), PagerFilter.getUnlimitedFilter());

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
                    map.put("reporter", issue.getReporter().getDisplayName());

                    CustomField TESTaideLink = getCustomFieldObjByName(issue, "TESTaide Link");
                    if(issue.getCustomFieldValue(TESTaideLink) == null){
                        map.put("custom", "");
                    }else{
                        map.put("custom", issue.getCustomFieldValue(TESTaideLink));
                    }

                    list.add(map);
                }
            }

        } catch(Exception e){
            logger.error(e.getMessage());
        }

        return Response.ok(list).build();
    }

    // reqKey holds a JSON array of issue keys
    @GET
    @Path("/requirement")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getRequirementList(@QueryParam("key") String key, @QueryParam("reqKey") List<JSONArray> reqKey) {
        logger.info("call getRequirementList reqKey : {}.", reqKey);

        searchService = ComponentAccessor.getComponent(SearchService.class);
        applicationUser = ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser();
        jqlQueryParser = ComponentAccessor.getComponent(JqlQueryParser.class);
        List<Map<String, Object>> list = new ArrayList();
        try{
            JSONArray reqKeyArray = reqKey.get(0);
            String query = "";

            for(int i = 0; i < reqKeyArray.length(); i++){
                query += String.format("issueKey= '%s'", reqKeyArray.get(i));
                if(i != reqKeyArray.length()-1){
                    query += " or ";
                }
            }

            SearchService.ParseResult jql = searchService.parseQuery(applicationUser, query);
            SearchResults<Issue> searchResults = searchService.search(applicationUser, jql.getQuery(), PagerFilter.getUnlimitedFilter());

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
            logger.error(e.getMessage());
        }

        return Response.ok(list).build();
    }
}
