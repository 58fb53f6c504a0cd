// Stand-in for the Kakao SDK's KakaoAdapter: the app's settings handed to KakaoSDK.init. The
// stand-in session needs none.
package com.kakao.auth;

public abstract class KakaoAdapter {
}
