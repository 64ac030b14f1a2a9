/*
 * Fetches app settings. The version check goes through request against host, and the mood list and
 * mood color map are fetched as raw JSON from a separate settings host through requestString. The
 * string bodies are parsed with Gson's JsonParser and converted by MoodMap.newMoodMap or
 * MoodColor.newMoodColor before reaching the caller's delegate. Parse failures and request errors
 * go to AppController.handleError instead of the delegate, so these delegates only ever receive
 * success.
 */
package com.zennero.Zennero.network;

import com.android.volley.Request;
import com.google.gson.JsonParser;
import com.zennero.Zennero.core.AppController;
import com.zennero.Zennero.network.endpoint.VersionEndPoint;
import com.zennero.Zennero.unit.MoodColor;
import com.zennero.Zennero.unit.MoodMap;
import com.zennero.Zennero.unit.ZenneroError;

import timber.log.Timber;

/**
 * Api for general app settings: version check, mood list and mood colors
 *
 * @see ApiServiceDelegate for completion handler
 */
public class GeneralService extends ApiService {

    /**
     * The settings host comes from its own system property and is resolved once, when the class
     * loads.
     */
    private static final String URL_MOOD_COLOR_LIST=System.getProperty("zennero.settings.host", "https://settings.moodtunes.example")+"/moodColorPairs.json";
    private static final String URL_MOOD_LIST=System.getProperty("zennero.settings.host", "https://settings.moodtunes.example")+"/mood.json";
    private static final String URL_VERSION_CHECKING="/version/android/@{versionCode}";

    public static GeneralService with(){
        return new GeneralService();
    }


    private GeneralService(){
        //private constructor, use with()
    }

    public void checkVersion(int installedVersionCode, ApiServiceDelegate<VersionEndPoint> delegate) {

        // For example, installed version 42 gives "/version/android/42".
        String finalUrl = host+URL_VERSION_CHECKING.replace("@{versionCode}", installedVersionCode + "");
        request(Request.Method.GET, finalUrl, null, VersionEndPoint.class, delegate);
    }

    public void getMoodList(final ApiServiceDelegate<MoodMap> delegate){
        requestString(Request.Method.GET, URL_MOOD_LIST, null, new ApiServiceDelegate<String>() {
            @Override
            public void success(String object) {
                Timber.i("MoodList updated");
                JsonParser parser = new JsonParser();
                try {
                    // Parsing runs only when a delegate is given, and it sits inside the try, so a
                    // malformed body or a converter exception is caught and reported instead of
                    // thrown.
                    if (delegate!=null)
                        delegate.success(MoodMap.newMoodMap(parser.parse(object)));
                } catch (Exception e) {
                    e.printStackTrace();
                    AppController.getInstance().handleError(e);
                }
            }

            @Override
            public void error(ZenneroError error) {
                // The caller's delegate is not told about the failure.
                AppController.getInstance().handleError(error);
            }
        });
    }

    public void getMoodColor(final ApiServiceDelegate<MoodColor> delegate){
        requestString(Request.Method.GET, URL_MOOD_COLOR_LIST,null, new ApiServiceDelegate<String>() {
            @Override
            public void success(String object) {
                Timber.i("MoodColorMap updated");
                JsonParser parser = new JsonParser();
                try {
                    if (delegate!=null)
                        delegate.success(MoodColor.newMoodColor(parser.parse(object)));
                }
                catch (Exception e){
                    e.printStackTrace();
                    AppController.getInstance().handleError(e);
                }
            }

            @Override
            public void error(ZenneroError error) {
                AppController.getInstance().handleError(error);
            }
        });
    }
}
