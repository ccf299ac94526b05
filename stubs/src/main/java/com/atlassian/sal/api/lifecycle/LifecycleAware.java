// Stand-in for SAL's LifecycleAware (not served by Maven Central): the host calls onStart once started.
package com.atlassian.sal.api.lifecycle;

public interface LifecycleAware {
    void onStart();

    void onStop();
}
