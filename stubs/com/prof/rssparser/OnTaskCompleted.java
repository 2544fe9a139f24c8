// Stand-in for the RSS-Parser library (not served here): only the members this project calls.
package com.prof.rssparser;

public interface OnTaskCompleted {
    void onTaskCompleted(Channel channel);
    void onError(Exception e);
}
