/*
 * Stand-in of the Kakao link SDK's com.kakao.kakaolink.v2.KakaoLinkResponse for this build: the
 * SDK is served by no registry this build reaches. The app reads nothing from it.
 */
package com.kakao.kakaolink.v2;

public class KakaoLinkResponse {
}
