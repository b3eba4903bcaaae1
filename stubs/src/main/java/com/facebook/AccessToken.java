// Stand-in for the Facebook SDK's AccessToken (com.facebook), used by LoadingActivity, LoginActivity,
// RegisterActivity, GuidePagesActivity / LoginRegisterActivity (passed on as a Parcelable extra),
// AddFBFriendFragment and FindFBFriendActivity (getCurrentAccessToken, getUserId); not the real library.
// The token of a stand-in sign-in (see login.LoginManager): a random token string made here, the signed-in
// user's id and the granted permissions. The current token lives in memory only: it is set by a sign-in
// and cleared by LoginManager.logOut, and a new process starts with none.
package com.facebook;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AccessToken implements Parcelable {
    private static AccessToken currentAccessToken;

    private final String token;
    private final String applicationId;
    private final String userId;
    private final List<String> permissions;

    public AccessToken(String accessToken, String applicationId, String userId, Collection<String> permissions) {
        this.token = accessToken;
        this.applicationId = applicationId;
        this.userId = userId;
        this.permissions = permissions == null ? new ArrayList<String>() : new ArrayList<>(permissions);
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        dest.writeString(applicationId);
        dest.writeString(userId);
        dest.writeStringList(permissions);
    }

    public static final Parcelable.Creator<AccessToken> CREATOR = new Parcelable.Creator<AccessToken>() {
        @Override
        public AccessToken createFromParcel(Parcel source) {
            String token = source.readString();
            String applicationId = source.readString();
            String userId = source.readString();
            List<String> permissions = new ArrayList<>();
            source.readStringList(permissions);
            return new AccessToken(token, applicationId, userId, permissions);
        }

        @Override
        public AccessToken[] newArray(int size) {
            return new AccessToken[size];
        }
    };
}
