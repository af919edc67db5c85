// Stand-in for the JPush Android client, which no registry serves: the callback JPushInterface
// calls when an alias has been set (responseCode 0 = success).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
