/*
 * Stand-in of the Kakao link SDK's com.kakao.kakaolink.v2.KakaoLinkService for this build: the
 * SDK is served by no registry this build reaches. In place of the KakaoTalk app it hands the
 * template on as a plain-text share Intent started on the caller's context.
 */
package com.kakao.kakaolink.v2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.kakao.message.template.ContentObject;
import com.kakao.message.template.FeedTemplate;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

public class KakaoLinkService {
    private static final KakaoLinkService INSTANCE = new KakaoLinkService();

    public static KakaoLinkService getInstance() {
        return INSTANCE;
    }

    /**
     * Shares the template's title, description and link as text, then answers the callback:
     * onSuccess once the share was started, onFailure when no activity takes it.
     */
    public void sendDefault(Context context, FeedTemplate template, ResponseCallback<KakaoLinkResponse> callback) {
        ContentObject content = template.getContentObject();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, content.getTitle() + "\n" + content.getDescription() + "\n" + content.getLink().getWebUrl());
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            callback.onFailure(new ErrorResult(e));
            return;
        }
        callback.onSuccess(new KakaoLinkResponse());
    }
}
