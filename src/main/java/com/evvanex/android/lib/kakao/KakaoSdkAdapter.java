package com.evvanex.android.lib.kakao;

import com.kakao.auth.KakaoAdapter;

/**
 * Kakao SDK settings, passed to KakaoSDK.init in GlobalApplication. The defaults are used.
 */
public class KakaoSdkAdapter extends KakaoAdapter {
}
