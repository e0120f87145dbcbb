// A STAND-IN for LeanCloud's AVUser (cn.leancloud), the app's sign-in backend, which can't be had
// here: a plain local user. Logging in with a platform's auth data makes a user (its objectId taken
// from the platform's openid) and keeps it as the current user of this process; nothing is sent.
package cn.leancloud;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import io.reactivex.Observable;

public class AVUser {
    private static AVUser currentUser;

    private final String objectId;
    private final HashMap<String, Object> fields = new HashMap<>();

    private AVUser(String objectId) {
        this.objectId = objectId;
    }

    public static synchronized AVUser getCurrentUser() {
        return currentUser;
    }

    public static synchronized void logOut() {
        currentUser = null;
    }

    /** The user of authData (under "authData" / platform), now the current user. */
    public static Observable<AVUser> loginWithAuthData(Map<String, Object> authData, String platform) {
        return Observable.fromCallable(() -> {
            Object openid = authData.get("openid");
            String seed = platform + ":" + (openid != null ? openid : UUID.randomUUID());
            AVUser user = new AVUser(UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").substring(0, 24));
            HashMap<String, Object> auth = new HashMap<>();
            auth.put(platform, new HashMap<>(authData));
            user.put("authData", auth);
            synchronized (AVUser.class) {
                currentUser = user;
            }
            return user;
        });
    }

    public boolean isAuthenticated() {
        return this == getCurrentUser();
    }

    public String getObjectId() {
        return objectId;
    }

    public void put(String key, Object value) {
        fields.put(key, value);
    }

    public Object get(String key) {
        return fields.get(key);
    }

    /** The fields live in this process only. */
    public void save() {
    }
}
