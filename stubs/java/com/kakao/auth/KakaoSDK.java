// Stand-in for the Kakao SDK's KakaoSDK: sign-in is not rebuilt, so there is nothing to set up.
package com.kakao.auth;

public final class KakaoSDK {
    public static void init(KakaoAdapter adapter) {
    }
}
