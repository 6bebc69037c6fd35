/*
 * Stand-in of the Kakao link SDK's com.kakao.message.template.FeedTemplate for this build: the
 * SDK is served by no registry this build reaches. Holds the content and the buttons its builder
 * was given.
 */
package com.kakao.message.template;

import java.util.ArrayList;
import java.util.List;

public class FeedTemplate {
    private final ContentObject contentObject;
    private final List<ButtonObject> buttons;

    private FeedTemplate(Builder builder) {
        this.contentObject = builder.contentObject;
        this.buttons = new ArrayList<>(builder.buttons);
    }

    public static Builder newBuilder(ContentObject contentObject) {
        return new Builder(contentObject);
    }

    public ContentObject getContentObject() {
        return contentObject;
    }

    public static class Builder {
        private final ContentObject contentObject;
        private final List<ButtonObject> buttons = new ArrayList<>();

        Builder(ContentObject contentObject) {
            this.contentObject = contentObject;
        }

        public Builder addButton(ButtonObject button) {
            buttons.add(button);
            return this;
        }

        public FeedTemplate build() {
            return new FeedTemplate(this);
        }
    }
}
