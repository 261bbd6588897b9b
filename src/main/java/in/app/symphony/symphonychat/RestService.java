/*
 * Declares GET and POST requests to a URL, each given a Context.
 */
package in.app.symphony.symphonychat;

import android.content.Context;

public interface RestService {
    void get(Context context, String url);
    void post(Context context, String url, String body);
}
