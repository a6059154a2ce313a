// Stand-in for the JPush SDK (a push service that can't be had here): see README, "Stand-ins".
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
