// Stand-in for the Kakao SDK's AuthType: how a session is asked to open.
package com.kakao.auth;

public enum AuthType {
    KAKAO_TALK
}
