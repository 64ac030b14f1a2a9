/*
 * Runs three kinds of server search and keeps local lists of beats, users and hashtag strings for
 * them. generalSearch posts a keyword and parses both beat and user arrays, while hashTagSearch
 * and mentionTagSearch fetch tag strings or taggable users by putting the keyword into the URL
 * path. Each success handler removes its request from the shared requests collection, may clear
 * the matching list, and then hands freshly parsed lists to the SearchModelDataChangeListener. The
 * handlers never store results themselves, so the lists grow only through the insert methods. A
 * prefer-clean flag is set when a search starts and reset by clearData, so only the first result
 * after a search wipes old data.
 */
package com.zennero.Zennero.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zennero.Zennero.analyzer.Slog;
import com.zennero.Zennero.core.ServerRequestManager;
import com.zennero.Zennero.model.listener.ModelDataChangeListener;
import com.zennero.Zennero.model.listener.NetworkOperationListener;
import com.zennero.Zennero.unit.Beat;
import com.zennero.Zennero.unit.SearchResult;
import com.zennero.Zennero.unit.SearchResult.SearchResultType;
import com.zennero.Zennero.unit.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchModel extends BaseModel<SearchResult> {

    /**
     * Path templates: String.replace swaps the literal @{keyword} for the keyword text as it is,
     * with no URL encoding, so a space or slash in the keyword goes into the path unchanged.
     */
    private static final String URL_SEARCH_HASHTAG = "/beat/availableHashTag/@{keyword}";
    private static final String URL_SEARCH_TAGGABLE_USER = "/me/taggableUser/@{keyword}";
    /**
     * The general search sends its keyword as a POST parameter rather than in the path.
     */
    private static final String URL_SEARCH_ALL = "/search/all";

    private SearchModelDataChangeListener searchModelDataChangeListener;

    /**
     * Live result lists, handed out directly by the getters, so outside code sees and can change
     * the same instances that clearData and the insert methods modify.
     */
    private ArrayList<Beat> beatReference = new ArrayList<Beat>();
    private ArrayList<User> userReference = new ArrayList<User>();
    private ArrayList<String> tagReference = new ArrayList<String>();

    /**
     * Last keyword sent by hashTagSearch or mentionTagSearch, with '#' already stripped. Both
     * methods share it, so a hashtag search for "pop" followed by a mention search for "POP" sends
     * no second request. Only clearCachingKeyword resets it.
     */
    private String cachedKeyword;

    public SearchModel(SearchModelDataChangeListener listener) {
        searchModelDataChangeListener = listener;
    }

    public SearchModelDataChangeListener getSearchModelDataChangeListener() {
        return searchModelDataChangeListener;
    }

    public void setSearchModelDataChangeListener(SearchModelDataChangeListener sListener) {
        this.searchModelDataChangeListener = sListener;
    }

    @Override
    public void clearData() {
        clearData(SearchResultType.SEARCH_RESULT_TYPE_GENERAL);
    }

    /**
     * Brackets the clearing with will-reset and did-reset callbacks, first on the base model
     * listener and then on the search listener, so views can let go of items before the lists
     * change. Setting the prefer-clean flag to false at the end makes the wipe happen once per
     * search: a later success for the same search finds the flag off and keeps the data.
     */
    public void clearData(SearchResultType type) {
        if (getModelDataChangeListener() != null) {
            getModelDataChangeListener().onDataWillReset();
        }
        if (getSearchModelDataChangeListener() != null) {
            getSearchModelDataChangeListener().onDataWillReset();
        }

        switch (type) {
            case SEARCH_RESULT_TYPE_USER:
                userReference.clear();
                break;

            case SEARCH_RESULT_TYPE_BEAT:
                beatReference.clear();
                break;

            case SEARCH_RESULT_TYPE_TAG:
                tagReference.clear();
                break;

            // GENERAL and any type not named above empty all three lists.
            default:
                beatReference.clear();
                userReference.clear();
                tagReference.clear();
                break;
        }

        if (getModelDataChangeListener() != null) {
            getModelDataChangeListener().onDataDidReset();
        }
        if (getSearchModelDataChangeListener() != null) {
            getSearchModelDataChangeListener().onDataDidReset();
        }
        setPreferCleanDataOnDataLoaded(false);
    }

    /**
     * Lets the next hashtag or mention search with the same keyword reach the server again. A
     * failed request leaves the keyword cached, so this is also the way to retry it.
     */
    public void clearCachingKeyword() {
        cachedKeyword = null;
    }

    /**
     * With overwrite, each incoming beat replaces the first stored beat that equals it, keeping
     * that position, or is appended if none matches; the whole list is scanned for every item.
     * Example: stored [A, B] and incoming [B2, C], with B2 equal to B, gives [A, B2, C]. Equal
     * items inside the incoming list collapse to the last one. Without overwrite, everything is
     * appended, duplicates included.
     */
    public void insertBeats(List<Beat> beats, boolean overwrite) {
        if (overwrite) {
            Beat obj;
            for (Beat newObj : beats) {
                boolean found = false;
                for (Iterator<Beat> iterator = beatReference.iterator(); iterator.hasNext(); ) {
                    obj = iterator.next();
                    if (obj.equals(newObj)) {
                        found = true;
                        int index = beatReference.indexOf(obj);
                        beatReference.set(index, newObj);
                        break;
                    }
                }
                if (!found) {
                    beatReference.add(newObj);
                }
            }
        } else {
            beatReference.addAll(beats);
        }
    }

    /**
     * Same merge rules as insertBeats, applied to users and relying on User.equals to find
     * matches.
     */
    public void insertUsers(List<User> users, boolean overwrite) {
        if (overwrite) {
            User obj;
            for (User newObj : users) {
                boolean found = false;
                for (Iterator<User> iterator = userReference.iterator(); iterator.hasNext(); ) {
                    obj = iterator.next();
                    if (obj.equals(newObj)) {
                        found = true;
                        int index = userReference.indexOf(obj);
                        userReference.set(index, newObj);
                        break;
                    }
                }
                if (!found) {
                    userReference.add(newObj);
                }
            }
        } else {
            userReference.addAll(users);
        }
    }

    /**
     * Same merge rules for tag strings. Strings compare by content, so overwrite mode never adds a
     * tag that is already present, and replacing an equal string leaves the text unchanged.
     */
    public void insertTags(List<String> tags, boolean overwrite) {
        if (overwrite) {
            String obj;
            for (String newObj : tags) {
                boolean found = false;
                for (Iterator<String> iterator = tagReference.iterator(); iterator.hasNext(); ) {
                    obj = iterator.next();
                    if (obj.equals(newObj)) {
                        found = true;
                        int index = tagReference.indexOf(obj);
                        tagReference.set(index, newObj);
                        break;
                    }
                }
                if (!found) {
                    tagReference.add(newObj);
                }
            }
        } else {
            tagReference.addAll(tags);
        }
    }

    /**
     * All three getters return the live lists, not copies.
     */
    public ArrayList<Beat> getBeatReference() {
        return beatReference;
    }

    public ArrayList<User> getUserReference() {
        return userReference;
    }

    public ArrayList<String> getTagReference() {
        return tagReference;
    }

    /**
     * A null keyword is posted with no keyword parameter at all. Unlike the tag searches, this one
     * has no cache check, so every call sends a request.
     */
    public void generalSearch(String keyword) {
        ServerRequestManager.StringParams params = new ServerRequestManager.StringParams();

        if (keyword != null) {
            params.put("keyword", keyword);
        }

        // set the following classification to true to clean up the entire data pool
        // on result come back
        setPreferCleanDataOnDataLoaded(true);

        NetworkOperationListener listener = new NetworkOperationListener() {
            @Override
            public void onOperationSuccess(ServerRequestManager.ServerRequest request, JsonElement result) {
                if (request != null) {
                    requests.remove(request);
                }

                List<Beat> beatReferences = new ArrayList<Beat>();
                List<User> userReferences = new ArrayList<User>();

                if (result != null && result.isJsonObject()) {
                    JsonObject jsonObject = result.getAsJsonObject();

                    JsonElement beatArr = jsonObject.get("beat");
                    if (beatArr != null && beatArr.isJsonArray()) {
                        JsonArray arr = beatArr.getAsJsonArray();

                        // parse beat array
                        for (JsonElement jsonElement : arr) {
                            Beat beat = Beat.newBeat(jsonElement);
                            if (beat != null) {
                                beatReferences.add(beat);
                            }
                        }
                    }

                    JsonElement userArr = jsonObject.get("user");
                    if (userArr != null && userArr.isJsonArray()) {
                        JsonArray arr = userArr.getAsJsonArray();

                        // parse user array
                        for (JsonElement jsonElement : arr) {

                            User user = User.newUser(jsonElement);
                            if (user != null) {
                                userReferences.add(user);
                            }

                        }
                    }
                }

                Slog.i(getClass(), "parsed beat references", beatReferences.size());
                Slog.i(getClass(), "parsed user references", userReferences.size());

                // Wipes all three lists, tags included, but only for the first result since a
                // search set the flag.
                if (isPreferCleanDataOnDataLoaded()) {
                    clearData();
                }

                // Beats go as the main result and users as the single extra result.
                if (getSearchModelDataChangeListener() != null) {
                    getSearchModelDataChangeListener().onRequestReceived(request, SearchResultType.SEARCH_RESULT_TYPE_GENERAL, beatReferences, userReferences);
                }
            }

            @Override
            public void onOperationFail(ServerRequestManager.ServerRequest request, int failCode, String failReason, String rawResult) {
                // Tags the failure as GENERAL so the listener can tell which search failed.
                SearchModel.this.onOperationFail(request, SearchResultType.SEARCH_RESULT_TYPE_GENERAL, failCode, failReason, rawResult);
            }

            @Override
            public void onCredentialUpdated(ServerRequestManager.ServerRequest oldRequest, ServerRequestManager.ServerRequest newRequest) {
                SearchModel.this.onCredentialUpdated(oldRequest, newRequest);
            }

        };

        // Registered with addRequest; the success and fail handlers remove it from requests when
        // it completes.
        ServerRequestManager.ServerRequest request = ServerRequestManager.postMethod(URL_SEARCH_ALL,
                params, listener, true, true);
        addRequest(request);
    }

    /**
     * keyword must not be null, since replace is called on it. Every '#' is removed, not only a
     * leading one, so "#rock#on" becomes "rockon". The request is skipped when the stripped
     * keyword is empty or matches the cached one ignoring case. In that case the listener at once
     * gets a null request and an empty tag list.
     */
    public void hashTagSearch(String keyword) {
        String plainKeyword = keyword.replace("#", "");
        String finalUrl = URL_SEARCH_HASHTAG.replace("@{keyword}", plainKeyword);

        if (!plainKeyword.equalsIgnoreCase(cachedKeyword) && plainKeyword.length() != 0) {
            // The keyword is cached before the request goes out, so a repeat call while it is
            // still in flight is skipped too.
            cachedKeyword = plainKeyword;

            // set the following classification to true to clean up the tag data
            // on result come back
            setPreferCleanDataOnDataLoaded(true);

            NetworkOperationListener listener = new NetworkOperationListener() {
                @Override
                public void onOperationSuccess(ServerRequestManager.ServerRequest request, JsonElement result) {
                    if (request != null) {
                        requests.remove(request);
                    }

                    List<String> tagReferences = new ArrayList<String>();
                    if (result != null && result.isJsonObject()) {
                        JsonObject jsonObject = result.getAsJsonObject();

                        JsonElement tagArr = jsonObject.get("tag");
                        if (tagArr != null && tagArr.isJsonArray()) {
                            JsonArray arr = tagArr.getAsJsonArray();

                            for (JsonElement jsonElement : arr) {
                                // Only primitive entries are taken, so nested objects or arrays
                                // are ignored, and a number comes back in its string form.
                                if (jsonElement.isJsonPrimitive()) {
                                    String tag = jsonElement.getAsString();
                                    if (tag != null) {
                                        tagReferences.add(tag);
                                    }
                                }
                            }
                        }
                    }

                    Slog.i(getClass(), "parsed tag references", tagReferences.size());
                    if (isPreferCleanDataOnDataLoaded()) {
                        // Only the tag list is wiped; beats and users from a general search stay.
                        clearData(SearchResultType.SEARCH_RESULT_TYPE_TAG);
                    }
                    if (getSearchModelDataChangeListener() != null) {
                        getSearchModelDataChangeListener().onRequestReceived(request, SearchResultType.SEARCH_RESULT_TYPE_TAG, tagReferences);
                    }
                }

                @Override
                public void onOperationFail(ServerRequestManager.ServerRequest request, int failCode, String failReason, String rawResult) {
                    SearchModel.this.onOperationFail(request, SearchResultType.SEARCH_RESULT_TYPE_TAG, failCode, failReason, rawResult);
                }

                @Override
                public void onCredentialUpdated(ServerRequestManager.ServerRequest oldRequest, ServerRequestManager.ServerRequest newRequest) {
                    SearchModel.this.onCredentialUpdated(oldRequest, newRequest);
                }

            };

            ServerRequestManager.ServerRequest request = ServerRequestManager.getMethod(finalUrl, listener, true, true);
            addRequest(request);
        } else {                // keyword is empty or already cached
            if (getSearchModelDataChangeListener() != null) {
                getSearchModelDataChangeListener().onRequestReceived(null, SearchResultType.SEARCH_RESULT_TYPE_TAG, new ArrayList<String>());
            }
        }
    }

    /**
     * Same flow as hashTagSearch, but against the taggable-user path. It returns the request it
     * sent, or null when the keyword was empty or matched the cache. It strips only '#', so an '@'
     * or other prefix stays in the path.
     */
    public ServerRequestManager.ServerRequest mentionTagSearch(String keyword) {
        ServerRequestManager.ServerRequest request = null;
        String plainKeyword = keyword.replace("#", "");
        String finalUrl = URL_SEARCH_TAGGABLE_USER.replace("@{keyword}", plainKeyword);

        if (!plainKeyword.equalsIgnoreCase(cachedKeyword) && plainKeyword.length() != 0) {
            cachedKeyword = plainKeyword;
            // set the following classification to true to clean up the user data
            // on result come back
            setPreferCleanDataOnDataLoaded(true);

            NetworkOperationListener listener = new NetworkOperationListener() {
                @Override
                public void onOperationSuccess(ServerRequestManager.ServerRequest request, JsonElement result) {
                    if (request != null) {
                        requests.remove(request);
                    }
                    List<User> userReferences = new ArrayList<User>();

                    if (result != null && result.isJsonObject()) {
                        JsonObject jsonObject = result.getAsJsonObject();

                        JsonElement userArr = jsonObject.get("user");
                        if (userArr != null && userArr.isJsonArray()) {
                            JsonArray arr = userArr.getAsJsonArray();

                            // parse user array
                            for (JsonElement jsonElement : arr) {

                                User user = User.newUser(jsonElement);
                                if (user != null) {
                                    userReferences.add(user);
                                }

                            }
                        }
                    }

                    Slog.i(getClass(), "parsed user references", userReferences.size());
                    if (isPreferCleanDataOnDataLoaded()) {
                        // Only the user list is wiped; beats and tags stay.
                        clearData(SearchResultType.SEARCH_RESULT_TYPE_USER);
                    }
                    if (getSearchModelDataChangeListener() != null) {
                        getSearchModelDataChangeListener().onRequestReceived(request, SearchResultType.SEARCH_RESULT_TYPE_USER, userReferences);
                    }

                }

                @Override
                public void onOperationFail(ServerRequestManager.ServerRequest request, int failCode, String failReason, String rawResult) {
                    SearchModel.this.onOperationFail(request, SearchResultType.SEARCH_RESULT_TYPE_USER, failCode, failReason, rawResult);
                }

                @Override
                public void onCredentialUpdated(ServerRequestManager.ServerRequest oldRequest, ServerRequestManager.ServerRequest newRequest) {
                    SearchModel.this.onCredentialUpdated(oldRequest, newRequest);
                }

            };

            request = ServerRequestManager.getMethod(finalUrl, listener, true, true);
            addRequest(request);
        } else {                // keyword is empty or already cached
            if (getSearchModelDataChangeListener() != null) {
                getSearchModelDataChangeListener().onRequestReceived(null, SearchResultType.SEARCH_RESULT_TYPE_USER, new ArrayList<User>());
            }
        }

        return request;
    }

    /**
     * Shared failure path for all three searches: it drops the request from the tracked set and
     * forwards the failure with its search type. The prefer-clean flag and the cached keyword are
     * left as they were.
     */
    public void onOperationFail(ServerRequestManager.ServerRequest request, SearchResultType searchType,
                                int failCode, String failReason, String rawResult) {
        if (request != null) {
            requests.remove(request);
        }
        if (getSearchModelDataChangeListener() != null) {
            getSearchModelDataChangeListener().onRequestFail(request, searchType, failCode, failReason, rawResult);
        }
    }

    /**
     * results is a List whose element type depends on type: beats for GENERAL, with users as the
     * one extra result; strings for TAG; users for USER. request is null when a tag or mention
     * search was skipped for an empty or cached keyword.
     */
    public interface SearchModelDataChangeListener extends ModelDataChangeListener {
        void onRequestReceived(ServerRequestManager.ServerRequest request, SearchResultType type, Object results, Object... extraResults);

        void onRequestFail(ServerRequestManager.ServerRequest request, SearchResultType searchType, int failCode, String failReason, String rawResult);
    }
}
