// Stand-in for the Kakao SDK's KakaoSDK: sign-in is not rebuilt; an app start begins with no open
// session (the stand-in stores none between starts).
package com.kakao.auth;

public final class KakaoSDK {
    public static void init(KakaoAdapter adapter) {
        Session.getCurrentSession().reset();
    }
}
