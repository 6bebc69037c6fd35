/*
 * Stand-in of the Kakao link SDK's com.kakao.message.template.ButtonObject for this build: the
 * SDK is served by no registry this build reaches. Holds the button's title and link.
 */
package com.kakao.message.template;

public class ButtonObject {
    private final String title;
    private final LinkObject link;

    public ButtonObject(String title, LinkObject link) {
        this.title = title;
        this.link = link;
    }
}
